/*
 * Adapts a Swing MenuElement to ItemHolder so a menu tree can be walked level by level;
 * getChildren wraps each sub-element in a new wrapper on every call and caches nothing.
 */
package unnamed;

import javax.swing.MenuElement;

public class MenuElementWrapper implements ItemHolder {
    private MenuElement menuElement;

    public MenuElementWrapper(MenuElement element) {
        menuElement = element;
    }

    public MenuElement getMenuElement() {
        return menuElement;
    }

    public ItemHolder[] getChildren() {
        MenuElement[] subelements = menuElement.getSubElements();
        ItemHolder[] items = new ItemHolder[subelements.length];

        for (int i = 0; i < subelements.length; i++) {
            items[i] = new MenuElementWrapper(subelements[i]);
        }
        return items;
    }
}
