package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectViewMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * モデル要素を表示するツリー。<br>
 * The tree listens to its own model (callers register it with addTreeModelListener) so that nodes
 * inserted by model changes are shown according to the expansion mode, and a rebuilt model is
 * opened to the expansion level again.
 */
public class ModelTreeView extends JTree implements TreeModelListener {

    /**
     * Expansion mode bit: the parent of inserted nodes is expanded.
     */
    private static final int EXPAND_PARENT = 1;

    /**
     * Expansion mode bit: a single inserted node is selected, and opened for editing when edit on
     * insert is set.
     */
    private static final int SELECT_INSERTED = 2;

    /**
     * How inserted nodes are shown, as EXPAND_PARENT and SELECT_INSERTED bits. 0 leaves the tree
     * as it is.
     */
    private int expansionMode = 0;

    /**
     * Depth to which the tree is opened when its model is set or rebuilt; the root has depth 0.
     */
    private int expansionLevel = 0;

    /**
     * When true, a single node selected on insertion is opened for editing.
     */
    private boolean editOnInsert = false;

    /**
     * Display mode of the view.
     */
    private int displayMode = 0;

    /**
     * When true, ER elements are shown with their physical names.
     */
    private boolean trackingEnabled = false;

    /**
     * Label modes of the nodes (view.tree.show_name and view.tree.show_id): the name, "ID:name"
     * or the ID. The ID is the element's alias, shown for use cases and plain classifiers.
     */
    private static final int NAME_LABEL = 0;
    private static final int NAME_ID_LABEL = 1;
    private static final int ID_LABEL = 2;

    private int labelMode = NAME_LABEL;

    /**
     * コンストラクタ。モデルは後から setModel で設定する。
     */
    public ModelTreeView() {
        super((TreeModel) null);
        // The labels start as the preferences say; an unset show-name key means names are shown.
        ViewPreferences preferences = AppContext.viewPreferences;
        if (preferences != null && preferences.getBooleanWithDefault("view.tree.show_id")) {
            labelMode = preferences.getStringWithDefault("view.tree.show_name") == null
                    || preferences.getBooleanWithDefault("view.tree.show_name")
                    ? NAME_ID_LABEL : ID_LABEL;
        }
    }

    public int getExpansionMode() {
        return expansionMode;
    }

    public void setExpansionMode(int mode) {
        this.expansionMode = mode;
    }

    /**
     * Opens the tree to the given depth now, and again whenever the model is rebuilt.
     */
    public void setExpansionLevel(int level) {
        this.expansionLevel = level;
        expandToLevel();
    }

    public void setEditOnInsert(boolean editOnInsert) {
        this.editOnInsert = editOnInsert;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        repaint();
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * The cell renderer reads this flag, so the tree is repainted with the new names.
     */
    public void setTrackingEnabled(boolean enabled) {
        this.trackingEnabled = enabled;
        repaint();
    }

    /**
     * ツリーを破棄する。モデルからの通知を外し、選択とモデルを解放する。
     */
    public void dispose() {
        TreeModel model = getModel();
        if (model != null) {
            model.removeTreeModelListener(this);
        }
        clearSelection();
        setModel(null);
    }

    /**
     * The project view's listener (ProjectTreePanel) consumes presses, so it is added again after
     * the new UI's mouse handler: the handler sees each press first, as when the tree is built.
     */
    public void updateUI() {
        super.updateUI();
        for (MouseListener listener : getMouseListeners()) {
            if (listener instanceof ProjectTreePanel) {
                removeMouseListener(listener);
                addMouseListener(listener);
            }
        }
    }

    /**
     * Expands every row whose depth is below the expansion level. Rows appear as their parents
     * open, so the row count is read on every pass.
     */
    private void expandToLevel() {
        if (getModel() == null || getModel().getRoot() == null) {
            return;
        }
        for (int row = 0; row < getRowCount(); row++) {
            TreePath path = getPathForRow(row);
            // getPathCount is 1 for the root, so the depth is one less.
            if (path != null && path.getPathCount() - 1 < expansionLevel) {
                expandRow(row);
            }
        }
    }

    public void treeNodesChanged(TreeModelEvent e) {
        // 表示の更新は JTree 自身が行う
    }

    /**
     * Inserted nodes are shown according to the expansion mode. Callers register the tree with
     * the model before setting it, so the tree itself has taken in the insertion by now.
     */
    public void treeNodesInserted(TreeModelEvent e) {
        TreePath parentPath = e.getTreePath();
        Object[] children = e.getChildren();
        if (parentPath == null) {
            return;
        }
        if ((expansionMode & EXPAND_PARENT) != 0) {
            expandPath(parentPath);
        }
        if ((expansionMode & SELECT_INSERTED) == 0 || children == null || children.length != 1) {
            return;
        }
        TreePath path = parentPath.pathByAddingChild(children[0]);
        setSelectionPath(path);
        scrollPathToVisible(path);
        if (editOnInsert) {
            // JTree starts editing only when it is editable.
            setEditable(true);
            startEditingAtPath(path);
        }
    }

    /**
     * An edit of a removed node is cancelled, so the editor does not stay on a node that is gone.
     */
    public void treeNodesRemoved(TreeModelEvent e) {
        TreePath editing = getEditingPath();
        Object[] children = e.getChildren();
        if (!isEditing() || editing == null || children == null) {
            return;
        }
        // The edited node is gone when it or one of its ancestors was removed.
        Object[] nodes = editing.getPath();
        for (int i = 0; i < nodes.length; i++) {
            for (int j = 0; j < children.length; j++) {
                if (nodes[i] == children[j]) {
                    cancelEditing();
                    return;
                }
            }
        }
    }

    /**
     * A rebuilt tree is opened to the expansion level again.
     */
    public void treeStructureChanged(TreeModelEvent e) {
        expandToLevel();
    }

    public int getNameLabelMode() {
        return NAME_LABEL;
    }

    public int getNameIdLabelMode() {
        return NAME_ID_LABEL;
    }

    public int getIdLabelMode() {
        return ID_LABEL;
    }

    public void setLabelMode(int mode) {
        this.labelMode = mode;
    }

    /**
     * Every node is reported changed, so the tree measures the new labels.
     */
    public void updateTree() {
        TreeModel model = getModel();
        if (!(model instanceof DefaultTreeModel) || !(model.getRoot() instanceof DefaultMutableTreeNode)) {
            return;
        }
        Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            ((DefaultTreeModel) model).nodeChanged((DefaultMutableTreeNode) nodes.nextElement());
        }
    }

    public void repaintTree() {
        repaint();
    }

    /**
     * A node of a use case or a plain classifier with an alias shows "alias:name" or the alias,
     * as the label mode says; every other node shows its name.
     */
    public String convertValueToText(Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        String text = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        if (labelMode == NAME_LABEL || !(value instanceof DefaultMutableTreeNode)) {
            return text;
        }
        Object ref = ((DefaultMutableTreeNode) value).getUserObject();
        if (!(ref instanceof PresentationRef)) {
            return text;
        }
        UElement element = ((PresentationRef) ref).getElement();
        if (!(element instanceof UModelElement) || !ProjectViewMode.isNameEditable((UModelElement) element)) {
            return text;
        }
        UTaggedValue alias = SimpleModelElement.getTaggedValue((UModelElement) element, "alias");
        String id = alias == null ? "" : alias.getValue().getBody();
        if (id.equals("")) {
            return text;
        }
        return labelMode == ID_LABEL ? id : id + ":" + text;
    }
}
