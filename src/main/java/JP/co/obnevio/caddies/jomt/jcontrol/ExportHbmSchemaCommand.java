/*
 * Generates a Hibernate mapping document for the class selected in the active diagram and the tree
 * of its subclasses. execute creates a HibernateMappingWriter in a field that every write helper
 * uses, so it must exist before writeClassMapping runs. The root becomes a class element with a
 * uid id, and each specialization becomes a nested joined subclass. Each attribute is mapped by
 * its type as a property, a list, an enum-typed property, a component whose attributes are
 * expanded recursively, or a many-to-one reference. Indentation rises before and falls after each
 * nested block to mirror the nesting.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.HibernateMappingWriter;
import unnamed.MessageView;
import unnamed.NameConverter;

/**
 * スキーマを吐き出す。
 */
public class ExportHbmSchemaCommand extends BaseCommand {

	/**
	 * Created in execute around the output file; every write helper goes through it.
	 */
	private HibernateMappingWriter writer = null;

	public void execute() {
		UClassifier root = getSelectedClassifier();
		if (root == null) {
			MessageView.showInfo("APP", "Select Root Class");
			return;
		}

		try {
			try {
				// Output goes to a fixed path, and it is flushed and closed only after the whole
				// mapping has been written.
				FileWriter fw = new FileWriter("c:\\temp\\generated.hbm.xml");
				writer = new HibernateMappingWriter(fw);

				writeClassMapping(root);

				fw.flush();
				fw.close();

				MessageView.showInfo("APP", "Done.");
			} catch (Exception e) {
				// Any failure during generation, including I/O, is shown through reportException
				// instead of the "Done." message.
				MessageView.reportException(e);
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}

	}

	private void writeClassMapping(UClassifier root) throws IOException {
		beginDocument();
		// Indentation places the class element one level inside the document header and footer.
		writer.increaseIndent();
		writeClassBody(root, true);
		writer.decreaseIndent();
		endDocument();
	}

	private void writeClassBody(UClassifier klass, boolean isRoot)
			throws IOException {
		// The root opens a class element; a subclass opens a joined-subclass element that names
		// its parent.
		if (isRoot) {
			beginClassMapping(klass);
		} else {
			writeSubclassMapping(klass);
		}

		writer.increaseIndent();
		// Only the root writes the uid id element.
		if (isRoot) {
			beginClassBody();
		}

		List attributes = getAttributes(klass);
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			UAttribute attr = (UAttribute) it.next();
			writeAttribute("", attr);
		}

		// Subclasses are written after the attributes, nested inside this element and one indent
		// level deeper through the recursive call.
		List subclasses = getSpecializedClasses(klass);
		for (Iterator it = subclasses.iterator(); it.hasNext();) {
			UClassifier subklass = (UClassifier) it.next();
			writeClassBody(subklass, false);
		}

		writer.decreaseIndent();

		// The root is closed with endClass and each subclass with endJoinedSubclass, matching how
		// each was opened.
		if (isRoot) {
			endSubclassMapping(klass);
		} else {
			writeClassEnd(klass);
		}
	}

	/**
	 * Document要素を終了します。
	 * 
	 * @throws IOException
	 */
	private void endDocument() throws IOException {
		writer.writeFooter();
	}

	/**
	 * Document要素を開始します。
	 * 
	 * @throws IOException
	 */
	private void beginDocument() throws IOException {
		writer.writeHeader();
	}

	/**
	 * サブクラスの写像を終了します。
	 * 
	 * @param klass
	 * @throws IOException
	 */
	private void writeClassEnd(UClassifier klass) throws IOException {
		writer.endJoinedSubclass(klass.getNameString());
	}

	/**
	 * サブクラスの写像を開始します。
	 * 
	 * @param klass
	 * @throws IOException
	 */
	private void writeSubclassMapping(UClassifier klass) throws IOException {
		// The parent named here is the supertype of the first generalization.
		UClassifier parent = getSuperClassifier(klass);

		writer.writeJoinedSubclass(klass.getNameString(), klass.getFullName(),
				parent.getNameString());
	}

	/**
	 * 主キーを出力します。
	 * 
	 * @throws IOException
	 */
	private void beginClassBody() throws IOException {
		writer.writeUidId();
	}

	private List getSpecializedClasses(UClassifier klass) {
		// Each specialization is wrapped in a SimpleGeneralization to reach its child, which gives
		// the direct subclasses in list order.
		List gsrls = klass.getSpecializations();
		List ret = new ArrayList(gsrls.size());
		for (int i = 0; i < gsrls.size(); ++i) {
			UGeneralization gszFact = (UGeneralization) gsrls.get(i);
			SimpleGeneralization gsz = new SimpleGeneralization(null, gszFact);
			ret.add(gsz.getChild());
		}
		return ret;
	}

