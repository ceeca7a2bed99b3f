/*
 * Abstract base for binding a property change to an action. initialize stores the pattern of
 * source, property name, old value and new value that accepts checks events against, and
 * subclasses implement update. useBooleanValue is private and only ever false, so accepts always
 * takes the value-matching path. The finder methods search ItemList groups and ItemHolder arrays
 * by label text.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public abstract class PropertyActionBinding {

    private Object component;
    private String propertyName;
    private Object oldValue;
    private Object newValue;
    private boolean useBooleanValue = false;
    private boolean booleanValue;

    public PropertyActionBinding() {

    }

    /**
     * Until initialize runs, every pattern field is null, so accepts matches any event.
     */
    public void initialize(Object target, String propertyName,
                           Object oldValue, Object newValue,
                           Action action) {

        this.component = target;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public abstract void update();

    public boolean accepts(PropertyChangeEvent e) {
        if (useBooleanValue) {
            return matchesBoolean(e);
        } else {
            return matchesValues(e);
        }
    }

    private boolean matchesValues(PropertyChangeEvent e) {
        // A non-null old or new value is compared with equals, so a null value in the event does
        // not match.
        if ((propertyName != null && !e.getPropertyName().equals(propertyName))
            || (component != null && !e.getSource().equals(component))
            || (oldValue != null && !oldValue.equals(e.getOldValue()))
            || (newValue != null && !newValue.equals(e.getNewValue()))) {
            return false;
        } else {
            return true;
        }
    }

    private boolean matchesBoolean(PropertyChangeEvent e) {
        if ((propertyName != null && !e.getPropertyName().equals(propertyName))
            || !(e.getNewValue() instanceof Boolean)
            || (component != null && !e.getSource().equals(component))
            || booleanValue != ((Boolean) e.getNewValue()).booleanValue()) {
            return false;
        } else {
            return true;
        }
    }

    public ActionMenuItem findChildItem(ItemList tree, String childLabel,
                                        String itemLabel) {

        // Returns null when no group has the label; otherwise it returns the first item in that
        // group whose text matches, skipping null items.
        ItemGroupNode child = findChildByName(childLabel, tree);
        if (child == null) {
            return null;
        }

        for (int i = 0; i < child.getCount(); i++) {
            ActionMenuItem node = child.getItem(i);
            if (node != null) {
                if (node.getText().equals(itemLabel)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first group whose text equals the given label, or null.
     */
    public ItemGroupNode findChildByName(String labelText,
                                         ItemList resource) {
        ItemList tree = resource;
        for (int i = 0; i < tree.getCount(); i++) {
            if (tree.getItem(i).getText().equals(labelText)) {
                return tree.getItem(i);
            }
        }
        return null;
    }

    /**
     * 指定したアイテムのインデックスを返します. 見つからない場合は0を返します.
     */
    public int indexOfItem(ItemHolder[] resource, String itemLabel) {
        // Each element is cast to ActionMenuItem, entries with null text are skipped and the first
        // match wins. A match at index 0 gives the same result as no match.
        int retVal = 0;
        for (int i = 0; i < resource.length; i++) {
            final String name = ((ActionMenuItem) resource[i]).getText();
            if (name == null) {
                continue;
            }
            if (name.equals(itemLabel)) {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

}
