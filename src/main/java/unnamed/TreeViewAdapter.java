package unnamed;

import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Wraps a Swing component behind the tree view interface; every tree method casts the held
 * component to JTree, so it must be a JTree at run time.
 */
public class TreeViewAdapter
      extends ComponentView
      implements TreeViewInterface, SelectableView {

   public TreeViewAdapter(JTable jTable) {
      super(jTable);
   }

   public TreeCellEditor getCellEditor() {
      return ((JTree)component).getCellEditor();
   }

   public Object[] getSelectedPaths() {
      return ((JTree)component).getSelectionPaths();
   }

   /**
    * A null list leaves the selection unchanged; every element must be a TreePath or the cast
    * throws ClassCastException.
    */
   public void setSelectedPaths(List list) {
      if (list == null) return;
      TreePath[] paths = new TreePath[list.size()];
      for (int i = 0; i < list.size(); i++) {
         paths[i] = (TreePath)list.get(i);
      }
      ((JTree)component).setSelectionPaths(paths);
   }

   public boolean isEditing() {
      return ((JTree)component).isEditing();
   }

   public void setTreeEditable(boolean editable) {
      ((JTree)component).setEditable(editable);
   }

   /**
    * The arguments go straight to getPathForLocation as x and y pixel coordinates, despite the row
    * and column names.
    */
   public Object getPathForLocation(int rowIndex, int columnIndex) {
      return ((JTree)component).getPathForLocation(rowIndex, columnIndex);
   }

   public void clearSelection() {
      ((JTree)component).clearSelection();
   }

   public void repaint() {
      component.repaint();
   }

   public void addSelectionPath(Object selectionPath) {
      ((JTree)component).addSelectionPath((TreePath)selectionPath);
   }

   public TreeCellRenderer getCellRenderer() {
      return ((JTree)component).getCellRenderer();
   }

   public Object getSelectionPath() {
      return ((JTree)component).getSelectionPath();
   }

   /**
    * Forwards to getClosestRowForLocation, which takes x and y pixel coordinates.
    */
   public int getClosestRowForLocation(int rowNumber, int pixelPosition) {
      return ((JTree)component).getClosestRowForLocation(
            rowNumber,
            pixelPosition);
   }

   public int getRowCount() {
      return ((JTree)component).getRowCount();
   }

   public int getRowCount2() {
      return getRowCount();
   }

   public void scrollToRow(int row) {
      ((JTree)component).scrollRowToVisible(row);
   }

   /**
    * The path's last node holds either a plain String, returned as is, or a PresentationRef, whose
    * model is returned.
    */
   public Object getNodeLabel(Object object) {
      Object value = object;
      DefaultMutableTreeNode Node =
            (DefaultMutableTreeNode)((TreePath)value).getLastPathComponent();
      if (Node.getUserObject() instanceof String) {
         return Node.getUserObject();
      }
      else {
         return ((PresentationRef)Node.getUserObject()).getElement();
      }
   }

   /**
    * String nodes have no presentation, so null is returned for them.
    */
   public Object getNodePresentation(Object object) {
      Object value = object;
      DefaultMutableTreeNode Node =
            (DefaultMutableTreeNode)((TreePath)value).getLastPathComponent();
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
    * Unlike the other methods, this casts the component to JTable, not JTree.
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
