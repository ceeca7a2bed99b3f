package unnamed;

import java.util.List;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Contract for a view whose items can be set, looked up, selected by index, and expanded or
 * collapsed as a whole.
 */
public interface SelectableView extends UseCaseContext {

    public TreeCellEditor getCellEditor();

    public Object[] getItems();

    public boolean isExpanded();

    public void setExpanded(boolean n);

    public void collapseAll();

    public void expandAll();

    public TreeCellRenderer getCellRenderer();

    public int indexOfRange(int i, int l);

    public int getSelectedIndex();

    public void selectIndex(int indexOf);

    public void setItems(List t);

    public Object getValueAt(int i, int i1);

    public void setValue(Object item);

    public Object getValue();

    public Object findItem(Object o);

    public Object getItemAt(Object diagramObject);

    void refresh();
}
