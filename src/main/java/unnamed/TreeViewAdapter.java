/*
 * Most methods cast the wrapped component to ModelView and pass the call to its tree, handing
 * paths back as plain objects. Selection methods convert between lists and path arrays. Node
 * lookups unwrap the user object of a path's last node. A few table-style methods return fixed
 * values.
 */
package unnamed;

import java.util.List;

import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Wraps a tree table behind the tree view interface; the tree methods act on the tree that draws
 * its tree column.
 */
public class TreeViewAdapter
      extends ComponentView
      implements TreeViewInterface, SelectableView {

   public TreeViewAdapter(ModelView jTable) {
      // Stored as the base view's component, and each tree call casts it back to ModelView.
      super(jTable);
   }

   public TreeCellEditor getCellEditor() {
      return ((ModelView)component).getTree().getCellEditor();
   }

   public Object[] getSelectedPaths() {
      // Null when nothing is selected, as JTree returns it.
      return ((ModelView)component).getTree().getSelectionPaths();
   }

   public void setSelectedPaths(List list) {
      // A null list leaves the selection unchanged; an empty list gives an empty array, which
      // clears it.
      if (list == null) return;
      TreePath[] paths = new TreePath[list.size()];
      for (int i = 0; i < list.size(); i++) {
         // Each element must be a TreePath, or the cast throws.
         paths[i] = (TreePath)list.get(i);
      }
      ((ModelView)component).getTree().setSelectionPaths(paths);
   }

   public boolean isEditing() {
      return ((ModelView)component).getTree().isEditing();
   }

   public void setTreeEditable(boolean editable) {
      ((ModelView)component).getTree().setEditable(editable);
   }

   public Object getPathForLocation(int rowIndex, int columnIndex) {
      // The tree reads the two arguments as x and y pixel coordinates and returns null when no row
      // lies there.
      return ((ModelView)component).getTree().getPathForLocation(rowIndex, columnIndex);
   }

   public void clearSelection() {
      ((ModelView)component).getTree().clearSelection();
   }

   public void repaint() {
      component.repaint();
   }

   public void addSelectionPath(Object selectionPath) {
      ((ModelView)component).getTree().addSelectionPath((TreePath)selectionPath);
   }

   public TreeCellRenderer getCellRenderer() {
      return ((ModelView)component).getTree().getCellRenderer();
   }

   public Object getSelectionPath() {
      return ((ModelView)component).getTree().getSelectionPath();
   }

   public int getClosestRowForLocation(int rowNumber, int pixelPosition) {
      // The arguments are passed on as x and y, and the tree gives the nearest row, or -1 when no
      // rows are viewable.
      return ((ModelView)component).getTree().getClosestRowForLocation(
            rowNumber,
            pixelPosition);
   }

   public int getRowCount() {
      // Counts only the rows on display, so children of collapsed nodes are left out.
      return ((ModelView)component).getTree().getRowCount();
   }

   public int getRowCount2() {
      return getRowCount();
   }

   public void scrollToRow(int row) {
      ((ModelView)component).getTree().scrollRowToVisible(row);
   }

   public Object getNodeLabel(Object object) {
      Object value = object;
      // The path's last node must be a DefaultMutableTreeNode. A String user object is returned as
      // is, and any other user object is read as a PresentationRef and yields its element.
      DefaultMutableTreeNode Node =
            (DefaultMutableTreeNode)((TreePath)value).getLastPathComponent();
      if (Node.getUserObject() instanceof String) {
         return Node.getUserObject();
      }
      else {
         return ((PresentationRef)Node.getUserObject()).getElement();
      }
   }

   public Object getNodePresentation(Object object) {
      Object value = object;
      DefaultMutableTreeNode Node =
            (DefaultMutableTreeNode)((TreePath)value).getLastPathComponent();
      // String nodes carry no presentation, so they give null; other nodes give their
      // PresentationRef's presentation.
      if (Node.getUserObject() instanceof String) {
         return null;
      }
      else {
         return ((PresentationRef)Node.getUserObject()).getPresentation();
      }
   }

   /**
    * A tree shows its nodes in one column.
    */
   public int getColumnCount() {
      return 1;
   }

   public Object getValueAt(int row, int column) {
      return null;
   }

   /**
    * Unlike the other methods, this acts on the table, not its tree.
    */
   public void refreshUI() {
      ((JTable)component).updateUI();
   }

   public int getExtraWidth() {
      return 0;
   }

   public int getExtraHeight() {
      return 0;
   }
}
