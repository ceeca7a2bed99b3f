package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.FrameWrapper;
import unnamed.ResourceManager;
import unnamed.ServerSession;

/**
 * サーバプロジェクトのチェックインコマンド.
 * <p>
 * 開いているプロジェクトを保存し、コメントを付けてサーバに送ります。サーバはそのファイルを
 * プロジェクトとして保持し、前回から変わったモデルをプロジェクト履歴に記録します。
 * その後、サーバが持つプロジェクト（パッケージの新しいバージョン、変更の印なし）を開き直します。
 * 他のユーザがロックしているパッケージを変えた場合は拒否されます。
 * The action string may carry the comment ("CheckInWS%comment"); without one a dialog asks for
 * it.
 */
public class CheckInWSCommand extends ServerLongCommand {

    /**
     * チェックインのロジック.
     */
    public void execute() {
        try {
            // The progress dialog is hidden before any message box or comment prompt appears.
            // disposeDialog in finally runs on every path, the early returns included.
            super.setDialogVisible(false);
            if (AppContext.loginState.loginUser == null) {
                MessageView.showInfo("app", "no_login.message");
                return;
            }
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            // Null means the action string carried no comment. An empty comment is sent as it is;
            // only null opens the prompt.
            String comment = parameter;
            if (comment == null) {
                comment = askComment();
                // Cancelling the prompt stops the check-in before anything is saved or sent.
                if (comment == null) {
                    return;
                }
            }

            // プロジェクトを保存する
            SavePrjCommand save = new SavePrjCommand();
            executeCommand(save);
            // The file on disk is what gets committed, so a failed save (any result but 0) stops
            // here.
            if (save.getResultCode() != 0) {
                return;
            }
            byte[] file = Files.readAllBytes(new File(project.doc.getDocumentName()).toPath());

            // CRLF and LF both become "<BR>", so "a\r\nb" is sent as "a<BR>b"; a lone CR is kept.
            AppContext.loginState.loginUser.getClientService2().commitProject(
                    comment.replaceAll("\r?\n", "<BR>"), file);
            // サーバのプロジェクト（新しいバージョン、変更履歴なし）を開き直す
            executeCommand(new OpenPrjWSCommand());
            // Reached only after the server project has been reopened.
            MessageView.showQuestion("app", "checkin_success.message");
        } catch (HadBeenLockedException e) {
            MessageView.showErrorWithArg("app", "package_be_lock_all.message",
                    "\n" + namesOf(e.getFaultReason()));
        } catch (NoEnoughPermissionException e) {
            MessageView.showErrorWithArg("app", "no_enough_permission_to_checkin.message",
                    "\n" + namesOf(e.getFaultReason()));
        } catch (DBException e) {
            MessageView.showInfo("app", "db_error.message");
        } catch (NeedReBootException e) {
            MessageView.showWarning("app", "need_reboot.message");
        } catch (RemoteException e) {
            String msg = e.getMessage();
            // A session loss is recognised when the text after the first space is exactly
            // NO_SESSION. The local login state is then cleared, so the user has to log in again.
            if (msg != null && msg.indexOf(" ") != -1
                    && msg.substring(msg.indexOf(" ") + 1).equals("NO_SESSION")) {
                MessageView.showInfo("app", "cannot_connect.message");
                AppContext.loginState.loginUser.setProjectId(null);
                AppContext.loginState.loginUser.setUserId(null);
                // Resets the project pane to its logged-out state.
                AppContext.sessionManager.getProjectPane().setWindowParameters(
                        false, "", "", "", false);
                AppContext.loginState.setLoginUser((ServerSession) null);
                AppContext.loginState.loggedIn = false;
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        } catch (Throwable e) {
            // Any other failure is reported as an unexpected exception.
            MessageView.reportException(e);
        } finally {
            super.disposeDialog();
        }
    }

    /**
     * コメント入力ダイアログ.
     *
     * @return コメント。キャンセルされた場合は null
     */
    private String askComment() {
        Frame frame = (Frame) ((FrameWrapper)
                AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        JTextArea commentArea = new JTextArea(5, 40);
        commentArea.setBorder(BorderFactory.createTitledBorder(
                new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white)),
                ResourceManager.getInstance().getString(
                        "ui.ws_checkin_dialog.group.description.label")));
        int answer = JOptionPane.showConfirmDialog(frame, new JScrollPane(commentArea),
                ResourceManager.getInstance().getString("ui.ws_checkin_dialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Closing the dialog counts as cancel and returns null.
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }
        return commentArea.getText();
    }

    /**
     * サーバが返したパッケージIDを名前にする. The reason is "&lt;code&gt; id id ... ".
     */
    private String namesOf(String reason) {
        StringBuffer names = new StringBuffer();
        // The code before the first space is dropped and the rest is split on single spaces, so
        // "<code> p1 p2" gives p1 and p2. Without a space, the whole reason is read as IDs.
        String[] ids = reason.substring(reason.indexOf(" ") + 1).trim().split(" ");
        Project project = AppContext.recentHistory.getCurrentProject();
        for (int i = 0; i < ids.length; i++) {
            // An ID with no matching element is shown as the ID itself.
            String name = ids[i];
            // Every entity is scanned once for each ID.
            for (Iterator it = project.doc.entityIterator(); it.hasNext();) {
                Object element = it.next();
                if (element instanceof UModelElement
                        && ids[i].equals(((UModelElement) element).getId())) {
                    name = ((UModelElement) element).getFullName();
                    break;
                }
            }
            // Each name gets its own line.
            names.append(name).append("\n");
        }
        return names.toString();
    }
}
