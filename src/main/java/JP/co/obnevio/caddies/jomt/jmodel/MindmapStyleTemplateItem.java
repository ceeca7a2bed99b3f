/*
 * Holds one style setting of a template as a key and its string value. createItem reads the value
 * under prefix + "." + key, so prefix "p" and key "color" read the property "p.color".
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * マインドマップの各テンプレートとキーを保持するプロパティ、
 * その値を結び付けるためのアイテムクラス
 *
 */
public class MindmapStyleTemplateItem extends TemplateItem {
    
    /** アイテムの値 */
    private String itemValue = "";
    
    /** アイテムのキー */
    private String key = "";

    /**
     * コンストラクタ
     *
     * @param itemValue アイテムの値
     * @param key       アイテムのキー
     */
    public MindmapStyleTemplateItem(String itemValue, String key) {
        // The superclass receives three empty strings; the key and value live only in this class.
        super("", "", "");
        this.itemValue = itemValue;
        this.key = key;
    }
    
    public static MindmapStyleTemplateItem createItem(MindMapProperty prop, String prefix, String key) {
        String value = prop.getDefaultString(prefix + "." + key);
        return new MindmapStyleTemplateItem(value, key);
    }

    /* (non-JavaDoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Sets the value on the superclass clone again; the key is not reassigned here.
        MindmapStyleTemplateItem item = (MindmapStyleTemplateItem) super.clone();
        item.itemValue = itemValue;
        return item;
    }

    public void setInitialValue(String initialString) {
        itemValue = initialString;
    }
    
    /**
     * アイテムの値を返す。
     *
     * @return アイテムの値
     */
    public String getItemValue() {
        return itemValue;
    }
    
    /**
     * アイテムのキーを返す。
     *
     * @return アイテムのキー
     */
    public String getKey() {
        return key;
    }
}
