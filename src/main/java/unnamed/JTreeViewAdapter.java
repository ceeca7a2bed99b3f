/*
 * Presents a JTree as a SelectableView by casting the inherited component field to JTree and
 * forwarding selection, editing, row and rendering calls to it. Paths cross the interface as
 * Object and are cast back to TreePath.
 */
package unnamed;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class JTreeViewAdapter extends ComponentView implements SelectableView{	
	
    public JTreeViewAdapter(JTree tree){
        super(tree);
    }    
    
	public TreeCellEditor getCellEditor(){
        return ((JTree)component).getCellEditor();
    }
    
    
    public Object[] getSelectedPaths(){
        return ((JTree)component).getSelectionPaths();
    }    
    
    
    /**
     * A null list leaves the selection as it is. Otherwise every element must be a TreePath, and
     * the whole selection is replaced in one call.
     */
    public void setSelectedPaths(List selectedPaths) {
        if (selectedPaths == null){
        	return;
        }
        
        TreePath[] paths = new TreePath[selectedPaths.size()];
        for (int i = 0; i < selectedPaths.size(); i++) {
            paths[i] = (TreePath)selectedPaths.get(i);
        }
        ((JTree)component).setSelectionPaths(paths);
        
    }    
    
    public boolean isEditing(){
        return ((JTree)component).isEditing();
    }
	
	
	public void setTreeEditable(boolean editable){
        ((JTree)component).setEditable(editable);
    }	
	
    public void repaint() {
        component.repaint();
    }

	/**
	 * Returns null when no node lies under the point, as JTree does.
	 */
	public Object getPathForLocation(int x, int y){
        return ((JTree)component).getPathForLocation(x,y);
    }
	
	
	public void clearSelection(){
        ((JTree)component).clearSelection();
    }
	
	public void addSelectionPath(Object path){
        ((JTree)component).addSelectionPath((TreePath)path);
    }
	
	
	 public TreeCellRenderer getCellRenderer(){
        return ((JTree)component).getCellRenderer();
    }

	 
	 public Object getSelectionPath() {
	    return ((JTree)component).getSelectionPath();
	 }
	 

	public int getClosestRowForLocation(int x, int y) {
        return ((JTree)component).getClosestRowForLocation(x,y);
	}
    

    public int getRowCount2() {
        return  ((JTree)component).getRowCount();
	}        
	
    public void scrollToRow(int index) {
    	((JTree)component).scrollRowToVisible(index);
    }   
	
    /**
     * The last path component must be a DefaultMutableTreeNode. A String user object is returned
     * itself, and any other user object is treated as a PresentationRef whose element is returned.
     */
    public Object getNodeLabel(Object pathObj) {
        TreePath path = (TreePath)pathObj;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (node.getUserObject() instanceof String) {
            return node.getUserObject();
        }
        return ((PresentationRef)node.getUserObject()).getElement();
	}

    /**
     * Follows getNodeLabel but returns null for String nodes, since they carry no presentation.
     */
    public Object getNodePresentation(Object pathObj) {
	    TreePath path = (TreePath)pathObj;
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	    if (node.getUserObject() instanceof String) {
            return null;
        }
        return ((PresentationRef)node.getUserObject()).getPresentation();
	}    
    
    public void updateUI() {
        ((JTree)component).updateUI();
    }       
}
