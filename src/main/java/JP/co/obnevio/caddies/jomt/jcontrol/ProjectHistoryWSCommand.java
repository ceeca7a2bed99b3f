/*
 * Fetches the current project's history from the server and shows it in a history dialog, hiding
 * and showing the progress dialog inherited from ServerLongCommand around it. execute first asks
 * queryHistoryCount for the number of entries, derives an index range from cnt - 50 up to cnt - 1,
 * and passes it to fetchHistory. Both helpers turn each server exception into a user message, hide
 * the progress dialog and return a failure value (-1 or null), so execute only has to test that
 * value. The finally block disposes the progress dialog on every path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.rmi.RemoteException;

import javax.swing.JFrame;

import unnamed.ServerSession;
import unnamed.HistoryActionListener;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.FrameWrapper;

/**
 * プロジェクト履歴の取得コマンド
 *
 *
 */
public class ProjectHistoryWSCommand extends ServerLongCommand {

    /**
     * コンストラクタ
     */
    public ProjectHistoryWSCommand() {
        super();
    }

    /**
     * Returns the server's history count, or -1 after any of the five handled exceptions; each
     * handler first hides the progress dialog and then shows a message.
     */
    private int queryHistoryCount(String projectId) {
        int cnt = -1;
        try {
            cnt = AppContext.loginState.loginUser.getProjectHistoryCount(projectId);
        } //履歴が一つもない場合
        catch (NoHistoryException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //履歴は存在しません。
            MessageView.showInfo("app", "no_project_history.message");
            cnt = -1;
        } //プロジェクトが存在しない場合
        catch (NoProjectException ex) {

            // プログレスバー非表示
            setDialogVisible(false);
            // A missing project gets the same message as an empty history.
            MessageView.showInfo("app", "no_project_history.message");
            cnt = -1;
        } //データベースエラーの場合
        catch (DBException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //エラーメッセージの理由文字列取得
            String reason = ex.getFaultReason();

            // The error code is the text after the first space of the fault reason, e.g. "X
            // OUT_OF_MEMORY" gives OUT_OF_MEMORY; a reason with no space, or any other code, gets
            // the generic database message.
            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                if (errCode.equals("OUT_OF_MEMORY")) { // out of memory の場合
                    MessageView.showInfo("app", "server_out_of_memory_error.message");
                } else {
                    // system error
                    MessageView.showInfo("app", "db_error.message");
                }
            } else { // system error
                MessageView.showInfo("app", "db_error.message");
            }

            cnt = -1;
        } //サーバエラーの場合
        catch (NeedReBootException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //エラーメッセージの理由文字列取得
            String reason = ex.getFaultReason();

            // Same split as above, but here OUT_OF_MEMORY and NO_LICENCE each get their own
            // warning, and every other code, or a reason with no space, gets the restart warning.
            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                if (errCode.equals("OUT_OF_MEMORY")) { // out of memory の場合

                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (errCode.equals("NO_LICENCE")) { //ライセンスエラーの場合
                    //サーバのライセンスが不正です。
                    MessageView.showWarning("app", "no_server_license.message");

                } else {
                    // server error 再起動要求
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else { // server error 再起動要求
                MessageView.showWarning("app", "need_reboot.message");
            }

            cnt = -1;

        } catch (RemoteException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //接続に失敗しました。
            String reason = ex.getMessage();

            // The code for a RemoteException is cut the same way, but from getMessage.
            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                // NO_SESSION tears down the local login: project and user ids cleared, window
                // parameters reset, login user set to null and the logged-in flag turned off. The
                // ids are cleared while the login user still exists, since those calls go through
                // it.
                if (errCode.equals("NO_SESSION")) {
                    //すでに他の接続から削除された場合
                    //サーバとの接続は切断されました。
                    MessageView.showInfo("app", "cannot_connect.message");

                    //セッション保持オブジェクトからのプロジェクト情報を破棄
                    AppContext.loginState.loginUser.setProjectId(null);
                    AppContext.loginState.loginUser.setUserId(null);
                    //セッション保持オブジェクトからの接続を破棄
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false,
                        "",
                        "",
                        "",
                        false);
                    AppContext.loginState.setLoginUser((ServerSession) null);
                    AppContext.loginState.loggedIn = false;
                } else {
                    //それ以外のサーバエラーの場合
                    //サーバとの接続に失敗しました。
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                //サーバとの接続に失敗しました。
                MessageView.showInfo("app", "fail_to_connect.message");
            }

            cnt = -1;
        }

        return cnt;

    }

