package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppContext;

/**
 WS プロジェクトを追加するコマンドです。
 開いているプロジェクトのファイルを、名前と説明を付けてサーバに登録します。

 */
public class AddNewProjectWSCommand extends ServerLongCommand {

	private String projectName;

	private String description;

	/**
	 * Null after a successful run; set only when execute fails.
	 */
	private Throwable t;

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 @return 失敗の原因。成功した場合は null
	 */
	public Throwable getThrowable() {
		return t;
	}

	/**
	 コマンドを実行します。
	 
	 */
	public void execute() {
		// Any failure is stored for getThrowable instead of being thrown.
		try {
			Project project = AppContext.recentHistory.getCurrentProject();
			// The file is read from disk without saving first, so changes not yet saved are not
			// sent.
			byte[] file = Files.readAllBytes(new File(project.doc.getDocumentName()).toPath());
			AppContext.loginState.adminUser.getService().addProject(
					projectName, description, file);
		} catch(Throwable t) {
			// Catches Throwable, so an error or a missing project is also stored rather than
			// thrown. The dialog is hidden only on failure; finally disposes it on every path.
			this.t = t;
			super.setDialogVisible(false);
		} finally {
			super.disposeDialog();
		}
	}
}
