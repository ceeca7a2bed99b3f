/*
 * Closes the current project as a user-driven sequence. When prompting is on and a user is logged
 * in, it asks to log out; on confirmation it releases locked models, logs out, resets the window
 * parameters and clears the login user. Then, if the project is modified, it offers to save, and
 * finally it runs ClosePrjCommand on the project.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import unnamed.ServerSession;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

public class ClosePrjSeqCommand extends BaseCommand {

    private boolean promptSave = true;

    public void setPromptSave(boolean prompt) {
        promptSave = prompt;
    }

    public void execute() {
        try {
            if (promptSave && AppContext.loginState.loginUser != null) {
                int choice = MessageView.countInfo(
                    "app", "ask_logout.message");
                // Any answer other than 0 cancels the whole sequence, including closing the
                // project.
                if (choice != 0) {
                    return;
                }
                AppContext.loginState.loginUser.releaseLockedModels();
                AppContext.loginState.loginUser.logout2();
                AppContext.sessionManager.getProjectPane()
                    .setWindowParameters(false, "", "", "", false);
                AppContext.loginState.setLoginUser((ServerSession) null);
            }

            Project curProject = AppContext.recentHistory.getCurrentProject();
            if (curProject != null) {
                boolean dirty = curProject.doc.isModified();
                if (dirty) {
                    int choice = MessageView.countEntries(
                        "app", "ask_save_file.message");
                    // Answer 0 saves first and stops if saving fails, 2 cancels, and any other
                    // answer closes without saving.
                    if (choice == 0) {
                        SavePrjSeqCommand save = new SavePrjSeqCommand();
                        save.setProgressAllowed(false);
                        executeCommand(save);
                        if (!save.getSucceeded()) {
                            return;
                        }
                    } else if (choice == 2) {
                        return;
                    }
                }
                ClosePrjCommand close = new ClosePrjCommand();
                close.setProject(curProject);
                executeCommand(close);
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
