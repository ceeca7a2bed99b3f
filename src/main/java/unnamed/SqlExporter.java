package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.SimpleUML.IllegalParameterException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * ER エンティティを SQL ファイルにエクスポートします。
 *
 */
public class SqlExporter {

    /**
     * システム依存の改行コードを格納してます。
     */
    public final static String lineSeparator = System.getProperty("line.separator");

    /**
     * テーブルのリストです。
     */
    private List entities = null;

    /**
     * エンティティをエクスポートするモデルです。
     */
    private ModelDocument model = null;

    /**
     * 物理名が空のときの警告メッセージ未表示フラグです。
     *  true の間は一度だけ表示し、表示後は false になります。
     */
    private boolean logicalNameWarningPending = true;

    /**
     * Takes the model from the current session so domain and alias lookups resolve against the
     * open project.
     */
    public void export(String fileName,List entities) throws IOException,
            IllegalParameterException {

        // 現在のモデルをセット
        Project w  = AppContext.recentHistory.getCurrentProject();
        this.model = w.doc;

        writeSqlFile(fileName,entities);
    }


    /**
     * テーブルを SQL(*.sql) ファイルに出力します。
     *
     * @param fileName ファイル名
     * @param entities Table 名ができるEntityのコレクション
     * @throws IOException ファイル出力時の IO 例外です。
     * @throws IllegalParameterException Validation Errorが発生した場合（論理名が指定する場合）
     */
    public void writeSqlFile(String fileName, List entities)
        throws IOException, IllegalParameterException {

        // 出力するエンティティのコレクションをセットします。
        this.entities = entities;

        String str = buildSql();
        LineNumberReader reader = null;
        BufferedReader bufReader = null;
        BufferedWriter bufWriter = null;
        try {
            // The generated text is re-read line by line so every line ends with the platform
            // separator, whatever newlines the builder used.
            reader = new LineNumberReader(new StringReader(str));
            bufReader = new BufferedReader(reader);
            String path = toSqlFilePath(fileName);
            File sqlFile = new File(path);
            if(!sqlFile.exists()){
                sqlFile.createNewFile();
            }
            // 文字コードでのファイル出力をセット
            String cs = AppContext.viewPreferences.getStringWithDefault("file.export_java_char_set.selected");
            // A null setting or the value "<Default>" both fall back to the platform default
            // encoding; an unknown charset name throws UnsupportedEncodingException.
            if(cs != null){
                if(cs.equals("<Default>")){
                    bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
                }else{
                    bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),cs));
                }
            }else{
                bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            }
            String line = bufReader.readLine();
            while (line != null) {
                bufWriter.write(line+lineSeparator);
                line = bufReader.readLine();
            }
        } catch (EOFException ex) {
            ErrorReporter.debugPrint("JudeToJava:convert -- EOFException");
        } finally {
            // 開いているファイルを閉じる
            if (bufWriter != null) {
                // The writer is closed first so buffered output is flushed even when reading
                // fails.
                bufWriter.close();
            }
            if (bufReader != null) {
                bufReader.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * テーブルを SQL ステートメントに変換します。
     *
     * @return ステートメントの文字列
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private String buildSql()  throws IllegalParameterException {

        StringBuffer sqlBuf = new StringBuffer(); // SQL ステートメント（テーブル）バッファです
        StringBuffer keyBuf = new StringBuffer(); // SQL ステートメント（キー）バッファです
        StringBuffer commentBuf = new StringBuffer();

        for (Iterator i = entities.iterator(); i.hasNext();) {

            // エンティティを取得
            EREntity entity = (EREntity)i.next();

            // DROP comes immediately before each CREATE, so a table is never dropped after another
            // table's constraints are defined.
            if (isOptionEnabled("ui.export_sql.drop_table")) {
                // DROP TABLE テーブル名 CASCADE CONSTRAINT
                appendDropTable(sqlBuf,entity);
            }

            appendTable(sqlBuf,keyBuf,commentBuf,entity);
        }

        // All foreign keys and comments are emitted after every CREATE TABLE so referenced tables
        // already exist when the constraints run.
        if (keyBuf.length() > 0) {
           sqlBuf.append(keyBuf);
        }

        if (commentBuf.length() > 0) {
            sqlBuf.append(commentBuf);
        }

        return sqlBuf.toString();
    }

    /**
     * 主キーから SQL ステートメント（キー）を作成します。
     * <p>
     * “主キー=Y”の属性が 1 件も含まれていなければ、何も出力しません。
     *
     * @param buf バッファ
     * @param attributes 主キーを持つ属性のコレクション
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendPrimaryKey(
        StringBuffer buf,
        List attributes)
        throws IllegalParameterException {

        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        // The first key attribute supplies the table name; all of them are assumed to share one
        // owner.
        ERAttribute attr = (ERAttribute)attributes.get(0);

        //ALTER TABLE テーブル名 ADD CONSTRAINT PK_テーブル名
        //PRIMARY KEY (属性1, 属性2・・・);
        buf.append("ALTER TABLE ");
        buf.append(getSqlName(attr.getOwner(),true));
        buf.append(" ADD CONSTRAINT ");
        // keyName already ends with a space, so none is added before PRIMARY KEY.
        buf.append(keyName(attr,true));
        buf.append("PRIMARY KEY ");
        buf.append("(");
        appendKeyColumns(buf,attributes, false);
        buf.append(")");
        appendSeparator(buf);
        buf.append("\n\n");
    }

    /**
     * 関連から SQL ステートメント（キー）を作成します。
     * <p>
     *
     * @param buf StringBuffer
     * @param relation 関連
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendForeignKey(
        StringBuffer buf,
        URelationship relation)
        throws IllegalParameterException {

        List fkeyAttrs = null;

        if (relation instanceof ERRelationship) {
            // 選択されたエンティティのは ERRelationship
            fkeyAttrs = ((ERRelationship)relation).getFKs();
        } else {
            // 選択されたエンティティのは Extended ERRelationship
            fkeyAttrs = ((ERSubtypeRelationship)relation)
                .getSubTypeFKs();
        }
        // The relationship's first foreign-key attribute decides both table names; an empty list
        // would throw.
        ERAttribute fkAttr = (ERAttribute)fkeyAttrs.get(0);
        //ALTER TABLE テーブル名 ADD CONSTRAINT FK_テーブル名1_REFERENCE_テーブル名2
        //FOREIGN KEY (属性1, 属性2) REFERENCES テーブル名2 (属性1, 属性2);
        buf.append("ALTER TABLE ");
        buf.append(getSqlName(fkAttr.getOwner(),true));
        buf.append(" ADD CONSTRAINT ");
        buf.append(keyName(fkAttr,false));
        buf.append("FOREIGN KEY ");
        buf.append("(");
        appendKeyColumns(buf,fkeyAttrs,false);
        buf.append(")");
        buf.append(" REFERENCES ");
        buf.append(getSqlName(fkAttr.getReferencedPrimaryKey().getOwner(),true));
        buf.append(" ");
        buf.append("(");
        // The referenced column list is built from the same attributes in the same order, so the
        // column pairs line up by position.
        appendKeyColumns(buf,fkeyAttrs, true);
        buf.append(")");
        appendSeparator(buf);
        buf.append("\n\n");
    }

    /**
     * 主キーの列部分を作成します。
     * @param buf StringBuffer
     * @param keyAttrs 主キー（のコレクション。属性の List）
     * @param findRef 主キー項目を参照するか（TRUE=参照の主キー項目を出力する、FALSE=主キーの項目を出力する）
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendKeyColumns(
        StringBuffer buf,
        List keyAttrs,
        boolean findRef)
        throws IllegalParameterException {

        for (Iterator i = keyAttrs.iterator(); i.hasNext();) {

            // 属性
            ERAttribute attr = (ERAttribute)i.next();
            if(findRef){
                buf.append(getSqlName((UModelElement)attr.getReferencedPrimaryKey(),true));
            }else{
            // Names are comma-joined with no space, for example A,B.
            buf.append(getSqlName((UModelElement)attr,true));
            }
            if (i.hasNext()) {
                buf.append(",");
            }
        }
    }


    /**
     * キー名を取得します。
     * @param attribute ERAttribute
     * @param isPK primary key is true, foreign key is false
     * @return buf StringBuffer
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private StringBuffer keyName(ERAttribute attribute, boolean isPK)
        throws IllegalParameterException {

        StringBuffer buf = new StringBuffer();
        if (isPK) {
            //PK_テーブル名 PRIMARY KEY
            buf.append("PK");
            buf.append("_");
            // Constraint names use the unenclosed name, so with an enclosing quote character of "
            // the result is PK_ORDERS and not PK_"ORDERS".
            buf.append(getSqlName((UModelElement)attribute.getOwner(),false));
            buf.append(" ");
        } else {
            //FK_テーブル名1_REFERENCE_テーブル名2 FOREIGN KEY
            buf.append("FK");
            buf.append("_");
            buf.append(getSqlName((UModelElement)attribute.getOwner(),false));
            buf.append("_");
            buf.append("REFERENCE");
            buf.append("_");
            buf.append(getSqlName((UModelElement)attribute.getReferencedPrimaryKey().getOwner(),false));
            buf.append(" ");
        }
        return buf;
    }

    /**
     * テーブルオブジェクトから SQL ステートメント（DROP TABLE 文）を出力します。
     * <p>
     * DROP TABLE テーブル名 CASCADE CONSTRAINTS
     *
     * @param buf StringBuffer
     * @param entity テーブル
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendDropTable(StringBuffer buf, EREntity entity)
        throws IllegalParameterException {

        buf.append("DROP TABLE");
        buf.append(" ");
        buf.append(getSqlName(entity,true));
        buf.append(" ");
        buf.append("CASCADE CONSTRAINTS");
        appendSeparator(buf);
        buf.append("\n");
    }

    /**
     * テーブルオブジェクトから SQL ステートメント（CREATE TABLE 文）を添付します。
     * <p>
     * appendColumnsでメソッドで生成した属性列部分への接続をサポートします。
     * <p>
     *
     * @param buf StringBuffer
     * @param keyBuf StringBuffer
     * @param commentBuf StringBuffer
     * @param entity テーブル
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */

    private void appendTable(
        StringBuffer buf,
        StringBuffer keyBuf,
        StringBuffer commentBuf,
        EREntity entity)
        throws IllegalParameterException {

        StringBuffer indexBuf = new StringBuffer();

        if (isOptionEnabled("ui.export_sql.entity.definition")) {
            appendComment(commentBuf, entity);
        }

        appendCreateTable(buf,entity);

        // appendColumns writes the primary key into indexBuf, which comes right after this table,
        // and the foreign keys into keyBuf, which is deferred to the end of the file.
        appendColumns(buf,indexBuf,keyBuf,commentBuf,entity);

        // This closes the parenthesis that appendCreateTable opened.
        buf.append(")");
        appendSeparator(buf);
        buf.append("\n");

        if (indexBuf.length() > 0) {
            buf.append("\n");
            buf.append(indexBuf);
        }
        buf.append("\n\n");
    }

    /**
     * 選択されたエンティティから SQL を生成します。
     *
     * @param buf StringBuffer
     * @param indexBuf StringBuffer
     * @param keyBuf StringBuffer
     * @param commentBuf StringBuffer
     * @param entity エンティティ
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendColumns(
        StringBuffer buf,
        StringBuffer indexBuf,
        StringBuffer keyBuf,
        StringBuffer commentBuf,
        EREntity entity)
        throws IllegalParameterException {

        List features = entity.getStructuralFeatures();
        List relations = new ArrayList();
        List pkeys = new ArrayList();
        Iterator i = features.iterator();
        while (i.hasNext()) {

            // 属性を生成
            ERAttribute attr = (ERAttribute)i.next();
            // The iterator is passed in so appendColumn can leave the comma off the last column.
            appendColumn(buf,i,attr);
            // コメント
            if (isOptionEnabled("ui.export_sql.attribute.definition")) {
                appendComment(commentBuf, attr);
            }

            // 主キー／外部キーを一覧します。
            if (attr.isPrimaryKey()) {
                pkeys.add(attr);
            }
            if (attr.isForeignKey()) {
                // Relationship
                ERRelationship relationship = attr
                    .getReferencedRelationship();
                // Several columns can belong to one relationship; this check keeps each constraint
                // to a single emission.
                if (relationship != null && !relations.contains(
                    relationship)) {
                    relations.add(relationship);
                }

                // Extended ERRelationship
                ERSubtypeRelationship extRelationship = attr
                    .getSubTypeForeignKeyInv();
                if (extRelationship != null && !relations.contains(
                    extRelationship)) {
                    relations.add(extRelationship);
                }
            }
        }

        // 主キー
        appendPrimaryKeys(indexBuf,pkeys);
        // 外部キー
        appendForeignKeys(keyBuf,relations);
    }

    /**
     * コメント追加 SQL（COMMENT 文）を追加します。
     *
     * @param buf StringBuffer
     * @param element UModelElement
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendComment(StringBuffer buf,UModelElement element)
        throws IllegalParameterException {

        // A null or empty definition produces no COMMENT statement at all.
        if((element.getDefinitionString() == null) || element.getDefinitionString().equals("")){
        	return;
        }
        //COMMENT ON COLUMN テーブル名.カラム名 IS 'テーブルのコメント';
        buf.append("COMMENT ON ");
        if(element instanceof EREntity){
            buf.append("TABLE");
            buf.append(" ");
            buf.append(getSqlName(element,true));
        }else if(element instanceof ERAttribute){
            ERAttribute attr = (ERAttribute)element;
            buf.append("COLUMN");
            buf.append(" ");
            buf.append(getSqlName(attr.getOwner(),true));
            buf.append(".");
            buf.append(getSqlName((UModelElement)attr,true));
        }
        buf.append(" IS ");
        buf.append("'");
        // 文字列リテラル内の引用符はエスケープする
        buf.append(element.getDefinitionString().replace("'", "''"));
        buf.append("'");
        appendSeparator(buf);
        buf.append("\n");
    }

    /**
     * 主キー追加 SQL（ALTER TABLE 文）を追加します。
     *
     * @param buf StringBuffer
     * @param pkeys 主キー
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendPrimaryKeys(StringBuffer buf, List pkeys)
        throws IllegalParameterException {

        appendPrimaryKey(
            buf,
            pkeys);
    }

    /**
     * 外部キー追加 SQL（ALTER TABLE 文）を追加します。
     *
     * @param buf StringBuffer
     * @param relations 関連
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendForeignKeys(StringBuffer buf, List relations)
        throws IllegalParameterException {

        for (int i = 0; i < relations.size(); i++) {
            appendForeignKey(buf,(URelationship)relations.get(i));
        }

        if (relations.size() > 0) {
            buf.append("\n\n");
        }
    }

    /**
     * 指定された属性から単純化された属性列を生成します。
     *
     * @param buf StringBuffer
     * @param i Iterator
     * @param attr 属性
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendColumn(
        StringBuffer buf,
        Iterator i,
        ERAttribute attr)
        throws IllegalParameterException {

        buf.append("\t");
        buf.append(getSqlName((UModelElement)attr,true));
        buf.append("\t");
        // Domain types are resolved to their ER data type; any other type string is written as it
        // stands.
        if(SimpleClassifier.isDomain(attr.getType())){
            buf.append(ERUtilities.getERDataType(
            		new SimpleClassifier(model,attr.getType()).getERDomainType()));
        }else{
            buf.append(attr.getType());
        }
        appendLengthAndPrecision(buf,attr);

        if (attr.isNotNull()) {
            buf.append("\t");
            buf.append("NOT NULL");
		}
        if (i.hasNext()) {
            buf.append(",");
        }
        buf.append("\n");
    }

    /**
     * 属性オブジェクトから長さ＆位取り部分を追加します。
     *
     * @param buf StringBuffer
     * @param erAttribute 属性
     */
    private void appendLengthAndPrecision(
        StringBuffer buf,
        ERAttribute erAttribute) {

        String lenPrec = new SimpleERAttribute(
        		this.model, erAttribute).getLengthAndPrecision();

        if (lenPrec == null || lenPrec.equals("")) {
            return;
        }
        buf.append("(");
        buf.append(lenPrec.toString());
        buf.append(")");
    }

    /**
     * SQL ステートメント（CREATE TABLE 文）を添付します。
     * <p>
     * _物理名_ （
     *
     * @param buf StringBuffer
     * @param entity エンティティ
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private void appendCreateTable(
        StringBuffer buf,
        EREntity entity)
        throws IllegalParameterException {

        buf.append("CREATE TABLE");
        buf.append(" ");
        buf.append(getSqlName(entity,true));
        buf.append(" ");
        buf.append("(");
        buf.append("\n");
    }

    /**
     * 区切り文字（設定された文字列か ;）を追加します。
     *
     * @param buf StringBuffer
     */
    private void appendSeparator(StringBuffer buf) {

        // Every statement ends with either the configured separator text or ";".
        if (isOptionEnabled("ui.export_sql.separator_string")) {
            buf.append(getResourceString(
                "ui.export_sql.separator_string.text"));
        } else {
            buf.append(";");
        }
    }

    /**
     * SQL のオプションの設定に従って、オブジェクトモデルの名前を表す SQL 文字列を返します。
     *
     * @param element UModelElement
     * @param check 囲い文字を付けるかどうかのフラグ（true なら設定に従って名前を囲い文字で囲む、false では囲まない）
     * @return String SQL 文字列
     * @throws IllegalParameterException Validation Errorが発生した場合（物理名検索に失敗）
     */
    private String getSqlName(UModelElement element, boolean check)
    	throws IllegalParameterException {

        // 基本はモデル要素の名称
        String name = element.getNameString();
        SimpleModelElement modelElement = new SimpleModelElement(
        		this.model, element);

        // UML 設定に従ってエイリアスを取得または例外を発生させる
        if (!isOptionEnabled("ui.export_sql.model_type.selected")) {

            if (modelElement.getAlias3() == null
                || modelElement.getAlias3().equals("")) {
                // The check runs only for the first element without an alias in this exporter
                // instance; later ones silently use the model name.
                if (logicalNameWarningPending) {
                    logicalNameWarningPending = false; // ワーニングは 1 回だけ
                    if (MessageView.countEntries(
                        "app",
                        "jude_use_logical_name_if_physical_name_is_empty.message")
                        != 0) {
                        throw new IllegalParameterException();
                    }
                }
            } else {
                name = modelElement.getAlias3(); // 物理名を取得
            }
        }

        // 新しい名前を生成
        if (isOptionEnabled("ui.export_sql.name_is_enclosed_with") && check) {

            // 囲い文字
            String encloser =
                getResourceString("ui.export_sql.name_is_enclosed_with.text");

            // An empty encloser leaves the name bare, and names are enclosed only when check is
            // true.
            if (!encloser.equals("")) {
                name = encloser + name + encloser;
            }
        }
        return name;
    }

    /**
     * ファイルパスに拡張子（*.sql）が無ければつけ足します。
     *
     * @param fileName ファイル名
     * @return String ファイルパス
     */
    public String toSqlFilePath(String fileName) {
        // Only a backslash counts as a separator; with no backslash, dirPath is "" and the name is
        // the whole string.
        String dirPath = fileName.substring(0, fileName.lastIndexOf("\\")+1);
        File dir = new File(dirPath);
        // Parent directories are created as a side effect of computing the path.
        dir.mkdirs();
        String name = fileName.substring(fileName.lastIndexOf("\\")+1);
        // The suffix check is case-sensitive, so "a.SQL" becomes "a.SQL.sql".
        if(!name.endsWith(".sql")){
                                       name += ".sql";
        }
        name = dirPath+name;
        return name;
    }

    /**
     * 指定されたキーのリソース文字列を取得します。
     *
     * @param key キー
     * @return String 指定されたキーのリソース文字列
     */
    private String getResourceString(String key) {
        return AppContext.viewPreferences.getStringWithDefault(key);
    }

    /**
     * 指定されたキーのブーリアンオプションを取得します。
     *
     * @param key キー
     * @return boolean 指定されたキーのブーリアンオプション
     */
    private boolean isOptionEnabled(String key) {
        return AppContext.viewPreferences.getBooleanWithDefault(key);
    }


}
