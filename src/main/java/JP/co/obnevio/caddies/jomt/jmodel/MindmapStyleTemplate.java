/*
 * Loads mindmap style templates from the shared MindMapProperty store and writes them back.
 * Built-in templates are read from the sub keys of "mindmap_style.built_in" and user ones from the
 * sub keys of "mindmap_style.customized". getTemplates walks the sub keys, drops repeats, and asks
 * createTemplate to build each template and fill its items from the properties. The built-in list
 * is cached in a static field after the first read, but customized templates are read again on
 * every call. store, remove, apply, export and importTemplate all change the shared properties and
 * then persist them; export and importTemplate clear the properties and restore a saved clone
 * around their work.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * マインドマップスタイルテンプレートクラス
 *
 */
public class MindmapStyleTemplate extends Template {

    /** マインドマップスタイルテンプレートのキー */
    private static final String MINDMAP_STYLE_BUILD_IN_TEMPLATE = "mindmap_style.built_in.template";

    /** ビルトインテンプレート */
    private static List builtInTemplates = null;

    /** マインドマップのプロパティ */
    private static MindMapProperty prop = MindMapProperty.getInstance();

    /** キー */
    private String key;

    /** アイテムのキーとアイテムのマップ */
    private Map itemMap =  new HashMap();

    /**
     * コンストラクタ
     * @param name  名称
     */
    private MindmapStyleTemplate(String name) {
        // Leaves key null, so the caller must call setKey before isBuiltInTemplate or getKey-based
        // lookups; createTemplate does this right after construction.
        super(name);
        itemMap = new HashMap();
    }

    /**
     * コンストラクタ
     * @param name  名称
     * @param base  すでに存在するテンプレート
     */
    public MindmapStyleTemplate(String name, MindmapStyleTemplate base) {
        super(name, base);
        // A copy always gets a fresh customized key such as
        // "mindmap_style.customized.customized0", so isBuiltInTemplate is false for it even when
        // the base is built-in.
        key = getDifferentKey();
        itemMap = new HashMap();

        // Indexes whatever items the superclass holds after super(name, base) by their key, so
        // getItemValue can find them.
        Iterator it =getAllTemplateItems();
        while (it.hasNext()) {
            MindmapStyleTemplateItem item = (MindmapStyleTemplateItem) it.next();
            itemMap.put(item.getKey(), item);
        }
    }

    /**
     * すべてのテンプレートをリストとして返す.
     *
     * @return  テンプレート情報の配列
     */
    public static List getAllTemplates() {
        List list = new ArrayList();
        // Built-in templates come first in the result, followed by the customized ones.
        list.addAll(getBuiltInTemplates());
        list.addAll(getCustomizedTemplates());
        return list;
    }

    /**
     * ユーザがカスタマイズしたテンプレートを返す.
     *
     * @return ユーザがカスタマイズしたテンプレートの配列
     */
    private static List getCustomizedTemplates() {
        // With namedKey false, each customized template uses its sub key as its key.
        return getTemplates("mindmap_style.customized", false);
    }

    /**
     * Returns an empty list when getSubKeys gives null; namedKey is passed through to
     * createTemplate to choose whether the template name or the sub key becomes the key.
     */
    private static List getTemplates(String key, boolean namedKey) {
        List list = new ArrayList();
        String[] templateKeys = prop.getSubKeys(key);
        if (templateKeys != null) {
            for (int i = 0; i < templateKeys.length; i++) {
                // Only the first occurrence of a repeated sub key is used; for ["a", "b", "a"] the
                // third entry is skipped.
                if (!isSameWithPrevious(templateKeys, i)) {
                    MindmapStyleTemplate template = createTemplate(templateKeys[i], namedKey);
                    if (template != null) {
                        list.add(template);
                    }
                }
            }
        }
        return list;
    }

