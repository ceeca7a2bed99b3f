/*
 * Abstract Swing panel whose subclasses supply initialization, refresh, item count, and
 * index-based selection and clearing of items.
 */
package unnamed;

import javax.swing.JPanel;

public abstract class TabPanelBase extends JPanel {
    public abstract void initialize();

    public abstract int getCount();

    public abstract void refresh();

    public abstract void setItemSelected(int index, boolean selected);

    public abstract int getSelectedIndex();

    public abstract void clearItems();
}