	private void writeAttribute(String path, UAttribute attr)
			throws IOException {
		UClassifier type = attr.getType();

		// The order of the checks matters: a type named String passes both isPrimitiveType and
		// isComponentType, and the primitive branch is taken first.
		if (!isPersistent(attr)) {
			return;
		}

		if (isPrimitiveType(type)) {
			writeSimpleProperty(path, attr);
		} else if (isListType(type)) {
			writeListProperty(path, attr);
		} else if (isEnumType(type)) {
			writeEnumProperty(path, attr);
		} else if (isComponentType(type)) {
			writeComponentProperty(path, attr);
		} else {
			// Only types that are none of the above reach this point, and those have a setUid
			// operation somewhere in their hierarchy (see isComponentType).
			writePlainProperty(path, attr);
		}
	}

	private void writePlainProperty(String path, UAttribute attr)
			throws IOException {
		String elemType = attr.getType().getFullName();
		elemType = getImplClassName(elemType);
		writer.writeManyToOne(path, attr.getNameString(), elemType);
	}

	private void writeListProperty(String path, UAttribute attr)
			throws IOException {
		// Used as the element type when no adder operation with a typed second parameter is found.
		final String DEFAULT_TYPE = "###TODO Type of Element###";

		UClassifier jtype = findAdderParameterType(attr);
		String elemType = DEFAULT_TYPE;
		if (jtype != null) {
			elemType = jtype.getFullName();
			elemType = getImplClassName(elemType);
		}

		// The list's table is named after the class that owns the attribute.
		String tableName = attr.getOwner().getNameString();
		writer.writeList(path, attr.getNameString(), elemType, tableName);
	}

	private String getImplClassName(String name) {
		// Example: "a.uml.b.UFoo" contains ".uml." and ".U" past index 0, so it becomes
		// "a.uml.b.UFooImp"; a name that already ends in "Imp" is returned unchanged.
		boolean isUmlClass = (name.indexOf(".uml.") > 0)
				&& (name.indexOf(".U") > 0);
		boolean isEndedWithImp = name.endsWith("Imp");
		if (isUmlClass && !isEndedWithImp) {
			return name + "Imp";
		}
		return name;
	}

	private UClassifier findAdderParameterType(UAttribute attr)
			throws IOException {
		String revmoeAdderName = getRemoveAdderName(attr);
		String adderName = getAdderName(attr);
		UOperation adder = null;

		// 追加メソッドを探す
		List ops = attr.getOwner().getBehavioralFeatures();
		// The first operation whose name matches either form is used.
		for (Iterator it = ops.iterator(); it.hasNext();) {
			UOperation op = (UOperation) it.next();
			if (op.getNameString().equals(revmoeAdderName)
					|| op.getNameString().equals(adderName)) {
				adder = op;
				break;
			}
		}

		if (adder == null) {
			return null;
		}

		List args = adder.getParameters();
		// The element type is read from the second parameter, so an adder with fewer than two
		// parameters yields no type.
		if (args.size() <= 1) {
			return null;
		}

		UParameter paramType = (UParameter) args.get(1);
		return paramType.getType();
	}

	private String getRemoveAdderName(UAttribute attr) throws IOException {
		String attrName = attr.getNameString();
		char ch = Character.toUpperCase(attrName.charAt(0));
		// The last character is dropped before capitalizing, e.g. "items" gives "addItem".
		attrName = attrName.substring(0, attrName.length() - 1);
		StringBuffer buf = new StringBuffer();
		buf.append("add");
		buf.append(ch);
		buf.append(attrName.substring(1));
		return buf.toString();
	}

	private String getAdderName(UAttribute attr) throws IOException {
		String attrName = attr.getNameString();
		// The full name is kept, e.g. "items" gives "addItems".
		char ch = Character.toUpperCase(attrName.charAt(0));
		StringBuffer buf = new StringBuffer();
		buf.append("add");
		buf.append(ch);
		buf.append(attrName.substring(1));
		return buf.toString();
	}

	private void writeEnumProperty(String path, UAttribute attr)
			throws IOException {
		// The property type is the enum type's full name with "Enum" appended.
		String className = attr.getType().getFullName() + "Enum";
		writer.writeSimpleProperty(path, attr.getNameString(), className);
	}

