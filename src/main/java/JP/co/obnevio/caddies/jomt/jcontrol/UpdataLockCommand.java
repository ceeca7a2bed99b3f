/*
 * Fetches from the server the IDs of models locked in the logged-in user's project and shows them
 * as lock icons in the model tree. execute makes the server call, splits the returned array into
 * two ID groups and hands them to the tree's cell renderer. It then queues this object on the
 * Swing event thread, where run marks the package, model and subsystem nodes as changed so they
 * redraw. The tree field is set in execute and read later in run. Server failures are turned into
 * message keys by reading the text after the first space of the fault reason; a lost session also
 * clears the login state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import unnamed.ServerSession;
import unnamed.DiagramViewPanel;
import unnamed.AppContext;
import unnamed.Log;
import unnamed.ModelTreeView;
import unnamed.ConflictTreeNode;
import unnamed.TreeHelper;
import unnamed.MessageView;
import unnamed.ModelTreeCellRenderer;

/**
 * サーバからロック中のモデルを取得するコマンド。
 */
public class UpdataLockCommand extends ServerLongCommand implements Runnable {

    /** ロック状態をアップデートするツリービュー */
    private ModelTreeView tree;

    /** 更新対象のノード */
    private List changedNodes = new ArrayList();

    /**
     * {@inheritDoc}
     */
    public void run() {

        // run is only queued after execute has found a cell renderer, which happens only once tree
        // has been assigned, so tree is non-null here.
        StructureTreeModel model = (StructureTreeModel) tree.getModel();

        // 変更したノードを収集する
        collectLockedNodes((ConflictTreeNode) model.getRoot());

        // 影響のあったノードの変更を通知する
        for (int i = 0, n = changedNodes.size(); i < n; i++) {
            // Notifies every node gathered so far, so the renderer is asked to paint each one
            // again with the new ID lists.
            model.nodeChanged((TreeNode) changedNodes.get(i));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {

        try {

            ModelTreeCellRenderer cellRenderer = null;
            // With no diagram window, tree and cellRenderer stay null; the server is still
            // queried, but nothing is displayed and run is never queued.
            DiagramViewPanel d = AppContext.sessionManager.getDiagramWindow();
            if (d != null) {
                tree =
                        (ModelTreeView) ((TreeHelper) d.getMainViewModel())
                                .getComponent();
                cellRenderer = (ModelTreeCellRenderer) tree.getCellRenderer();
            }

            // When no user is logged in, both ID lists are set to empty arrays so any lock icons
            // are cleared, and the method returns without contacting the server; the finally block
            // still runs.
            if (AppContext.loginState == null || AppContext.loginState.loginUser == null) {
                if (cellRenderer != null) {
                    cellRenderer.setOwnerPackageIds(new String[0]);
                    cellRenderer.setSubPackageIds(new String[0]);
                    // ロックアイコン更新
                    SwingUtilities.invokeLater(this);
                }
                return;
            }

            // This call is the source of the four checked exceptions handled below.
            String[] lockedModelIdArray =
                    getLockedModelIds(AppContext.loginState.loginUser.getProjectId());

            // The server array holds the two groups separated by a null: for
            // {"a","b",null,"c","d"} the owner IDs are {"a","b"} and the sub-package IDs are
            // {"d","c"}, read backwards from the end.
            String[] ownerPackageIds = toArrayBeforeNull(lockedModelIdArray);
            String[] subPackageIds = toArrayFromEnd(lockedModelIdArray);

            if (cellRenderer != null) {
                cellRenderer.setOwnerPackageIds(ownerPackageIds);
                cellRenderer.setSubPackageIds(subPackageIds);
                // ロックアイコン更新
                SwingUtilities.invokeLater(this);
            }
        } catch (NoProjectException ex) {

            // 処理なし

        } catch (DBException ex) {
            // キャンセルなし
            super.setDialogVisible(false);
            // The error code is the text after the first space, so a reason such as "X
            // OUT_OF_MEMORY" yields "OUT_OF_MEMORY". If there is a space but the code is something
            // else, no message is shown.
            String reason = ex.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                String errorMessage =
                        reason.substring(reason.indexOf(" ") + 1,
                                reason.length());
                if (errorMessage.equals("OUT_OF_MEMORY")) {
                    MessageView.showError("app",
                            "server_out_of_memory_error.message");
                }
            } else {
                MessageView.showError("app", "db_error.message");
            }

            return;
        } catch (NeedReBootException ex) {
            // キャンセルなし
            super.setDialogVisible(false);
            // Same parsing as for DBException. OUT_OF_MEMORY and NO_LICENCE each get their own
            // message, and any other code, or a reason with no space, falls back to the generic
            // reboot message.
            String reason = ex.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                String errorMessage =
                        reason.substring(reason.indexOf(" ") + 1,
                                reason.length());
                if (errorMessage.equals("OUT_OF_MEMORY")) {
                    MessageView.showError("app",
                            "server_need_reboot_out_of_memory_error.message");
                } else if (errorMessage.equals("NO_LICENCE")) {
                    // no licence no project access.
                    MessageView.showError("app",
                            "no_server_license.message");
                } else {
                    MessageView.showError("app",
                            "need_reboot.message");
                }
            } else {
                MessageView.showError("app", "need_reboot.message");
            }

            return;
        } catch (RemoteException ex) {
            // RUNTIME以外の例外
            // キャンセルなし
            super.setDialogVisible(false);
            // For a RemoteException the code is taken from getMessage instead of a fault reason,
            // using the same parsing after the first space.
            String msg = ex.getMessage();
            if (msg.indexOf(" ") != -1) {
                String errorMessage =
                        msg.substring(msg.indexOf(" ") + 1, msg.length());
                if (errorMessage.equals("NO_SESSION")) {
                    MessageView.showError("app", "cannot_connect.message");

                    // The IDs must be cleared while loginUser is still set, because it is replaced
                    // with null a few lines further down.
                    AppContext.loginState.loginUser.setProjectId(null);
                    AppContext.loginState.loginUser.setUserId(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "",
                            "", "", false);

                    AppContext.loginState.setLoginUser((ServerSession) null);
                    AppContext.loginState.loggedIn = false;
                } else {
                    MessageView.showError("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showError("app", "fail_to_connect.message");
            }

            return;
        } finally {
            // This runs on every path, including the early return without a server, so the dialog
            // is always disposed and the tree repainted; its UI, with the mouse handler ahead of
            // the project view's, is kept.
            super.disposeDialog();
            // tree is null when no diagram window was found.
            if (tree != null) {
                tree.repaint();
            }
        }
    }

    /**
     * 更新対象のノードを集める
     */
    private void collectLockedNodes(ConflictTreeNode parent) {

        // package, model, subsystem のノードのみを対象とする
        if (!changedNodes.contains(parent)
                && (parent.getLabel().equals("package") || parent.getLabel()
                        .equals("model") || parent.getLabel().equals(
                        "subsystem"))) {

            // The node is recorded before its children are visited. Only nodes labelled package,
            // model or subsystem are recorded and descended into, so a child with any other label
            // ends that branch. The contains check keeps a node from being added twice.
            changedNodes.add(parent);

            for (int i = 0, n = parent.getChildCount(); i < n; i++) {
                ConflictTreeNode node =
                        (ConflictTreeNode) parent.getChildAt(i);
                collectLockedNodes(node);
            }
        }
    }

    /**
     * 先頭から null の手前までの要素をリストに入れて返します。
     */
    private String[] toArrayBeforeNull(String[] array) {

        List result = new ArrayList();
        // Copies elements from the start and stops at the first null, so the array must contain a
        // null separating the two groups.
        for (int i = 0; array[i] != null; i++) {
            result.add(array[i]);
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * 末尾から null の手前までの要素を逆順にリストに入れて返します。
     */
    private String[] toArrayFromEnd(String[] array) {

        List result = new ArrayList();
        // Walks backwards from the last element to the separating null, so the result is in
        // reverse order.
        for (int i = array.length - 1; array[i] != null; i--) {
            result.add(array[i]);
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * サーバからロック中のモデルIDを取得する。
     */
    private String[] getLockedModelIds(String projectId) throws NoProjectException, DBException, NeedReBootException, RemoteException {
        Log.logError("[client]getAllLockedModelId()");
        // The session object of the logged-in user performs the remote lookup; its exceptions
        // reach execute unchanged.
        String[] result = AppContext.loginState.loginUser.getAllLockedModelIds(projectId);
        Log.logWarning("[client]getAllLockedModelId()");
        return result;
    }
}
