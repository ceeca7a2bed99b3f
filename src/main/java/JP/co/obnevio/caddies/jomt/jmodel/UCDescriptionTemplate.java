/*
 * Keeps use-case description templates in a shared property store and rebuilds them from it on
 * demand. Built-in templates are read once from keys under the built-in prefix and then cached.
 * Customized templates are reread from the space-separated key list under
 * "uc_description.customized" on every call. Each template writes its name and each item's tag,
 * label, editable flag, option, initial value, line height and description under its own key
 * prefix. Import and export briefly replace the store's contents, so each first clones a snapshot
 * and merges it back before saving.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;
import unnamed.UseCaseDescriptionModel;

/**
 * ユースケース記述のテンプレートクラス
 *
 */
public class UCDescriptionTemplate extends Template {

    private UCDescriptionTemplate() {
        super();
    }

    private UCDescriptionTemplate(String name) {
        super(name);
    }

    /**
     * コンストラクタです。
     * 
     * @param name:
     *            テンプレート名
     * @param baseTemplate:
     *            自身のベースとなるtemplate
     */
    public UCDescriptionTemplate(String name, UCDescriptionTemplate baseTemplate) {
        super(name, baseTemplate);
        // The key is set after the superclass constructor, so saving this template writes under a
        // customized key no registered template uses, not under the base template's key.
        key = getDifferentKey();
    }

    /**
     * 各キーと異なるキーを取得する
     * 
     * @return
     */
    private static String getDifferentKey() {
        // Probes customized0, customized1, and so on, and returns the first one not in use; with
        // customized0 and customized1 registered it returns the key ending in customized2. Only
        // customized keys are checked, because built-in keys start with a different prefix and
        // cannot collide.
        List keys = getAllKeys();
        int num = 0;
        String newKey = "";
        while (true) {
            newKey = "uc_description.customized.customized" + num;
            if (!keys.contains(newKey)) {
                return newKey;
            }
            num++;
        }
    }

    /**
     * 登録されたテンプレートのKeyを取得する
     * 
     * @return　各テンプレートのKey
     */
    private static List getAllKeys() {
        // Keys are collected by rebuilding every customized template, so a listed key whose
        // template cannot be built (createTemplate returned null) does not count as used.
        List result = new ArrayList();
        List templates = getCustomizedTemplates();
        Iterator it = templates.iterator();
        for (; it.hasNext();) {
            UCDescriptionTemplate template = (UCDescriptionTemplate) it.next();
            result.add(template.getKey());
        }
        return result;
    }

    // //////////////////////////////////////////////////////////////////
    // ////////////////////Built-in template////////////////////////////
    // //////////////////////////////////////////////////////////////////
    public static UCDescriptionTemplate getDefaultTemplate() {
        // Relies on at least one built-in template existing; the first one in the store's order is
        // the default.
        return (UCDescriptionTemplate) getBuiltInTemplates().get(0);
    }

    /**
     * テンプレートファイルをプロパティファイルに登録する
     * 
     * @param fileName
     *            テンプレート名
     * @return 新規のUseCaseDescriptionTemplate
     */
    public static UCDescriptionTemplate importTemplate(String fileName) {
        // The file is loaded into the emptied store so its keys can be examined and renamed on
        // their own; this snapshot is merged back afterwards.
        UCDescriptionProperty tmpProperty = (UCDescriptionProperty) prop.clone();

        // The new key and the current names are computed before the store is cleared, because both
        // read the live registry.
        String newKey = getDifferentKey();

        List allNames = getAllNames();

        prop.clear();
        prop.load(fileName);

        // The whole value of the file's customized list is treated as a single template key.
        String configKey = prop.getDefaultString("uc_description.customized");

        UCDescriptionTemplate newTemplate = configKey == null ? null : UCDescriptionTemplate.createTemplate(configKey);
        if (newTemplate == null) {
            // On failure the original contents are restored and nothing is saved.
            prop.clear();
            prop.putAll(tmpProperty);
            return null;
        }

        // A name that clashes with any built-in or customized template gets a numeric suffix.
        String newName = getDifferentName(newTemplate.getName(), allNames);

        if (!newName.equals(newTemplate.getName())) {
            newTemplate.setName(newName);
        }

        // Every loaded key has its first match of the file's template key replaced, so item
        // entries move under the new key; with configKey ending in customized0 and newKey ending
        // in customized3, the customized0.items.actor.tag entry becomes
        // customized3.items.actor.tag. replaceFirst treats configKey as a regular expression, in
        // which each dot matches any character.
        if (!newKey.equals(newTemplate.getKey())) {
            newTemplate.setKey(newKey);
            // The keys are copied to an array first because the loop adds and removes entries in
            // the same map.
            Object[] keys = prop.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                String oldKey = (String) keys[i];
                String neoKey = oldKey.replaceFirst(configKey, newKey);
                Object value = prop.get(oldKey);
                prop.put(neoKey, value);
                prop.remove(oldKey);
            }
        }
        // Merging the snapshot back lets the original entries, including the original customized
        // list, replace same-named keys from the file. store() then appends the new key to that
        // list, because the key is not registered yet.
        prop.putAll(tmpProperty);
        newTemplate.store();

