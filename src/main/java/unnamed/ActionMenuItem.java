package unnamed;

/**
 * Menu item of the application's menus: its command string, listeners and mnemonic, and, for a
 * menu, its child items.
 */
public interface ActionMenuItem extends ActionTextInput, ItemHolder {

    /**
     * 指定位置の子メニュー項目を削除します。
     * 
     * @param index 削除する項目の位置
     */
    public void removeItemAt(int index);

    /**
     * 子メニュー項目を追加します。
     * 
     * @param item 追加する項目
     */
    public void addItem(ActionMenuItem item);

    /**
     * ニーモニックを設定します。
     * 
     * @param mnemonic ニーモニック
     */
    public void setMnemonic(char mnemonic);

    /**
     * セパレータ追加
     */
    public void addSeparator();

    /**
     * 境界を設定します。
     */
    public void setBounds(int x, int y, int width, int height);
}
