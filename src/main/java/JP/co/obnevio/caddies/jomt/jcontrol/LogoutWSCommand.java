/*
 * Logs the current user out of the web server. If no user is logged in, it only shows a message.
 * Otherwise it asks for confirmation unless skipConfirm is set, releases locked models, logs out
 * and clears the project and user ids. It then resets the window's connection display, drops the
 * user from the login state and runs a lock-update command. Any exception is reported, and finally
 * always disposes the progress dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;
import unnamed.MessageView;

/**
 * Webサーバーログアウトコマンド.
 */
public class LogoutWSCommand extends ServerLongCommand {

    /** 確認を省略するかどうかのフラグ. */
    private boolean skipConfirm = false;

    /**
     * 確認を省略するかどうかのフラグを設定する.
     * @param skipConfirm
     *            フラグ
     */
    public void setSkipConfirm(boolean skipConfirm) {
        // LoginWSCommand sets this when it must log out after a failed local project step.
        this.skipConfirm = skipConfirm;
    }

    /**
     * Webサーバーログアウトのロジック.
     */
    public void execute() {
        try {
            // The dialog is hidden first so the info and question messages are not covered.
            super.setDialogVisible(false);
            // 接続状態かどうかの判断
            if (AppContext.loginState.loginUser == null) {
                MessageView.showInfo("app", "no_login.message");
                return;
            }

            // ログアウト確認ダイアログ
            if (!skipConfirm) {
                // Any answer other than 0 keeps the session.
                int ans = MessageView.countInfo("app", "ask_logout.message");
                if (ans != 0) {
                    return;
                }
            }

            super.setDialogVisible(true);

            // ログアウトさせる
            // 内部変数の値を設定する(ユーザーログアウトのため)
            if (AppContext.loginState.loginUser != null) {
                super.setDialogVisible(false);
                // Locks are released before logout2, while the session is still active.
                AppContext.loginState.loginUser.releaseLockedModels();
                AppContext.loginState.loginUser.logout2();
                AppContext.loginState.loginUser.setProjectId(null);
                AppContext.loginState.loginUser.setUserId(null);
            }

            // プロジェクト情報の変更
            AppContext.sessionManager.getProjectPane().setWindowParameters(
                false, "", "", "", false);
            // Cleared after the server calls, so an exception there leaves the user in the login
            // state.
            AppContext.loginState.setLoginUser(null);

            // ロック状態を更新する
            releaseLock();

        } catch (Exception e) {
            MessageView.reportException(e);
            return;
        } finally {
            super.disposeDialog();
        }
    }

    /**
     * ロック状態を更新するコマンドを実行する.
     */
    private void releaseLock() {
        // Runs after the user is cleared, so the lock update works with no logged-in user.
        UpdataLockCommand cmd = new UpdataLockCommand();
        executeCommand(cmd);
    }
}