        return newTemplate;
    }

    /**
     * 各テンプレートと異なる名前を取得する
     * 
     * @param name　テンプレート名
     * @param names　各テンプレート名のリスト
     * @return　異なるテンプレート名
     */
    private static String getDifferentName(String name, List names) {
        // Returns the name unchanged if it is free, and otherwise appends (0), (1), and so on;
        // "Basic", with "Basic" and "Basic(0)" taken, becomes "Basic(1)".
        int index = 0;
        if (!names.contains(name)) {
            return name;
        }
        while (true) {
            String newName = name + "(" + index + ")";
            if (!names.contains(newName)) {
                return newName;
            }
            index++;
        }
    }

    private static List getAllNames() {
        List result = new ArrayList();
        List allTemplates = getAllTemplates();
        Iterator it = allTemplates.iterator();
        for (; it.hasNext();) {
            UCDescriptionTemplate template = (UCDescriptionTemplate) it.next();
            result.add(template.getName());
        }
        return result;
    }

    /**
     * テンプレート成果物を出力する
     * 
     * @param fileName　ファイル名
     */
    public void export(String fileName) {
        // The store is emptied so that store(fileName) writes only this template's entries and a
        // customized list built from its own key; the snapshot is then restored and saved with a
        // null path.
        UCDescriptionProperty tmpProperty = (UCDescriptionProperty) prop.clone();
        prop.clear();
        store(fileName);
        prop.clear();
        prop.putAll(tmpProperty);
        prop.store(null);
    }

    /**
     * プロパティファイルにUseCaseDescriptionTemplateを登録する
     */
    public void store() {
        store(null);
    }

    /**
     * プロパティファイルにUseCaseDescriptionTemplateを登録する
     * 
     * @param tmpPath
     *            ファイル名
     */
    private void store(String tmpPath) {
        // A built-in template overwrites the customized list with its own key. A customized key is
        // appended after a space only when it is not already listed.
        if (isBuiltInTemplate()) {
            prop.setValue("uc_description.customized", key);
        } else if (isNewKey()) {
            String configStr = prop.getDefaultString("uc_description.customized");
            String itemKeys = key;
            if (configStr != null) {
                itemKeys = configStr + " " + key;
            }
            prop.setValue("uc_description.customized", itemKeys);
        }
        prop.setValue(key + ".name.label", getName());
        // Each item is written under key.items.<item key>, and the full item keys are joined into
        // the template's items entry.
        List itemKeys = new ArrayList();
        Iterator it = getAllTemplateItems();
        for (; it.hasNext();) {
            UCDescriptionTemplateItem em = (UCDescriptionTemplateItem) it.next();
            String key1 = key + ".items." + em.getKey();
            itemKeys.add(key1);
            prop.setValue(key1 + ".tag", em.getTag());
            prop.setValue(key1 + ".label", em.getLabel());
            prop.setValue(key1 + ".editable", String.valueOf(em.isEditable()));
            prop.setValue(key1 + ".option", em.getOption());
            prop.setValue(key1 + ".initialValue", em.getInitialValue());
            // The concatenation with "" turns the int height and the description into text; a null
            // description is stored as the text null.
            prop.setValue(key1 + ".initialLineHeight", em.getInitialLineHeight() + "");
            prop.setValue(key1 + ".description.label", em.getDescription() + "");
        }
        prop.setValue(key + ".items", getString(itemKeys));
        prop.store(tmpPath);
    }

    /**
     * keyは未登録かどうか.
     * 
     * @return true:未登録
     */
    private boolean isNewKey() {
        String[] keys = prop.getSubKeys("uc_description.customized");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return false;
            }
        }
        return true;
    }

    public boolean isBuiltInTemplate() {
        if (key.startsWith("uc_description.built_in")) {
            return true;
        }
        return false;
    }

    /**
     * このテンプレートを適用する
     */
    public void apply() {
        // Records only the key; isApplied and getAppliedTemplate read it back.
        prop.setValue("uc_description.applied", getKey());
        prop.store(null);
    }

    /**
     * store() rebuilds the items entry from getAllTemplateItems, so the items list drops this item
     * only if the template no longer holds it.
     */
    public void removeItemFromProp(String key) {
        removeItem(key);
        store();
    }

    private void removeItem(String tag) {
        // The argument is an item key, the last segment of the tag. The seven entries removed here
        // match the seven per-item entries that store writes.
        String itemKey = this.key + ".items." + tag;
        prop.remove(itemKey + ".tag");
        prop.remove(itemKey + ".label");
        prop.remove(itemKey + ".option");
        prop.remove(itemKey + ".editable");
        prop.remove(itemKey + ".initialValue");
        prop.remove(itemKey + ".initialLineHeight");
        prop.remove(itemKey + ".description.label");
    }

    /**
     * remove template
     */
    public void remove() {
        // Rebuilds the customized list without any entry equal to this key, then deletes the name,
        // the items list and each item's entries, and saves.
        String[] keys = prop.getSubKeys("uc_description.customized");
        List keyList = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].equals(key)) {
                keyList.add(keys[i]);
            }
        }
        prop.setValue("uc_description.customized", getString(keyList));
        prop.remove(this.key + ".name.label");
        prop.remove(this.key + ".items");

        Iterator it = getAllTemplateItems();
        for (; it.hasNext();) {
            UCDescriptionTemplateItem em = (UCDescriptionTemplateItem) it.next();
            removeItem(em.getKey());
        }
        prop.store(null);
    }

    /**
     * Adds a space after every element, so [a, b] gives "a b " and an empty list gives an empty
     * string.
     */
    private String getString(List al) {
        StringBuffer buff = new StringBuffer();
        for (Iterator it = al.iterator(); it.hasNext();) {
            buff.append((String) it.next()).append(" ");
        }
        return buff.toString();
    }

    /**
     * 登録された、カスタマイズテンプレートを取得する
     * 
     * @return カスタマイズテンプレートのリスト
     */
    public static List getCustomizedTemplates() {
        return getTemplates("uc_description.customized");
    }

    public static List getAllTemplates() {
        List result = new ArrayList();
        result.addAll(getBuiltInTemplates());
        result.addAll(getCustomizedTemplates());
        return result;
    }

    public static List getBuiltInTemplates() {
        // Built-in templates are built once and the same instances are returned afterwards;
        // customized templates are rebuilt on every call.
        if (builtInTemplates == null) {
            builtInTemplates = getTemplates("uc_description.built_in");
        }
        return builtInTemplates;
    }

    private static List getTemplates(String prefixKey) {
        List result = new ArrayList();
        // Duplicate keys in the list are skipped so the first occurrence wins, and keys whose
        // template cannot be built are dropped.
        String[] templateItems = prop.getSubKeys(prefixKey);
        if (templateItems != null) {
            for (int i = 0; i < templateItems.length; i++) {
                if (!isSameWithPrevious(templateItems, i)) {
                    UCDescriptionTemplate t = createTemplate(templateItems[i]);
                    if (t != null) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }

    private static boolean isSameWithPrevious(String[] keys, int index) {
        for (int i = 0; i < index; i++) {
            if (keys[i].equals(keys[index])) {
                return true;
            }
        }
        return false;
    }

    private static UCDescriptionTemplate createTemplate(String templateKey) {
        String templateName = prop.getTemplateName(templateKey);
        // A key with no name entry yields null, which callers treat as an absent template.
        if (templateName == null || templateName.equals("")) {
            return null;
        }
        UCDescriptionTemplate template = new UCDescriptionTemplate(templateName);
        template.setKey(templateKey);
        String[] itemKeys = prop.getTemplateItems(templateKey);
        // Items that createItem rejects, which are editable items with no tag, are left out.
        for (int i = 0; i < itemKeys.length; i++) {
            UCDescriptionTemplateItem modelElement = UCDescriptionTemplateItem.createItem(prop, itemKeys[i]);
            if (modelElement != null) {
                template.addTemplateItem(modelElement);
            }
        }
        return template;
    }

    private void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * @return 項目幅
     */
    public int getItemWidth() {
        return ITEM_WIDTH;
    }

    /**
     * 
     * @return 内容幅
     */
    public int getValueWidth() {
        return VALUE_WIDTH;
    }

    public boolean isApplied() {
        String appliedTemplate = prop.getDefaultString("uc_description.applied");
        // While nothing has been applied, every built-in template reports itself as applied, not
        // only the default.
        if (appliedTemplate == null) {
            return isBuiltInTemplate();
        }
        return appliedTemplate.equals(getKey());
    }

    public static UCDescriptionTemplate getAppliedTemplate() {
        // Falls back to the default when no key is recorded or when the recorded key matches no
        // template. Customized templates are searched before built-in ones.
        String appliedTemplate = prop.getDefaultString("uc_description.applied");
        if (appliedTemplate == null || appliedTemplate.equals("")) {
            return getDefaultTemplate();
        }
        List al = new ArrayList();
        al.addAll(getCustomizedTemplates());
        al.addAll(getBuiltInTemplates());
        for (Iterator it = al.iterator(); it.hasNext();) {
            UCDescriptionTemplate t = (UCDescriptionTemplate) it.next();
            if (t.getKey() != null && t.getKey().equals(appliedTemplate)) {
                return t;
            }
        }
        return getDefaultTemplate();
    }

    private String key;
    private static List builtInTemplates = null;
    private static UCDescriptionProperty prop = UCDescriptionProperty.getInstance();
    private final static int ITEM_WIDTH = 150;
    private final static int VALUE_WIDTH = 450;

    public boolean hasTag(String tag) {
        // Compares item keys, not raw tags, so a tag matches an item whose tag ends with ".tag" or
        // equals it.
        Iterator it = getAllTemplateItems();
        for (; it.hasNext();) {
            UCDescriptionTemplateItem item = (UCDescriptionTemplateItem) it.next();
            if (item.getKey().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSameTag(UCDescriptionTemplateItem item) {
        Iterator it = getAllTemplateItems();
        for (; it.hasNext();) {
            UCDescriptionTemplateItem tmItem = (UCDescriptionTemplateItem) it.next();
            // The identity check excludes the item itself, so the result is true only when another
            // item has the same key.
            if (tmItem != item && item.getKey().equals(tmItem.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShowInitValue() {
        return prop.getDefaultBoolean("uc.description.show_init_value");
    }

    /**
     * このテンプレートで適用する、UseCaseDescriptionModelを作成する
     * 
     * @param useCase
     *            内容を参照する、UUseCase
     * @return UseCaseDescriptionModel
     */
    public UseCaseDescriptionModel createTableModel(UUseCase useCase) {
        UseCaseDescriptionModel temModel = null;

        // Any edition other than "Z" uses the base model. Edition "Z" loads a subclass by
        // reflection; if that fails, the stack trace is printed and null is returned.
        if (!ResourceManager.getEdition().equals("Z")) {
            temModel = new UseCaseDescriptionModel();
        } else {
            try {
                temModel = (UseCaseDescriptionModel) Class.forName(
                        "JP.co.obnevio.caddies.jomt.extension.sdd.view.SDDUCDescriptionTableModel").newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (temModel != null) {
            temModel.setUseCase(useCase, this);
        }
        return temModel;
    }

}
