/*
 * Switches the model trees between physical and logical ER display by turning tracking on or off,
 * then rebuilds the ER branch of the tree. execute validates the model type, then flips tracking
 * on the project tree and the active model view's tree inside a transaction before calling
 * refreshTree. refreshTree picks one tree and locates the ER model node among the root's children.
 * It records which paths beneath that node are expanded, reloads the node and re-expands the
 * recorded paths so the user's layout survives.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.IconLoader;
import unnamed.DiagramViewPanel;
import unnamed.AliasView;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ModelView;
import unnamed.ModelTreeView;
import unnamed.ConflictTreeNode;
import unnamed.PresentationRef;
import unnamed.MessageView;
import unnamed.ModelDocument;

/**
 * Physical Model/Logical Model ツリーの表示切り替えを行うコマンド
 * 
 */
public class ShowERElementsByModelTypeOnTreeCommand extends BaseCommand {
    /**
     * Only "Physical Model" and "Logical Model" are acted on; null or any other value makes
     * execute return at once.
     */
    private String modelType = null;

    /**
     * 型を設定します。
     * 
     * @param modelType
     *            型
     */
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * コマンドを実行します。
     * 
     * @see unnamed.BaseCommand#execute()
     */
    public void execute() {

        if (!this.isModelTypeValid()) {
            return;
        }

        // The outer catch reports anything the inner handlers do not cover, including failures
        // from refreshTree after the commit.
        try {
            ModelDocument doc = AppContext.sessionManager
                    .getCurrentProject().doc;

            try {
                ModelTreeView tree = IconLoader.getCurrentView();
                ModelView tree2 = IconLoader.getActiveModelView();
                // Returning here happens before the transaction starts, so nothing needs rolling
                // back.
                if (tree == null && tree2 == null) {
                    return;
                }

                doc.startTransaction();

                // "Physical Model" enables tracking and "Logical Model" disables it, on whichever
                // of the two trees exist.
                if ("Physical Model".equals(modelType)) { //$NON-NLS-1$
                    if (tree != null) {
                        tree.setTrackingEnabled(true);
                    }
                    if (tree2 != null) {
                        tree2.getTree().setTrackingEnabled(true);
                    }
                } else if ("Logical Model".equals(modelType)) { //$NON-NLS-1$
                    if (tree != null) {
                        tree.setTrackingEnabled(false);
                    }
                    if (tree2 != null) {
                        tree2.getTree().setTrackingEnabled(false);
                    }
                }

                doc.commitTransaction();

                // Refresh runs only after a successful commit; each handled failure rolls back and
                // skips it.
                this.refreshTree();
            } catch (UMLSemanticsException ex) {
                // This exception is rolled back without any message to the user.
                doc.rollbackTransaction();
            } catch (ERException ex) {
                MessageView.showError("er", ex.getMessage()); //$NON-NLS-1$
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Matches the exact strings, case included.
     */
    private boolean isModelTypeValid() {
        if ("Physical Model".equals(modelType) || "Logical Model".equals(modelType)) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }

    /**
     * ツリーをリフレッシュします。
     */
    private void refreshTree() {
        // Quits quietly when there is no tree, no DefaultTreeModel, no TreeNode root or no ER
        // model node.
        JTree tree = findTargetTree();
        if (tree == null || !(tree.getModel() instanceof DefaultTreeModel)) {
            return;
        }

        DefaultTreeModel treeModel = ((DefaultTreeModel) tree.getModel());
        if (!(treeModel.getRoot() instanceof TreeNode)) {
            return;
        }

        // ExpandedPathsを保存する
        ConflictTreeNode root = findERModelNode((TreeNode) treeModel.getRoot());

        if (root == null) {
            return;
        }

        // Expanded paths are collected before the reload, since reloading the node resets the
        // expansion state beneath it and this list is what restores it.
        List expandedPaths = collectExpandedPaths(tree, root);

        // treeModelをreloadする
        treeModel.reload(root);

        // ExpandedPathsを処理する
        expandPaths(tree, expandedPaths);
    }

    /**
     * ツリーを検索します。
     * 
     * @return ツリー
     */
    private JTree findTargetTree() {
        DiagramViewPanel diagMgr = AppContext.sessionManager
                .getDiagramWindow();
        // With an AliasView active, the active model view's tree is used; otherwise the
        // project view tree is used.
        if (diagMgr != null && diagMgr.getActiveView() instanceof AliasView) {
            // 詳細図場合
            ModelView panel = IconLoader.getActiveModelView();
            return panel.getTree();
        } else {
            // Project View
            return IconLoader.getCurrentView();
        }
    }

    /*
     * ER モデルのノードを取得します。
     */
    private ConflictTreeNode findERModelNode(TreeNode root) {
        // Checks only direct children of root and returns the first ConflictTreeNode whose
        // PresentationRef points at a UModel that SimpleModel.isERModel accepts; null if none.
        for (int index = 0; index < root.getChildCount(); index++) {
            Object obj = root.getChildAt(index);
            if (obj instanceof ConflictTreeNode) {
                ConflictTreeNode node = (ConflictTreeNode) obj;
                if (node.getUserObject() instanceof PresentationRef) {
                    PresentationRef ref = (PresentationRef) node
                            .getUserObject();
                    if (ref.getElement() instanceof UModel
                            && SimpleModel
                                    .isERModel((UModel) ref.getElement())) {
                        return node;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks the subtree depth first, adding a node's path before those of its descendants, so
     * expandPaths later opens parents before children. Leaf nodes are skipped since they cannot be
     * expanded, and every child must be a DefaultMutableTreeNode for the cast.
     */
    private List collectExpandedPaths(JTree tree, DefaultMutableTreeNode root) {
        List ret = new ArrayList();

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreePath rootPath = new TreePath(model.getPathToRoot(root));

        // rootが展開されていれば, expandedPathに格納する
        if (tree.isExpanded(rootPath)) {
            ret.add(rootPath);
        }

        // 再帰
        for (int index = 0; index < root.getChildCount(); index++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root
                    .getChildAt(index);
            if (!node.isLeaf()) {
                ret.addAll(collectExpandedPaths(tree, node));
            }
        }

        return ret;
    }

    /**
     * Expands in the recorded parent-first order.
     */
    private void expandPaths(JTree tree, List expandedPaths) {
        for (Iterator i = expandedPaths.iterator(); i.hasNext();) {
            TreePath path = (TreePath) i.next();
            tree.expandPath(path);
        }
    }
}
