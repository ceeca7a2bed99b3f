/*
 * Wraps one UTaggedValue, a tag name with an uninterpreted text value attached to a model element,
 * and keeps the two-way link between the tagged value and that element consistent on create and
 * remove. The wrapped value sits in taggedValue, set by the two-argument constructor, setElement
 * or createTaggedValue, and every instance method reads it. The name accessors delegate to the
 * tag, and setParameters and getParameters map the keys t3 and v0 to tag and value. Static helpers
 * decide from a tag's name whether it is reserved or hidden from the tagged-value tab, using two
 * fixed name lists plus a case-insensitive prefix check.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValueImp;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import unnamed.EntityStore;
import unnamed.ErrorReporter;

/**
 * タグ付き値用ラッパークラス。
 */
public class SimpleTaggedValue extends SimpleUml {
    /** 派生属性和つまりタグ*/
    public static final String TAG_DERIVE = "derive";
    /** 別名 */
    public static final String TAG_ALIAS = "alias";
    public static final String ALIAS1 = "jude.multi_language.alias1";
    public static final String ALIAS2 = "jude.multi_language.alias2";
    public static final String TAG_ALIAS3 = "alias3";
    /** プロファイルのリスト。*/
    public static final String TAG_DEFAULT_PROFILE = "jude.profiles";
    /** ハイパーリンク。*/
    public static final String TAG_HYPERLINK = "jude.hyperlink";
    /** ユーザ定義アイコン。*/
    public static final String TAG_USER_ICON = "jude.usericons";
    public static final String TAG_REFER_PATHS = "jude.referenceModelPaths";
    public static final String TAG_REFER_MODELS = "jude.referenceModels";
    public static final String TAG_REFER_TIMESTAMP = "jude.referenceModelsTimeStamp";
    //外部プロジェクト参照用のTaggedValue
    public static final String TAG_REFER_FILE_NUMBER = "jude.ref_prj.num";
    public static final String TAG_REFER_FILE_PATH = "jude.ref_prj.path";
    public static final String TAG_REFER_FILE_TIMESTAMP = "jude.ref_prj.timestamp";
    public static final String TAG_REFER_FILE_MODELS = "jude.ref_prj.models";
    public static final String TAG_HIDDEN_DEPENDENCY = "hiddenDependency";
    public static final String TAG_IS_TYPE_UNKNOW = "jude.is_type_unknown";
    /** JUDEチーム内で定義したTAGリスト */
    private static final String[] JUDE_TEAM_DEFINED_TAGGED_VALUE = new String[]
            {
                "create_description", "load-policy", "alias", "derive", "biz_flow_chart", "uuid"
            };

    /**
     * Holds the same names as the reserved list plus alias3, and is read only by
     * isNotAllowShowOnTaggedValueTab.
     */
    private static final String[] NOT_ALLOW_SHOW_ON_TAGGED_VALUE_TAB = new String[] {
            "create_description", "load-policy", "alias", "derive", "biz_flow_chart",
            "uuid", "alias3" };

    public SimpleTaggedValue() {}

