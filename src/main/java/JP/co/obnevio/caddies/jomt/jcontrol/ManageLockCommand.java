/*
 * Opens the project lock dialog for the current project and, if the user confirms it, runs a lock
 * update. The command needs a logged-in user and an open project that has a document; otherwise it
 * stops early. When the active view is not a tree view panel, the dialog is given the root
 * ProjectModel entry. When it is a tree view panel, the dialog gets the package selected in the
 * tree, or null if no package is selected. The inherited progress dialog is hidden while the lock
 * dialog is open and shown again only for the update. The finally block disposes of it on every
 * path, including the early returns.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import unnamed.AppContext;
import unnamed.DiagramViewPanel;
import unnamed.EntityStore;
import unnamed.JTreeViewAdapter;
import unnamed.ProjectLockDialog;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.FrameWrapper;
import unnamed.ProjectModelService;
import unnamed.ViewPanelBase;

public class ManageLockCommand extends ServerLongCommand {

    public void execute() {
        try{
            //ログインチェック
            if(AppContext.loginState.loginUser == null) {
                // Hides the inherited progress dialog before the info message is shown; the
                // finally block still disposes of it.
                super.setDialogVisible(false);

                MessageView.showInfo("app", "no_login.message");
                return;
            }
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }

            EntityStore document = project.doc;
            if (document == null) {
                return;
            }

            UPackage pack = null;
            DiagramViewPanel lockParent = AppContext.sessionManager.getDiagramWindow();
            // A tree view panel leaves pack null here, so the dialog gets null unless the first
            // selected tree node holds a package.
            if(!(lockParent.getActiveView() instanceof ViewPanelBase)){
                pack = (UModel)document.getRoot().getEntry("ProjectModel");
            }
            //選択されたtreeNodeからパッケージを検索
            ViewPanelBase viewPanel = (lockParent.getActiveView() instanceof ViewPanelBase)
                ? (ViewPanelBase)lockParent.getActiveView() : null;
            if(viewPanel != null){
                // Only the first selected path is examined, and any other selected nodes are
                // ignored. The view model is cast to JTreeViewAdapter and its component to JTree;
                // a failed cast reaches the Throwable handler below.
                TreePath[] selectedPaths = ((JTree)((JTreeViewAdapter)viewPanel.getViewModel()).getComponent())
                .getSelectionPaths();
                if(selectedPaths != null && selectedPaths.length > 0){
                    Object lastPath  = selectedPaths[0].getLastPathComponent();
                    if(!(lastPath instanceof DefaultMutableTreeNode)){
                        // A selection that is not a DefaultMutableTreeNode ends the command
                        // without showing the dialog.
                        return;
                    }
                    Object userObject = ((DefaultMutableTreeNode)lastPath).getUserObject();
                    if(userObject instanceof PresentationRef){
                        UElement object = ((PresentationRef)userObject).getElement();
                        if(object instanceof UPackage){
                            pack = (UPackage)object;
                        }
                    }
                }
            }
            Dimension dialogSize = new Dimension(600, 400);
            JFrame frame = (JFrame)((FrameWrapper)
            AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            ProjectModelService service = new ProjectModelService( document );
            ProjectLockDialog dialog = new ProjectLockDialog(frame, service, pack);
            dialog.setSize(dialogSize);
            dialog.setLocationRelativeTo(frame);
            super.setDialogVisible(false);
            dialog.setVisible(true);
            // getResult is read as soon as setVisible returns. Any result other than 1 ends the
            // command without an update.
            if( dialog.getResult() != 1){
                //キャンセルされた場合は処理を抜ける
                return;
            }
            // Shows the progress dialog again for the lock update, which runs as an
            // UpdataLockCommand through executeCommand.
            super.setDialogVisible(true);
            startUpdateLock();
        }catch(Throwable t){
            // Every Throwable, including ClassCastException from the casts above, is reported here
            // after the progress dialog is hidden and is not rethrown.
            super.setDialogVisible(false);
            MessageView.reportException(t);
        }finally{
            super.disposeDialog();
        }
    }

    /**
     * ロックの更新を開始します。
     */
    private void startUpdateLock() {
        executeCommand(new UpdataLockCommand());
    }
}
