/*
 * Adapts the DiagramOption calls of JTreeViewAdapter to a ModelTreeView, casting component on each
 * call and forwarding to the tree. Row and level getters return fixed numbers, while the setters
 * map onto view settings such as expansion mode, expansion level, edit-on-insert and display mode.
 * selectElement and editElement find nodes through the view's StructureTreeModel. getAutoRefresh
 * and setAutoRefresh let a caller switch off opening and selecting of inserted nodes, then restore
 * the saved mode.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import javax.swing.tree.TreePath;

/**
 * ツリーを操作する
 */
public class TreeHelper
    extends JTreeViewAdapter
    implements DiagramOption
{

    public TreeHelper(ModelTreeView view)
    {
        super(view);
    }

    public int getDefaultRowLevel()
    {
        return 1;
    }

    public int getRowOffset()
    {
        // The row offset is the view's expansion mode; setRowOffset writes the same setting.
        return ((ModelTreeView) component).getExpansionMode();
    }

    public void setRowOffset(int row)
    {
        ((ModelTreeView) component).setExpansionMode(row);
    }

    public int getRootLevel()
    {
        return 0;
    }

    public int getLeafLevel()
    {
        return 2;
    }

    public void setIndentLevel(int level)
    {
        ((ModelTreeView) component).setExpansionLevel(level);
    }

    public void expandRow(int row)
    {
        ((ModelTreeView) component).expandRow(row);
    }

    /**
     * Visibility here sets whether inserted nodes start in edit mode, not whether the tree is
     * shown.
     */
    public void setVisible(boolean visible)
    {
        ((ModelTreeView) component).setEditOnInsert(visible);
    }

    public void selectFirstRow(int row)
    {
        final TreePath path = 
            ((ModelTreeView) component).getPathForRow(row);
        ((ModelTreeView) component).setSelectionPath(path);
    }

    /**
     * モデル要素が編集中の場合はキャンセルする。
     * @param element
     */
    public void cancelEditingFor(UModelElement element)
    {
        UModelElement target = null;
        // Editing is cancelled only when the selected node's element is the very same object. If
        // the selection holds no element, target stays null, and a null element then also cancels.
        TreePath path = ((ModelTreeView) component).getSelectionPath();
        if(path != null)
        {
            Object lastNode = path.getLastPathComponent();
            if(lastNode instanceof ConflictTreeNode)
            {
                ConflictTreeNode node = 
                    (ConflictTreeNode) lastNode;
                if(node.getUserObject() instanceof PresentationRef)
                {
                    PresentationRef ref = 
                        (PresentationRef) node.getUserObject();
                    if(ref.getElement() instanceof UModelElement)
                        target = (UModelElement) ref.getElement();
                }
            }
            if(target == element)
                ((ModelTreeView) component).cancelEditing();
        }
    }

    public int getFirstRow()
    {
        return 0;
    }

    public int getSecondRow()
    {
        return 1;
    }

    public int getThirdRow()
    {
        return 2;
    }

    public void startEditing(int row)
    {
        ((ModelTreeView) component).setDisplayMode(row);
    }

    public void stopEditing()
    {
        ((ModelTreeView) component).stopEditing();
    }

    /**
     * モデルをツリーにハイライト表示する。
     * @param key
     */
    public void selectElement(Object key)
    {
		ModelTreeView view = (ModelTreeView) component;
		ConflictTreeNode node = null;
		if (key instanceof UModelElement) {
			// UModelElement keys are found by element and IMMTopicPresentation keys by
			// presentation. Any other key finds nothing and the method returns.
			node = ((StructureTreeModel) view.getModel())
					.getNode((UModelElement) key);
		} else if (key instanceof IMMTopicPresentation) {
			node = ((StructureTreeModel) view.getModel())
					.findNode((IUPresentation) key);
		}
		
		if (node == null) {
			return;
		}
		TreePath path = new TreePath(node.getPath());
		// Clearing first makes the next call a real change, so selection listeners fire even when
		// this node was already selected.
		view.setSelectionPath(null);
		view.setSelectionPath(path);
		view.scrollPathToVisible(path);
    }

    /**
     * ツリー上でモデル要素を編集状態にする。
     * @param element
     */
    public void editElement(UModelElement element)
    {
        ModelTreeView view = (ModelTreeView) component;
        ConflictTreeNode node = 
            ((StructureTreeModel) view.getModel()).getNode(element);
        if(node == null)
        {
            return;
        } else
        {
            TreePath path = new TreePath(node.getPath());
            // The tree is made editable first because JTree starts editing only on an editable
            // tree.
            view.setEditable(true);
            view.startEditingAtPath(path);
            return;
        }
    }

    private int savedRowOffset;

    /**
     * Inserted nodes are neither opened nor selected while many come at once; the current
     * expansion mode is kept for getSavedAutoRefresh.
     */
    public int getAutoRefresh()
    {
        // Call this before a bulk insert, then restore the mode with
        // setAutoRefresh(getSavedAutoRefresh()). Before any call the saved value is 0.
        savedRowOffset = getRowOffset();
        return 0;
    }

    public int getSavedAutoRefresh()
    {
        return savedRowOffset;
    }

    public void setAutoRefresh(int mode)
    {
        setRowOffset(mode);
    }
}