    /**
     * インスタンス生成
     */
    public SimpleTaggedValue(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * Sets the field directly without calling setElement, so the superclass is not handed the
     * element by this constructor.
     */
    public SimpleTaggedValue(EntityStore entityStore, UTaggedValue u) {
        super(entityStore);
        this.taggedValue = u;
    }

    /**
     * 何もしません。
     */
    public void setModel(UElement e) {}

    /**
     * ラップに使用するタグ付き値をセットします。
     */
    public void setElement(UElement e) {
        // null is accepted and clears the field; other element types leave the field unchanged but
        // are still passed on to the superclass.
        if (e instanceof UTaggedValue || e == null) {
            taggedValue = (UTaggedValue) e;
        }
        super.setElement(e);
    }

    /**
     * ラップしているタグ付き値
     */
    private UTaggedValue taggedValue;

    /**
     * タグ付き値を作成します。<br>
     * 作成されたタグ付き値はラップの対象にもなります。<br>
     * タグ付き値はnamespaceに追加されます。<br>
     * @param namespace タグ付き値が所属するネームスペース
     * @return タグ付き値
     */
    public UTaggedValue createTaggedValue(UModelElement namespace) {
        // The new entity is registered and wrapped, then linked both ways: the tagged value
        // records its owner and the owner lists it; only the owner is marked modified here.
        UTaggedValueImp t = new UTaggedValueImp();
        entityStore.addEntity(t);

        setElement(t);
        EntityStore.markActiveModified(namespace);
        taggedValue.setInvTaggedValue(namespace);
        namespace.addTaggedValue(t);

        return taggedValue;
    }

    /**
     * タグ付き値を作成します。なにもしません。<br>
     * @throws IllegalParameterException
     */
    public UModelElement createModel(Hashtable param)
        throws IllegalParameterException {

        // Reports the method as unimplemented and returns null; no exception is raised.
        ErrorReporter.warnMethodNotImplemented();
        return null;
    }

    /**
     * タグ付き値のタグ(Name型)を設定します。<br>
     * @param name タグ付き値のタグ(Name型)
     */
    public void setTag(String name) {
        EntityStore.markActiveModified(taggedValue);
        // Each call wraps the string in a new UName object.
        UName t = new UName(name);
        taggedValue.setTag(t);
    }

    /**
     * タグ付き値のタグ(Name型)を返します。<br>
     */
    public String getTag() {
        // Expects a tag to have been set; with none, calling getName on the null tag raises
        // NullPointerException.
        return taggedValue.getTag().getName();
    }

    /**
     * タグ付き値のタグ値(UninterpretedText型)を設定します。<br>
     * @param value タグ付き値のタグ値(UninterpretedText型)
     */
    public void setValue(String value) {
        EntityStore.markActiveModified(taggedValue);
        // Observers of the owning element are notified before the new value is stored.
        notifyObserverModels();
        UUninterpreted uUninterpreted = new UUninterpreted(value);
        taggedValue.setValue(uUninterpreted);
    }

    /**
     * タグ付き値のタグ値(UninterpretedText型)を返します。<br>
     */
    public String getValue() {
        return taggedValue.getValue().getBody();
    }

    /**
     * タグ付き値の名前(setTagを実行)設定します。<br>
     * @param name タグ付き値の名前
     */
    public void setName(String name) {
        setTag(name);
    }

    /**
     * タグ付き値の名前(getTagを実行)を返します。<br>
     */
    public String getName() {
        return getTag();
    }

    /**
     * 常に何もしません。<br>
     */
    public void setDefinition(String definition) {}

    /**
     * タグ付き値を削除します。<br>
     */
    public void remove() {
        EntityStore.markActiveModified(taggedValue);
        // The owner is read before the back link is cleared because it is needed to drop the
        // tagged value from the owner's list; the entity leaves the store last.
        UModelElement namespace = taggedValue.getInvTaggedValue();
        EntityStore.markActiveModified(namespace);
        namespace.removeTaggedValue(taggedValue);
        taggedValue.setInvTaggedValue(null);
        entityStore.removeEntity(taggedValue);
    }

    /**
     * タグ付き値のパラメータを設定します。<br>
     * <table border="1">
     * <tr>
     * <td>t3</td>
     * <td>タグ付き値のタグ(String)</td>
     * <tr>
     * <td>v0</td>
     * <td>タグ付き値のタグ値(String)</td>
     * </table>
     */
    public void setParameters(Map param) {
        // Each key is optional and a missing one leaves that part unchanged; observers are still
        // notified at the end even when neither key is present.
        String name = (String) param.get("t3");
        if (name != null) {
            setTag(name);
        }
        String value = (String) param.get("v0");
        if (value != null) {
            setValue(value);
        }
        notifyObserverModels();
    }

    /**
     * タグ付き値のパラメータを取得します。<br>
     */
    public Map getParameters() {
        // Builds a fresh map with the same two keys setParameters reads.
        Map result = new Hashtable();
        result.put("t3", getTag());
        result.put("v0", getValue());
        return result;
    }

    public void notifyObserverModels() {
        // Only the element that owns this tagged value is notified.
        notify(taggedValue.getInvTaggedValue());
    }

    public void validate() {
        validateTag();
        validateValue();
        validateInvTaggedValue();
        super.validate();
    }

    private void validateTag() {
        UName tag = taggedValue.getTag();
        if (tag == null) {
            nullErrorMsg(taggedValue, "tag");
        }
    }

    private void validateValue() {
        UUninterpreted value = taggedValue.getValue();
        if (value == null) {
            nullErrorMsg(taggedValue, "value");
        }
    }

    private void validateInvTaggedValue() {
        UModelElement invTaggedValue =
            taggedValue.getInvTaggedValue();
        // The store check runs even when the owner is null; a non-null owner must also list this
        // tagged value among its own tagged values.
        if (!entityStore.containsEntity(invTaggedValue)) {
            entityStoreErrorMsg(invTaggedValue, "invTaggedValue");
        }
        if (invTaggedValue == null) {
            nullErrorMsg(taggedValue, "invTaggedValue");
        } else if (!invTaggedValue.getTaggedValue().contains(taggedValue)) {
            inverseErrorMsg(invTaggedValue, "invTaggedValue");
        }
    }

    /**
     * JUDEチーム内で使用しているタグの場合、trueを返却します。<br>
     * @param name タグ名
     * @return JUDEチーム内で使用しているタグの場合、true
     */
    public static boolean isInvalidateTaggedValue(String name) {
        // A name is reserved when it is in the fixed list or carries one of the reserved prefixes
        // tested by isInvalidateTag.
        if (Arrays.asList(JUDE_TEAM_DEFINED_TAGGED_VALUE).contains(name)) {
            return true;
        }
        return isInvalidateTag(name);
    }
    public static boolean isInvalidateTaggedValue(UTaggedValue tv) {
        return isInvalidateTaggedValue(tv.getTag().getName());
    }

    /**
     * タグ値設定タブに表示しないタグ付き値の場合、trueを返却します。<br>
     * @param tv 対象のタグ付き値
     * @return タグ値設定タブに表示しないタグ付き値の場合、true
     */
    public static boolean isNotAllowShowOnTaggedValueTab(UTaggedValue tv) {
        return isNotAllowShowOnTaggedValueTab(tv.getTag().getName());
    }
    public static boolean isNotAllowShowOnTaggedValueTab(String name) {
        // A name is hidden when it is in the fixed hidden list or carries one of the reserved
        // prefixes.
        if (Arrays.asList(NOT_ALLOW_SHOW_ON_TAGGED_VALUE_TAB).contains(name)) {
            return true;
        }
        return isInvalidateTag(name);
    }

    private static boolean isInvalidateTag(String name) {
        // The name is lower-cased first, so the prefix test ignores case: UC.Foo becomes uc.foo
        // and matches; a null name raises NullPointerException.
        String lower = name.toLowerCase();
        if (lower.startsWith("jude.") || lower.startsWith("uc.")) {
            return true;
        }
        return false;
    }
}
