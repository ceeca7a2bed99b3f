/*
 * Writes a Hibernate mapping XML document line by line to a Writer supplied by the caller. Each
 * line gets four spaces per indent level and ends with the platform line separator. Callers drive
 * the structure: writeHeader first, then for each class writeClass or writeJoinedSubclass, its id
 * and property lines, the matching endClass or endJoinedSubclass, and finally writeFooter. No open
 * elements are tracked, so every start call needs its end call. The Writer is not flushed or
 * closed here.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public class HibernateMappingWriter {
	private Writer writer = null;
	/**
	 * Changed by callers and by the methods that bracket nested lines. A negative level produces
	 * no indentation rather than an error.
	 */
	private int indentLevel = 0; // インデントレベル

	public HibernateMappingWriter(Writer writer) {
		super();
		this.writer = writer;
	}

	public void increaseIndent() {
		indentLevel++;
	}

	public void decreaseIndent() {
		indentLevel--;
	}

	private String indentation() {
		StringBuffer sb = new StringBuffer();
		for (int idx = 0; idx < indentLevel; idx++) {
			sb.append("    ");
		}
		return sb.toString();
	}

	/**
	 * 指定された文字列に現在のインデントを加えた上で出力します
	 * @param line
	 * @throws IOException
	 */
	private void writeLine(String line) throws IOException {
		writer.write(new StringBuffer().append(indentation()).append(line)
				.toString());
		// The separator is read for every line, so output ends lines with "\r\n" on Windows and
		// "\n" elsewhere.
		writer.write(System.getProperty("line.separator"));
	}

	public void writeHeader() throws IOException {
		writeLine("<?xml version=\"1.0\"?>");

		writeLine("<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/" + "Hibernate Mapping DTD//EN\" \""
				+ "http://hibernate.sourceforge.net/hibernate-mapping-2.0.dtd\">");
		writeLine("<hibernate-mapping>");
	}

	public void writeFooter() throws IOException {
		writeLine("</hibernate-mapping>");
	}

	/**
	 * クラスの先頭を出力します
	 * @param tableSource
	 * @param className
	 * @throws IOException
	 */
	public void writeClass(String tableSource, String className)
			throws IOException {
		// The banner rows hold one asterisk per character of the class name, for example five for
		// "Order".
		writeLine("<!-- " + repeat("*", className.length()) + " -->");
		writeLine("<!-- " + className + " -->");
		writeLine("<!-- " + repeat("*", className.length()) + " -->");
		writeLine("<class name=\"" + className + "\" table=\""
				+ NameConverter.toTableName(tableSource) + "\">");
	}

	private String repeat(String unit, int times) {
		StringBuffer sb = new StringBuffer();
		for (int idx = 0; idx < times; idx++) {
			sb.append(unit);
		}
		return sb.toString();
	}

	public void endClass() throws IOException {
		writeLine("</class>");
	}

	public void writeJoinedSubclass(String tableSource, String className,
			String parentClassName) throws IOException {
		writeLine("<!-- " + repeat("*", className.length()) + " -->");
		writeLine("<!-- " + className + " -->");
		writeLine("<!-- " + repeat("*", className.length()) + " -->");
		// Indentation rises only around the opening tag and its key column. Both print one level
		// deeper than the banner, and later lines return to the caller's level.
		increaseIndent();
		writeLine("<joined-subclass name=\"" + className + "\" table=\""
				+ NameConverter.toTableName(tableSource) + "\">");
		writeLine("<key column=\"" + NameConverter.toColumnName(parentClassName)
				+ "\"/>");
		decreaseIndent();
	}

	public void endJoinedSubclass(String tableSource) throws IOException {
		writeLine("</joined-subclass>");
	}

	/**
	 * 単純なプロパティを出力します
	 * @param columnPrefix
	 * @param name
	 * @param typeName
	 * @throws IOException
	 */
	public void writeSimpleProperty(String columnPrefix, String name,
			String typeName) throws IOException {
		this.writeProperty(columnPrefix, name, typeName);
	}

	/**
	 * コンポーネントの先頭を出力します
	 * @param name
	 * @param typeName
	 * @throws IOException
	 */
	public void startComponent(String name, String typeName) throws IOException {
		writeLine("<!-- " + name + " -->");
		writeLine("<component name=\"" + name + "\" class=\"" + typeName + "\">");
	}

	/**
	 * コンポーネントの末尾を出力します
	 * @throws IOException
	 */
	public void endComponent() throws IOException {
		writeLine("</component>");
	}
	
	public void writeManyToOne(String colPrefix, String name, String className) throws IOException {
		writeLine( "<!-- " + name + " -->" );
		// colPrefix is prepended unchanged, even when empty. The association cascades save-update
		// and allows null.
		writeLine( "<many-to-one name=\"" + name + "\" column=\"" + colPrefix + NameConverter.toColumnName( name ) + "\" cascade=\"save-update\" not-null=\"false\" class=\"" + className + "\"/>" );		
	}


	/**
	 * many-to-manyを出力します
	 * @param colPrefix
	 * @param name
	 * @param className
	 * @param tableName
	 * @throws IOException
	 */
	public void writeList(String colPrefix, String name, String className,
			String tableName) throws IOException {
		writeLine("<!-- " + name + " -->");
		// The join table name is the converted owning table name, an underscore and the converted
		// property name. The key column is the converted owning table name plus "_ID", and list
		// positions go to a column named INDEX.
		writeLine("<list name=\""
				+ name
				+ "\" access=\"field\" table=\""
				+ NameConverter.toTableName(tableName)
				+ "_"
				+ NameConverter.toTableName(name)
				+ "\" cascade=\"save-update\" lazy=\"true\">");
		increaseIndent();
		writeLine("<key column=\"" + NameConverter.toTableName(tableName)
				+ "_ID\"/>");
		writeLine("<index column=\"INDEX\"/>");
		writeLine("<many-to-many class=\""
				+ className
				+ "\" column=\""
				+ NameConverter.toColumnName(name) + "\"/>");

		decreaseIndent();
		writeLine("</list>");

	}

	/**
	 * 単純なプロパティを出力します
	 * @param colPrefix
	 * @param name
	 * @param typeName
	 * @throws IOException
	 */
	public void writeProperty(String colPrefix, String name, String typeName)
			throws IOException {
		// 型名の変換を行う
		if (typeName.equals("java.lang.String")) {
			// Only these two Java types are shortened to Hibernate's short names; any other type
			// name is written as given.
			typeName = "string";
		} else if (typeName.equals("java.lang.Long")) {
			typeName = "long";
		}

		// With a prefix, the column is the prefix plus the name converted by toTableName, not
		// toColumnName. With an empty prefix, the raw property name is the column. A null prefix
		// throws.
		String columnName = (colPrefix.length() > 0) ? colPrefix
				+ NameConverter.toTableName(name) : name;
		writeLine("<!-- " + name + " -->");
		writeLine("<property column=\"" + columnName + "\" name=\"" + name
				+ "\" type=\"" + typeName + "\" access=\"field\"/>");

	}

	/**
	 * uid の ID 定義と id プロパティを出力します
	 * @throws IOException
	 */
	public void writeUidId() throws IOException {
		writeLine("<!-- uid -->");
		// unsaved-value null makes Hibernate treat an object whose uid is null as new. The uid is
		// then produced by the uuid.hex generator into a non-null column of length 64.
		writeLine("<id name=\"uid\" " + "type=\"string\" "
				+ "unsaved-value=\"null\">");
		increaseIndent();
		writeLine("<column name=\"uid\" length=\"64\" not-null=\"true\"/>");
		writeLine("<generator class=\"uuid.hex\"/>");
		decreaseIndent();
		writeLine("</id>");
		// A separate string id property, also of length 64, is mapped next to the uid key.
		writeLine("<property name=\"id\" "
				+ "type=\"string\" length=\"64\" access=\"field\"/>");
	}

}
