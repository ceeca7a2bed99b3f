/*
 * Asks the logged-in admin user to remove a project by name, stores any failure for getError, and
 * disposes the progress dialog whatever the outcome.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;

/**
 Project を削除するコマンドです。

 */
public class RemoveProjectCommand extends ServerLongCommand {
	
	private ProjectInfo project;
	
	private Throwable t;
	
	public Throwable getError() {
		return t;
	}
	
	/**
	 Project を設定します。
	 
	 @param project Project 
	 */
	public void setProject(ProjectInfo project) {
		this.project = project;
	}
	
	/**
	 コマンドを実行します。
	 
	 */
	public void execute() {
		try {
			// If setProject was never called, the resulting NullPointerException is caught and
			// stored like any other failure.
			AppContext.loginState.adminUser.removeProject(project.getName());
		} catch(NoProjectException t) {
			this.t = t;
			return;
		} catch(DBException t) {
			this.t = t;
			return;
		} catch(NeedReBootException t) {
			this.t = t;
			return;
		} catch(Throwable t) {
			this.t = t;
			return;
		} finally {
			// Runs on success and after each catch, so the dialog is disposed in every case.
			super.disposeDialog();
		}
	}
}