    private static MindmapStyleTemplate createTemplate(String subkey, boolean namedKey) {
        // A sub key without a non-empty template name yields null, and getTemplates leaves it out.
        final String templateName = prop.getTemplateName(subkey);
        final String label = prop.getTemlateLabel(subkey);
        if (templateName != null && !templateName.equals("")) {
            // Built-in templates are keyed by their template name, customized ones by the sub key
            // itself.
            final String templateKey = namedKey? templateName : subkey;

            //２、名称指定してmindmrapstyletemplertateのインスタンスを生成する
            MindmapStyleTemplate template = new MindmapStyleTemplate(templateName);
            template.setKey(templateKey);
            // The name given to the constructor is replaced by the label read from the properties.
            template.setName(label);
            //３、マインドマップスタイルのアイテムをインスタンスに設定する
            String[] itemKeys = prop.getTemplateItems(MINDMAP_STYLE_BUILD_IN_TEMPLATE);
            // Every template, customized ones included, takes its item list from the built-in
            // template key, while each value is read under templateKey + "." + itemKey.
            for (int i = 0; i < itemKeys.length; i++) {
                MindmapStyleTemplateItem item = MindmapStyleTemplateItem.createItem(prop, templateKey, itemKeys[i]);
                if (item != null) {
                    template.addTemplateItem(item);
                }
            }
            return template;
        }
        return null;
    }

    private void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns true when keys[idx] equals any earlier entry, which makes the duplicate check
     * quadratic in the number of sub keys.
     */
    private static boolean isSameWithPrevious(String[] keys, int idx) {
        for (int i = 0; i < idx; i++) {
            if (keys[i].equals(keys[idx])) {
                return true;
            }
        }
        return false;
    }

    private static List getBuiltInTemplates() {
        // Loaded once per class lifetime, so later changes to the built-in properties are not
        // seen, and every caller shares the same template instances.
        if (builtInTemplates == null) {
            builtInTemplates = getTemplates("mindmap_style.built_in", true);
        }
        return builtInTemplates;
    }

    /**
     * 適用されるテンプレートを返す。
     * <ol>
     * <li>カスタマイズされたもの、
     * <li>"mindmap_style.applied="で指定されるもの
     * <li>ビルトインのデフォルト
     * </ol>
     * @return  適用されるテンプレートを返す
     */
    public static MindmapStyleTemplate getAppliedTemplate() {
        // A missing or empty applied key falls straight back to the first built-in template.
        String kay = prop.getDefaultString("mindmap_style.applied");
        if (kay == null || kay.equals("")) {
            return getDefaultTemplate();
        }

        List list = new ArrayList();
        // Customized templates are searched before built-in ones, so a customized template wins
        // when both carry the applied key.
        list.addAll(getCustomizedTemplates());
        list.addAll(getBuiltInTemplates());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            MindmapStyleTemplate template = (MindmapStyleTemplate) it.next();
            if (template.getKey() != null
                    && template.getKey().equals(kay)) {
                return template;
            }
        }

