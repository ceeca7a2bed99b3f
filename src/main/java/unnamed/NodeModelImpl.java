package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The shape factory of WindowHelperFactory: attached to the context of a list or tree, it hands out
 * the selected items.
 */
public class NodeModelImpl implements ObjectListSource {

    /**
     * 接続しているコンポーネント。Null while detached.
     */
    private Component component = null;

    /**
     * @param context ComponentWrapper のコンテキスト
     */
    public void attachTo(Context context) {
        // The context must be a ComponentWrapper or the cast fails.
        component = ((ComponentWrapper) context).getComponent();
    }

    public void detach() {
        component = null;
    }

    /**
     * 選択されている項目を配列で返す。A tree gives the user objects of its selected nodes.
     *
     * @return 選択がない場合、またはリストやツリーに接続していない場合は null
     */
    public Object[] toObjectArray() {
        if (component instanceof JList) {
            Object[] values = ((JList) component).getSelectedValues();
            // An empty list selection gives null rather than an empty array, matching a tree with
            // nothing selected.
            if (values.length == 0) {
                return null;
            }
            return values;
        }
        if (component instanceof JTree) {
            TreePath[] paths = ((JTree) component).getSelectionPaths();
            // JTree gives null, not an empty array, when nothing is selected.
            if (paths == null) {
                return null;
            }
            List result = new ArrayList();
            for (int i = 0; i < paths.length; i++) {
                Object node = paths[i].getLastPathComponent();
                if (node instanceof DefaultMutableTreeNode) {
                    result.add(((DefaultMutableTreeNode) node).getUserObject());
                } else {
                    // A path end that is not a DefaultMutableTreeNode is returned as the node
                    // itself.
                    result.add(node);
                }
            }
            return result.toArray();
        }
        // Any other component, or no component after detach, gives null.
        return null;
    }
}
