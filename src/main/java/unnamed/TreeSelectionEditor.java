/*
 * Manages a model tree shown inside a table view. bind sets up its renderer, editor, background
 * and multiple selection, and toObjectArray reads the user objects of the selected nodes. refresh
 * starts editing the selected node, and unbind detaches the tree table model from the owner's
 * document and releases the view. The view and owner fields used throughout are inherited, so
 * these methods depend on them being set, and view is null after unbind.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.AliasTreeTableModel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * モデルツリーで複数選択を扱うエディタ。
 */
public class TreeSelectionEditor extends TreeSelectionItems implements BindableView {

    /**
     * ツリービューのEditorの初期化。
     */
    public void bind(ProjectNodeMarker viewer) {
        // The viewer must be a TableViewer whose table is a ModelView; any other type fails on
        // these casts.
        TableViewer tableViewer = (TableViewer) viewer;
        ModelView modelView = (ModelView) (JTable) tableViewer.getTable();
        // ツリー初期化
        JTree modelTree = modelView.getTree();

        modelTree.setShowsRootHandles(true);

        // The editor receives the tree and the renderer that draws its cells.
        ModelTreeCellRenderer renderer = new ModelTreeCellRenderer();
        IconTreeCellEditor editor = new IconTreeCellEditor(modelTree, renderer);

        // The tree and its unselected cells take the color of the default paint, which must be a
        // ColorPaint.
        modelTree.setBackground(((ColorPaint) ElementLabelBase.getDefaultPaint()).getColor());

        renderer.setBackgroundNonSelectionColor(((ColorPaint) ElementLabelBase.getDefaultPaint()).getColor());

        modelTree.setCellRenderer(renderer);
        modelTree.setCellEditor(editor);

        final TreeSelectionModel selectionModel = modelTree.getSelectionModel();
        // Allows several separate nodes to be selected at once, which toObjectArray then reads.
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * 選択されているノードのユーザオブジェクトを返す。
     * 
     * @return java.lang.Object[]
     */
    public Object[] toObjectArray() {
        // ツリービューからDefaultMutableTreeNodeを取得

        if (this.view instanceof ModelView) {
            List list = new ArrayList();
            ModelTreeView tree = ((ModelView) this.view).getTree();
            TreePath[] paths = tree.getSelectionPaths();

            // No selection returns null rather than an empty array; null is also returned when
            // view is not a ModelView.
            if (paths == null) {
                return null;
            }

            // User objects are returned in the order of the selection paths, and each last path
            // component must be a DefaultMutableTreeNode.
            for (int i = 0; i < paths.length; i++) {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                list.add(node.getUserObject());
            }
            return list.toArray();
        }

        return null;
    }

    /**
     * focusLost.
     * 
     * @param event
     *            event
     */
    public void focusLost(FocusEvent event) {
        ((AliasView) this.owner).handleFocusLost(event);
    }

    public void unbind() {

        AliasView tableEditor = (AliasView) this.owner;
        ModelView modelView = (ModelView) this.view;
        ModelTreeView modelTree = modelView.getTree();

        // テーブルモデル解除
        AliasTreeTableModel implicitTableModel = tableEditor.getTreeModel();
        // The table model is removed from the owner document's store and documentName listeners
        // and from the view before it is cleared and dropped from the owner.
        tableEditor.getDocument().removeStoreListener(implicitTableModel);
        tableEditor.getDocument().removePropertyChangeListener("documentName", implicitTableModel);
        implicitTableModel.removeTreeModelListener(modelView);
        implicitTableModel.clear();
        tableEditor.setTreeModel((AliasTreeTableModel) null);

        // The cell editor must be the IconTreeCellEditor installed by bind.
        IconTreeCellEditor editor = (IconTreeCellEditor) modelTree.getCellEditor();
        editor.releaseListener();
        modelView.releaseView();
        modelView.removeAll();
        modelView.removeNotify();

        modelTree.dispose();
        modelTree.removeAll();
        modelTree.removeNotify();
        detach();
        // From here on getComponent returns null.
        this.view = null;
    }

    /**
     * モデルビューを返す。
     * 
     * @return モデルビュー
     */
    public Component getComponent() {
        return this.view;
    }

    public void refresh() {

        ModelView modelView = (ModelView) this.view;

        // ModelTreeView
        ModelTreeView modelTree = modelView.getTree();
        
        TreeCellRenderer renderer = modelTree.getCellRenderer();
        if (renderer instanceof ModelTreeCellRenderer) {
            final ModelTreeCellRenderer modelTreeRenderer = (ModelTreeCellRenderer) renderer;
            // Icons are turned off on every refresh while the renderer is a ModelTreeCellRenderer,
            // even when no edit starts.
            modelTreeRenderer.setShowIcon(false);
        }

        TreePath path = modelTree.getSelectionPath();
        if (path == null) {
            return;
        }
        Object lastItem = path.getLastPathComponent();
        if (!(lastItem instanceof DefaultMutableTreeNode)) {
            return;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

        // The root cannot be edited, so selecting it reports an impossible action instead.
        if (node.isRoot()) {
            ErrorReporter.reportImpossibleAction();
            return;
        }
        // Editing starts in column 0 of the row that shows the selected path.
        modelView.editCellAt(modelTree.getRowForPath(path), 0);
    }
}
