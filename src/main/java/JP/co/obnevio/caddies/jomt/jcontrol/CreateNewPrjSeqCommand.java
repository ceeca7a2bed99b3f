/*
 * Closes the current session and project, then starts a new project. A logged-in server user and
 * an admin user are each asked to confirm, then logged out and cleared from the login state. A
 * modified project may be saved, and then the project is closed. After that the shared
 * CreateNewPrjCommand runs. Declining a prompt or a failed save stops the sequence before a new
 * project is made.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import unnamed.DiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.ServerSession;

/**
 * CreateNewPrjSeqCommand - 新規プロジェクト作成シーケンスコマンド
 *
 *
 */
public class CreateNewPrjSeqCommand extends BaseCommand {

    /**
     * One static instance serves every run of this class, so the same command object and its
     * settings are reused each time.
     */
    private static CreateNewPrjCommand newProjectCommand =
            new CreateNewPrjCommand();

    /**
     * コンストラクタです。
     */
    public CreateNewPrjSeqCommand() {
        super();
    }

    /**
     * クローズと新規作成を実行します.
     */
    public void execute() {
        try {
            if (AppContext.loginState.loginUser != null) {
                // A nonzero answer to the logout prompt cancels everything before any lock is
                // released.
                if (MessageView
                        .countInfo("app", "ask_logout.message") != 0) {
                    return;
                }

                // ロックしているモデルの解除
                AppContext.loginState.loginUser
                        .releaseLockedModels();

                // サーバサイド切断
                AppContext.loginState.loginUser.logout2();

                AppContext.sessionManager.getProjectPane().setWindowParameters(
                        false, "", "", "", false);

                AppContext.loginState.setLoginUser((ServerSession) null);
                AppContext.loginState.loggedIn = false;
            }
            if (AppContext.loginState.adminUser != null) {
                if (MessageView
                        .countInfo("app", "admin_logout.message") != 0) {
                    return;
                }

                // サーバサイド切断
                AppContext.loginState.adminUser.logout3();

                AppContext.sessionManager.getProjectPane().setWindowParameters(
                        false, "", "", "", false);

                AppContext.loginState.setLoginAdminUser((DiagramView) null);
            }

            Project project = AppContext.recentHistory.getCurrentProject();
            if (project != null) {
                if (project.doc.isModified()) {
                    // Answer 0 saves and continues only if the save succeeded. Answer 2 cancels.
                    // Any other answer closes the project without saving.
                    int select = MessageView.countEntries("app",
                            "ask_save_file.message");
                    if (select == 0) {
                        SavePrjSeqCommand cmdS = new SavePrjSeqCommand();
                        cmdS.setProgressAllowed(false);
                        executeCommand(cmdS);
                        if (!cmdS.getSucceeded()) {
                            return;
                        }
                    } else if (select == 2) {
                        return;
                    }
                }
                // ファイルを閉じる
                ClosePrjCommand cmdC = new ClosePrjCommand();
                cmdC.setProject(project);
                executeCommand(cmdC);
            }
            // 新規ファイル作成
            executeCommand(newProjectCommand);

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