    /**
     * Passes all five arguments to getProjectHistoryInfos2 and returns its array, or null after
     * any handled exception; the handlers show the same messages and run the same NO_SESSION
     * teardown as queryHistoryCount.
     */
    private ProjectHistoryInfo[] fetchHistory(
        String projectId,
        String userName,
        String ecuName,
        int returnStartCount,
        int returnEndCount) {
        ProjectHistoryInfo[] histories = null;

        try {
            histories =
                AppContext.loginState.loginUser.getProjectHistoryInfos2(projectId,
                    userName,
                    ecuName,
                    returnStartCount,
                    returnEndCount);

        } catch (NoHistoryException ex) {
            // プログレスバー非表示
            setDialogVisible(false);

            //履歴は存在しません。
            MessageView.showInfo("app", "no_project_history.message");
            histories = null;
        } //プロジェクトが存在しない場合
        catch (NoProjectException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            MessageView.showInfo("app", "no_project_history.message");
            histories = null;
        } //データベースエラーの場合
        catch (DBException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //エラーメッセージの理由文字列取得
            String reason = ex.getFaultReason();

            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                if (errCode.equals("OUT_OF_MEMORY")) { // out of memory の場合
                    MessageView.showInfo("app", "server_out_of_memory_error.message");
                } else {
                    // system error
                    MessageView.showInfo("app", "db_error.message");
                }
            } else { // system error
                MessageView.showInfo("app", "db_error.message");
            }

            histories = null;
        } //サーバエラーの場合
        catch (NeedReBootException ex) {

            // プログレスバー非表示
            setDialogVisible(false);

            //エラーメッセージの理由文字列取得
            String reason = ex.getFaultReason();

            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                if (errCode.equals("OUT_OF_MEMORY")) { // out of memory の場合

                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (errCode.equals("NO_LICENCE")) { //ライセンスエラーの場合
                    //サーバのライセンスが不正です。
                    MessageView.showWarning("app", "no_server_license.message");

                } else {
                    // server error 再起動要求
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else { // server error 再起動要求
                MessageView.showWarning("app", "need_reboot.message");
            }

            histories = null;

        } catch (RemoteException ex) {

            // プログレスバー非表示
            setDialogVisible(false);
            //接続に失敗しました。
            String reason = ex.getMessage();

            if (reason.indexOf(" ") != -1) {
                String errCode =
                    reason.substring(reason.indexOf(" ") + 1, reason.length());

                // After this teardown no login user remains, so later server calls must log in
                // again.
                if (errCode.equals("NO_SESSION")) {
                    //すでに他の接続から削除された場合
                    //サーバとの接続は切断されました。
                    MessageView.showInfo("app", "cannot_connect.message");

                    //セッション保持オブジェクトからのプロジェクト情報を破棄
                    AppContext.loginState.loginUser.setProjectId(null);
                    AppContext.loginState.loginUser.setUserId(null);
                    //セッション保持オブジェクトからの接続を破棄
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false,
                        "",
                        "",
                        "",
                        false);
                    AppContext.loginState.setLoginUser((ServerSession) null);
                    AppContext.loginState.loggedIn = false;
                } else {
                    //それ以外のサーバエラーの場合
                    //サーバとの接続に失敗しました。
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                //サーバとの接続に失敗しました。
                MessageView.showInfo("app", "fail_to_connect.message");
            }

            histories = null;
        }

        return histories;
    }

    /**
     * 実行
     */
    public void execute() {

        try {

            String
                projectId =
                    AppContext.loginState.loginUser.getProjectId();
            // Both the -1 failure value and a count of zero end the command; only in the failure
            // case has a message already been shown.
            int cnt = queryHistoryCount(projectId);
            if (cnt == 0 || cnt == -1) {
                return;
            }

            int start = 0;
            int end = 0;
            // Range example: cnt 120 gives start 70 and end 119, cnt 30 gives 0 to 29, and cnt 1
            // keeps both at 0.
            if (cnt > 49) {
                start = cnt - 49 - 1;
                end = cnt - 1;
            } else if (cnt > 1) {
                start = 0;
                end = cnt - 1;
            }

            ProjectHistoryInfo[] infos =
                fetchHistory(projectId, "-", "-", start, end);
            // A null result means fetchHistory has already reported the problem.
            if (infos == null) {
                return;
            }

            //履歴ダイアログの表示
            JFrame frm =
                (JFrame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            // The owner frame comes from the project pane's wrapper, which has to be a
            // FrameWrapper around a JFrame; otherwise the ClassCastException lands in the catch
            // below.
            HistoryActionListener historyDialog =
                new HistoryActionListener(frm, infos);

            historyDialog.setLocationRelativeTo(frm);
            // The progress dialog is hidden before the history dialog is shown, so the two are not
            // on screen together.
            setDialogVisible(false);
            historyDialog.setVisible(true);

            // Without confirmation the command ends here; the finally block still disposes the
            // progress dialog.
            if (!historyDialog.isConfirmed()) {
                return;
            }

            infos = null;

            setDialogVisible(true);

        } catch (Throwable e) {
            // Throwable is caught, so even errors hide the progress dialog and are reported
            // instead of leaving the command.
            setDialogVisible(false);
            // エラー発生時
            MessageView.reportException(e);
        } finally {
            // Runs on every path, including the early returns above.
            disposeDialog();
        }
    }

}
