/*
 * Asks the logged-in admin user to remove a workspace user by id while a server progress dialog is
 * shown, and keeps any failure for the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.user.User;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;

/**
 WS ユーザを削除するコマンドです。

 */
public class RemoveUserWSCommand extends ServerLongCommand {
	
	private User user;
	
	private Throwable t;
	
	public Throwable getError() {
		return t;
	}
	
	/**
	 WS ユーザ削除コマンドオブジェクトを作成します。
	 
	 @param user WS ユーザ 
	 */
	public RemoveUserWSCommand(User user) {
		this.user = user;
	}
	
	/**
	 コマンドを実行します。
	 
	 */
	public void execute() {
		try {
			AppContext.loginState.adminUser.removeUser(this.user.getId());
		} catch(Throwable t) {
			this.t = t;
			// On failure the dialog is hidden before the finally block disposes it; on success it
			// is only disposed.
			super.setDialogVisible(false);
		} finally {
			super.disposeDialog();
		}
	}
}
