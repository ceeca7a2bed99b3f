package unnamed;

import javax.swing.JMenuBar;

/**
 * ItemList over the menus of a menu bar. Each menu is handed out as a new wrapper.
 */
public class MenuBarAdapter extends ComponentView implements ItemList {

    public MenuBarAdapter(JMenuBar menuBar) {
        super(menuBar);
    }

    public int getCount() {
        return ((JMenuBar) component).getMenuCount();
    }

    public ItemGroupNode getItem(int index) {
        // Each call builds a new wrapper, so repeated calls with the same index never return the
        // same object.
        return (ItemGroupNode) new MenuItemWrapper(((JMenuBar) component).getMenu(index));
    }

    public void setEditable(boolean editable) {
        ((JMenuBar) component).setEnabled(editable);
    }
}
