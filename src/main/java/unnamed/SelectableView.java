package unnamed;

import java.util.List;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Contract for a tree view as the project view modes use it: its selected paths, editing state,
 * cell editor and renderer, rows by location, and the element and presentation of a node.
 */
public interface SelectableView extends UseCaseContext {

    public TreeCellEditor getCellEditor2();

    public Object[] getSelectedPaths();

    public boolean isEditing2();

    public void setEditable2(boolean editable);

    public void clearSelection2();

    public void repaint();

    public TreeCellRenderer getCellRenderer2();

    public int getClosestRowForLocation2(int x, int y);

    public int getRowCount2();

    public void scrollToRow(int index);

    public void setSelectedPaths(List selectedPaths);

    public Object getPathForLocation2(int x, int y);

    public void addSelectionPath2(Object path);

    public Object getSelectionPath2();

    public Object getNodeLabel(Object path);

    public Object getNodePresentation(Object path);

    void refresh();
}
