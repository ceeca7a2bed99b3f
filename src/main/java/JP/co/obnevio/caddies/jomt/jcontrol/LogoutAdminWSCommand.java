/*
 * Logs the administrator out of the web server. It returns early with a message when no admin is
 * logged in, and asks for confirmation except in debug mode. It then clears the admin's project
 * name, logs out, resets the window's connection display outside debug mode and drops the admin
 * from the login state. The progress dialog is hidden while asking and disposed in finally.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;
import unnamed.MessageView;

/**
 * Webサーバー管理者ログアウトコマンド.
 */
public class LogoutAdminWSCommand extends ServerLongCommand {

    /**
     * 管理者ログアウトのロジック.
     *
     */
    public void execute() {
        try {
            super.setDialogVisible(false);
            // 接続状態かどうかの判断
            if (AppContext.loginState.adminUser == null) {
                MessageView.showInfo("app", "no_admin_login.message");
                return;
            }

            // ログアウト確認ダイアログ
            if (!AppContext.isDebugMode()) {
                // Any answer other than 0 leaves the admin logged in.
                int ans = MessageView.countInfo("app", "admin_logout.message");
                if (ans != 0) {
                    return;
                }
            }

            super.setDialogVisible(true);

            // ログアウトさせる
            // 内部変数の値を設定する(管理者ログアウトのため)
            AppContext.loginState.adminUser.setProjectName(null);
            AppContext.loginState.adminUser.logout3();

            // プロジェクト情報の設定
            if (!AppContext.isDebugMode()) {
                AppContext.sessionManager.getProjectPane().setWindowParameters(
                    false, "", "", "", false);
            }

            // The admin is dropped from the login state only after logout3 returns; an exception
            // skips this and is reported.
            AppContext.loginState.setLoginAdminUser(null);

        } catch (Exception e) {
            MessageView.reportException(e);
            return;
        } finally {
            super.disposeDialog();
        }
    }
}
