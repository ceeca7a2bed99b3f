/*
 * Runs a server backup through the logged-in admin user and reports the outcome in message
 * dialogs. On every path the progress dialog from ServerLongCommand is hidden before a message is
 * shown and disposed in the finally block. A remote failure whose message text after the first
 * space is NO_SESSION also clears the admin's project name, resets the project pane outside debug
 * mode, and clears the admin login.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.rmi.RemoteException;

import unnamed.AppContext;
import unnamed.DiagramView;
import unnamed.MessageView;

public class BackUpWSCommand extends ServerLongCommand {
    
    public BackUpWSCommand() {
    }
    
    public void execute() {
        boolean isLoop;
        do {
            isLoop = false;
            try {
                // Without an admin login an info message is shown; the finally block still
                // disposes the dialog.
                if (AppContext.loginState.adminUser == null) {
                    super.setDialogVisible(false);
                    MessageView.showInfo("app", "no_admin_login.message");
                    return;
                }
                // バックアップ
                AppContext.loginState.adminUser.backup();
                
                super.setDialogVisible(false);
                // Success is reported through a question dialog.
                MessageView.showQuestion("app", "backup_success.message");
                
            } catch (DBException de) {
                // バックアップ失敗
                super.setDialogVisible(false);
                MessageView.showInfo("app", "backup_fail.message");
                
            } catch (NeedReBootException nr) {
                // 再起動指示
                super.setDialogVisible(false);
                MessageView.showInfo("app", "backup_fail_need_reboot.message");
                
            } catch (RemoteException re) {
                // リモート例外
                super.setDialogVisible(false);
                String msg = re.getMessage();
                // The text after the first space is compared: for "Error NO_SESSION" it is
                // "NO_SESSION". A message without a space gets the generic connection failure.
                if (msg.indexOf(" ") != -1) {
                    if (msg.substring(msg.indexOf(" ")+1, msg.length()).equals("NO_SESSION")) {
                        // セッションが無効な場合
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName( null ) ;
                        if ( !AppContext.isDebugMode() ) {
                            AppContext.sessionManager.getProjectPane()
                                    .setWindowParameters(false, "", "", "", false);
                        }
                        // The cast to DiagramView selects which setLoginAdminUser overload
                        // receives null.
                        AppContext.loginState.setLoginAdminUser(
                                ( DiagramView ) null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
                
            } catch (Throwable th) {
                super.setDialogVisible(false);
                // Catching Throwable also reports Errors, not only exceptions.
                MessageView.reportException(th) ;
                
            } finally {
                // Runs after every outcome, including the early return for a missing admin login.
                super.disposeDialog();
                
            }
        } while(isLoop);
    }
}
