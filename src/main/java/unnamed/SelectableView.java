package unnamed;

import java.util.List;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Contract for a tree view as the project view modes use it: its selected paths, editing state,
 * cell editor and renderer, rows by location, and the element and presentation of a node.
 */
public interface SelectableView extends UseCaseContext {

    public TreeCellEditor getCellEditor();

    public Object[] getSelectedPaths();

    public boolean isEditing();

    public void setTreeEditable(boolean editable);

    public void clearSelection();

    public void repaint();

    public TreeCellRenderer getCellRenderer();

    public int getClosestRowForLocation(int x, int y);

    public int getRowCount2();

    public void scrollToRow(int index);

    public void setSelectedPaths(List selectedPaths);

    public Object getPathForLocation(int x, int y);

    public void addSelectionPath(Object path);

    public Object getSelectionPath();

    public Object getNodeLabel(Object path);

    public Object getNodePresentation(Object path);

    void refresh();
}
