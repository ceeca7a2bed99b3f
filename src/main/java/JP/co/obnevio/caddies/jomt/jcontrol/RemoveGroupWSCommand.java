/*
 * Asks the logged-in admin user to remove a workspace group by id while a server progress dialog
 * is shown, and keeps any failure for the caller.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;

/**
 WS グループを削除するコマンドです。

 */
public class RemoveGroupWSCommand extends ServerLongCommand {
	
	private Group group;
	
	private Throwable t;
	
	/**
	 * Returns null until execute has caught a failure.
	 */
	public Throwable getError() {
		return t;
	}
	
	/**
	 WS グループ削除コマンドオブジェクトを作成します。
	 
	 @param group ワークスペースグループ 
	 */
	public RemoveGroupWSCommand(Group group) {
		this.group = group;
	}
	
	/**
	 コマンドを実行します。
	 
	 */
	public void execute() {
		try {
			AppContext.loginState.adminUser.removeGroup(this.group.getId());
		} catch(Throwable t) {
			this.t = t;
			super.setDialogVisible(false);
		} finally {
			super.disposeDialog();
		}
	}
}
