package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * JMenuItem の wrapper です。
 * 
 * 
 */
public class MenuItemWrapper extends AbstractButtonWrapper implements ActionMenuItem, ItemGroupNode {

    /**
     * インスタンスを生成します。
     * 
     * @param menuItem
     *            JMenuItemのインスタンス
     */
    public MenuItemWrapper(JMenuItem menuItem) {
        // Every method casts the wrapped component, so it must be a JMenuItem. Separator and child
        // methods further require a JMenu.
        super(menuItem);
    }

    /**
     * コマンド文字列を取得します。
     */
    public String getText() {
        // Text here means the action command, not the label shown in the menu.
        return ((JMenuItem) component).getActionCommand();
    }

    /**
     * コマンド文字列を設定します。
     */
    public void setText(String text) {
        ((JMenuItem) component).setActionCommand(text);
    }

    /** {@inheritDoc} */
    public void addActionListener(ActionListener l) {
        ((JMenuItem) component).addActionListener(l);
    }

    /** {@inheritDoc} */
    public ActionListener[] getActionListeners() {
        // Returns the array Swing reports for the wrapped item.
        return ((JMenuItem) component).getActionListeners();
    }

    /** {@inheritDoc} */
    public void removeActionListener(ActionListener l) {
        ((JMenuItem) component).removeActionListener(l);
    }

    /**
     * {@inheritDoc}
     */
    public void removeItemAt(int index) {
        ((JMenuItem) component).remove(index);
    }

    /**
     * {@inheritDoc}
     */
    public void addItem(ActionMenuItem item) {
        ((JMenuItem) component).add(((MenuItemWrapper) item).getComponent());
    }

    /**
     * ニーモニックを設定します。
     * 
     * @param mnemonic
     *            ニーモニック
     */
    public void setMnemonic(char mnemonic) {
        ((JMenuItem) component).setMnemonic(mnemonic);
    }

    /**
     * セパレータ追加
     */
    public void addSeparator() {
        ((JMenu) component).addSeparator();
    }

    /**
     * @return 子メニュー項目の配列
     */
    public ItemHolder[] getChildren() {
        // This casts to JMenu, so calling it on a wrapper of a plain JMenuItem throws
        // ClassCastException.
        int len = ((JMenu) component).getItemCount();
        ItemHolder[] children = new ItemHolder[len];
        for (int i = 0; i < len; i++) {
            // JMenu.getItem gives null for a non-item entry such as a separator, and that null is
            // wrapped as it is.
            JMenuItem item = ((JMenu) component).getItem(i);
            // New wrappers are made on each call, so the same child is not the same wrapper object
            // across calls.
            children[i] = new MenuItemWrapper(item);
        }
        return children;
    }

    /**
     * @return 子メニュー項目の数。 The wrapped component must be a JMenu.
     */
    public int getCount() {
        return ((JMenu) component).getItemCount();
    }

    /**
     * @return 指定位置の子メニュー項目の新しい wrapper。 null for a separator.
     */
    public ActionMenuItem getItem(int index) {
        JMenuItem item = ((JMenu) component).getItem(index);
        if (item == null) {
            return null;
        }
        return new MenuItemWrapper(item);
    }

    /**
     * {@inheritDoc}
     */
    public void removeItem(int index) {
        removeItemAt(index);
    }

    /**
     * Starts a new section of the group: adds a separator, as the menu updaters do before the
     * items they append.
     */
    public void clear() {
        addSeparator();
    }

    /**
     * サブメニューの表示を切り替えます。
     */
    public void setExpanded(boolean expanded) {
        ((JMenu) component).setPopupMenuVisible(expanded);
    }

    /**
     * 境界を設定します。
     */
    public void setBounds(int x, int y, int width, int height) {
        // Passes straight to the component, with no adjustment for menu layout.
        component.setBounds(x, y, width, height);
    }
}
