package unnamed;

/**
 * メニューのテンプレートアイテムです。<br>
 *
 */
public interface MenuTemplateItem extends ActionTextInput, ItemHolder {
    
    /**
     * インデックスを設定します。<br>
     * 
     * @param index インデックス。
     */
    void setIndex(int index);
    
    /**
     * {@link MenuTemplateItem}を追加します。<br>
     * 
     * @param source {@link MenuTemplateItem}。
     */
    void add(MenuTemplateItem source);
    
    /**
     * ショートカットキーを設定します。<br>
     * 
     * @param ch ショートカットキー文字。
     */
    void setMnemonic(char ch);
    
    /**
     * テンプレートをリセットします。<br>
     * 
     *
     */
    void reset();
}