        // An applied key that matches no template also falls back to the default.
        return getDefaultTemplate();
    }

    public static MindmapStyleTemplate getDefaultTemplate() {
        // At least one built-in template must load; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        return (MindmapStyleTemplate) getBuiltInTemplates().get(0);
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the lowest free index; with customized keys ending in customized0 and customized1 it
     * returns the one ending in customized2, and with only customized1 present it returns
     * customized0.
     */
    private static String getDifferentKey() {
        List list = getAllKeys();
        int i = 0;
        String key ;
        while (true) {
            key = "mindmap_style.customized.customized" + i;
            if (!list.contains(key)) {
                return key;
            }
            i++;
        }
    }

    /**
     * Collects only customized template keys, read afresh from the properties each time.
     */
    private static List getAllKeys() {
        List list = new ArrayList();
        List customized = getCustomizedTemplates();
        Iterator it = customized.iterator();
        while (it.hasNext()) {
            MindmapStyleTemplate template = (MindmapStyleTemplate) it.next();
            list.add(template.getKey());
        }
        return list;
    }

    /**
     * A null path makes prop.store write to its default location.
     */
    public void store() {
        store(null);
    }

    private void store(String path) {
        // A built-in template replaces the whole customized list with its own key and name, as
        // export() writes it on the cleared properties for importTemplate. A non-built-in one is
        // appended, space separated, only when not already listed.
        if (isBuiltInTemplate()) {
            prop.setValue("mindmap_style.customized", key);
            prop.setValue(key + ".name", getName());
        } else {
            if (isNewKey()) {
                String values = prop.getDefaultString("mindmap_style.customized");
                String customized = key;
                if (values != null && !values.equals("")) {
                    customized = values + " " + key;
                }
                prop.setValue("mindmap_style.customized", customized);
                prop.setValue(key + ".name", getName());
            }
        }
        // The label is written in both branches, even when the customized list and name are left
        // alone.
        prop.setValue(key + ".name.label", getName());
        List list = new ArrayList();
        // Each item value is written under key + "." + itemKey, and that full key is collected for
        // the item list.
        Iterator it = getAllTemplateItems();
        while (it.hasNext()) {
            MindmapStyleTemplateItem item = (MindmapStyleTemplateItem) it.next();
            String itemKey = key + "." + item.getKey();
            list.add(itemKey);
            prop.setValue(itemKey, item.getItemValue());
        }
        //テンプレートに属するアイテムキーのリストをスペースで連結する
        String values = getString(list);
        // Stored as full item keys separated by spaces, with a trailing space, for example "k.a
        // k.b ".
        prop.setValue(key + ".items", values);
        prop.store(path);
    }

    /**
     * 変更された値をプロパティに設定して保存する。
     *
     * @param values    変更されたアイテムの値
     * @param path      ファイルパス
     */
    public void storeModifiedValues(Map values, String path) {
        // Each map entry is written as a raw property, so keys must be full property keys and
        // values Strings; the items held by this template are not updated.
        Iterator it2 = values.keySet().iterator();
        while (it2.hasNext()) {
            String key = (String) it2.next();
            String val = (String) values.get(key);
            prop.setValue(key, val);
        }
        prop.store(path);
    }

    public boolean isBuiltInTemplate() {
        // Relies on key being set; the prefix test decides whether store replaces or appends to
        // the customized list.
        return !key.startsWith("mindmap_style.customized");
    }

    private boolean isNewKey() {
        // False when this key is already listed among the customized sub keys.
        String[] cuztomizedKeys = prop.getSubKeys("mindmap_style.customized");
        for (int i = 0; i < cuztomizedKeys.length; i++) {
            if (cuztomizedKeys[i].equals(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * リストに属する文字列をスペース区切りの文字列として返す
     *
     * @param list 文字列のリスト
     * @return 文字列をスペースで連結したもの
     */
    private String getString(List list) {
        // Every entry is followed by a space, and an empty list gives "".
        StringBuffer buffer = new StringBuffer();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String item = (String) it.next();
            buffer.append(item);
            buffer.append(" ");
        }
        return buffer.toString();
    }

    public void addTemplateItem(TemplateItem item) {
        super.addTemplateItem(item);
        // Keeps itemMap in step with the superclass list; an item with a key already in the map
        // replaces the earlier one there, and the item must be a MindmapStyleTemplateItem or the
        // cast fails.
        itemMap.put(((MindmapStyleTemplateItem)item).getKey(), item);
    }

    public String getItemValue(String key) {
        // Returns null when no item has this key.
        MindmapStyleTemplateItem item = (MindmapStyleTemplateItem) itemMap.get(key);
        if (item == null) {
            return null;
        }
        return item.getItemValue();
    }

    public void remove() {
        // Rebuilds the customized list without this key, removes the name, label, item list and
        // every item property, then persists; the cached built-in list is not touched.
        String[] cuztomizedKeys = prop.getSubKeys("mindmap_style.customized");
        List list = new ArrayList();
        for (int i = 0; i < cuztomizedKeys.length; i++) {
            if (!cuztomizedKeys[i].equals(key)) {
                list.add(cuztomizedKeys[i]);
            }
        }
        prop.setValue("mindmap_style.customized", getString(list));
        prop.remove(key + ".name.label");
        prop.remove(key + ".name");
        prop.remove(key + ".items");
        Iterator it =getAllTemplateItems();
        while (it.hasNext()) {
            removeItem(((MindmapStyleTemplateItem)it.next()).getKey());
        }
        prop.store(null);
    }

    /**
     * 指定した{@link MindmapStyleTemplateItem}要素のキーとその値を削除する。
     *
     * @param mapKey MindmapStyleTemplateItemのキー
     */
    private void removeItem(String mapKey) {
        String templateItemKey = key + "." + mapKey;
        prop.remove(templateItemKey);
    }

    /**
     * このテンプレートが適用されているものかどうか調べる。
     *
     * @return 適用されている場合、ｔｒｕｅを返す。そうでない場合、ｆａｌｓｅを返す。
     */
    public boolean isApplied() {
        // When no applied key is set, every built-in template counts as applied; an empty value is
        // compared as is and matches no template key.
        String kay = prop.getDefaultString("mindmap_style.applied");
        if (kay == null) {
            return isBuiltInTemplate();
        }
        return kay.equals(getKey());
    }

    public void apply() {
        // Persists at once, so getAppliedTemplate returns this template on its next call.
        prop.setValue("mindmap_style.applied", getKey());
        prop.store(null);
    }

    public void export(String path) {
        // The clone is taken first because the properties are cleared so that the file at path
        // holds only this template's entries; afterwards the saved properties are put back and
        // written to the default location.
        MindMapProperty saved = (MindMapProperty) prop.clone();
        prop.clear();
        store(path);
        prop.clear();
        prop.putAll(saved);
        prop.store(null);
    }

    public static MindmapStyleTemplate importTemplate(String path) {
        // The fresh key and the current names are computed before clear, since both read the
        // existing properties.
        MindMapProperty savedProp = (MindMapProperty) prop.clone();
        String differentKey = getDifferentKey();
        List allDifferentName = getAllNames();
        prop.clear();
        //インポート
        prop.load(path);
        // The customized value of the loaded file is used as the sub key of the imported template.
        String customizedKey = prop.getDefaultString("mindmap_style.customized");
        // A file with no valid customized template gives null, and the saved properties return.
        MindmapStyleTemplate template = createTemplate(customizedKey, false);
        if (template == null) {
            prop.clear();
            prop.putAll(savedProp);
            return null;
        }
        //名称変更
        String differentName = getDifferentName(template.getName(), allDifferentName);
        // A clashing name gets an index suffix, so imports never duplicate an existing template
        // name.
        if (!differentName.equals(template.getName())) {
            template.setName(differentName);
        }
        //キー変更
        if (!differentKey.equals(template.getKey())) {
            // Every loaded key has its first match of the file's key replaced by the fresh key, so
            // the imported entries do not overwrite existing customized ones.
            template.setKey(differentKey);
            Object[] array = prop.keySet().toArray();
            for (int i = 0; i < array.length; i++) {
                String key = (String) array[i];
                String newKey = key.replaceFirst(customizedKey, differentKey);
                prop.put(newKey, prop.get(key));
                prop.remove(key);
            }
        }
        // Where a saved key equals an imported one, the saved value wins; store then adds the
        // template to the customized list and persists.
        prop.putAll(savedProp);
        template.store();
        return template;
    }

    /**
     * テンプレートの名称が重複しないように名称にインデックス付ける。
     *
     * @param name      テンプレートの名称
     * @param list      すべてのテンプレートの名称を含むリスト
     * @return          一意のなるような名称
     */
    private static String getDifferentName(String name, List list) {
        // With "Style" and "Style(0)" both taken, the loop returns "Style(1)".
        if (!list.contains(name)) {
            return name;
        }
        int i = 0;
        String differentName;
        while (true) {
            differentName = name + "(" + i + ")";
            if (!list.contains(differentName)) {
                return differentName;
            }
            i++;
        }
    }

    /**
     * Gathers the names of built-in and customized templates, in the order getAllTemplates gives.
     */
    private static List getAllNames() {
        List list = new ArrayList();
        List templates = getAllTemplates();
        Iterator it = templates.iterator();
        while (it.hasNext()) {
            MindmapStyleTemplate template = (MindmapStyleTemplate) it.next();
            list.add(template.getName());
        }
        return list;
    }

}