	private void writeComponentProperty(String path, UAttribute attr)
			throws IOException {
		// attr.getNameString()パス生成
		writer.startComponent(attr.getNameString(), attr.getType()
				.getFullName());
		writer.increaseIndent();
		UClassifier type = attr.getType();
		String attrName = NameConverter.convert(attr.getNameString());
		// Nested components extend the prefix: with path "" and a converted name "pos", inner
		// attributes get the prefix "pos_", and a component inside them adds its own part after
		// that.
		String subpath = path + attrName + "_";
		writeComponentAttributes(subpath, type);
		writer.decreaseIndent();
		writer.endComponent();
	}

	private void writeComponentAttributes(String path, UClassifier type)
			throws IOException {
		// Inherited attributes are written before the type's own because of this recursion along
		// first generalizations.
		UClassifier superClass = getSuperClassifier(type);
		if (superClass != null) {
			writeComponentAttributes(path, superClass);
		}

		List attrs = getAttributes(type);
		for (Iterator it = attrs.iterator(); it.hasNext();) {
			UAttribute attr = (UAttribute) it.next();
			writeAttribute(path, attr);
		}
	}

	private UClassifier getSuperClassifier(UClassifier type) {
		UClassifier parent = null;
		List gsrls = type.getGeneralizations();
		// Only the first generalization counts; a type with none has no superclass here and gets
		// null.
		if (gsrls.size() > 0) {
			UGeneralization gsrl = (UGeneralization) gsrls.get(0);
			parent = (UClassifier) gsrl.getSupertype();
		}
		return parent;
	}

	private boolean isPersistent(UAttribute attr) {
		// Classifier-scoped attributes and "uid" are skipped; uid is written separately as the id
		// by beginClassBody.
		if (isClassifierScoped(attr)) {
			return false;
		}
		if (attr.getNameString().equals("uid")) {
			return false;
		}
		return true;
	}

	private boolean isClassifierScoped(UAttribute attr) {
		if (attr.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
			return true;
		}
		return false;
	}

	private boolean isPrimitiveType(UClassifier type) {
		if (type.getNameString().equals("boolean")) {
			return true;
		}
		if (type.getNameString().equals("int")) {
			return true;
		}
		if (type.getNameString().equals("double")) {
			return true;
		}
		if (type.getNameString().equals("String")) {
			return true;
		}
		if (type.getNameString().equals("Long")) {
			return true;
		}
		return false;
	}

	private boolean isComponentType(UClassifier type) {
		if (type.getNameString().equals("Pnt2d")) {
			return true;
		}
		if (type.getNameString().equals("String")) {
			return true;
		}
		if (type.getNameString().equals("Color")) {
			return true;
		}
		if (type.getNameString().equals("Vec2d")) {
			return true;
		}
		// Any type with no setUid operation in itself or its ancestors counts as a component.
		if (!hasSetUid(type)) {
			return true;
		}

		return false;
	}

	private boolean hasSetUid(UClassifier type) {
		// Ancestors are checked first, recursing along first generalizations.
		UClassifier parent = getSuperClassifier(type);
		if (parent != null) {
			if (hasSetUid(parent)) {
				return true;
			}
		}

		String methodName = "setUid";

		List ops = type.getBehavioralFeatures();
		for (Iterator it = ops.iterator(); it.hasNext();) {
			UOperation op = (UOperation) it.next();
			if (op.getNameString().equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	private boolean isEnumType(UClassifier type) {
		String qname = type.getFullName();
		// Example: a full name such as "x.DataTypes.UScopeKind" qualifies; "DataType" at the very
		// start of the name does not, because the index must be above 0.
		if (qname.indexOf("DataType") > 0 && qname.endsWith("Kind")) {
			return true;
		}
		return false;
	}

	private boolean isListType(UClassifier type) {
		if (type.getNameString().equals("List")) {
			return true;
		}
		return false;
	}

	private void writeSimpleProperty(String path, UAttribute attr)
			throws IOException {
		writer.writeProperty(path, attr.getNameString(), attr.getType()
				.getFullName());
	}

	private List getAttributes(UClassifier type) {
		return type.getStructuralFeatures();
	}

	private void endSubclassMapping(UClassifier klass) throws IOException {
		writer.endClass();
	}

	private void beginClassMapping(UClassifier klass) throws IOException {
		writer.writeClass(klass.getNameString(), klass.getFullName());
	}

	private UClassifier getSelectedClassifier() {
		// The one presentation selected in the active diagram names the root class.
		UPresentation[] selected = AppContext.sessionManager
				.getActiveDiagramEditor().getPresentations();
		final UModelElement selectedModel = (selected != null && selected.length == 1)
				? selected[0].getModel() : null;
		if (selectedModel != null && (selectedModel instanceof UClassifier)) {
			return ((UClassifier) selectedModel);
		}
		return null;
	}
}
