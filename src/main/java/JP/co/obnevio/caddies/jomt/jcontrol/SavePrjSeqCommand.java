/*
 * Chooses how to save the current project. An untitled document, or an existing file that cannot
 * be written, goes through SaveAsPrjCommand; anything else goes through SavePrjCommand. The
 * progress bar is used only when progress is allowed and the file.save_with_progress_bar
 * preference is on. That choice decides both menu locking and how the sub-command is executed, and
 * the sub-command's outcome is copied into succeeded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;

import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;

/**
 * プロジェクトを上書き保存するコマンドクラスです。
 *
 * <br>
 *
 */
public class SavePrjSeqCommand extends BaseCommand {

    /** 保存されたか。 */
    private boolean succeeded = true;

    /** 進捗ダイアログの表示が許可されているか */
    private boolean progressAllowed = !AppContext.isDebugMode();

    /**
     * プロジェクトを保存します。<p>
     */
    public void execute() {
        final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        final File prjFile = new File(doc.getDocumentName());
        boolean bar = AppContext.viewPreferences.
                      getBooleanWithDefault("file.save_with_progress_bar");
        // progressAllowed defaults to false in debug mode and can be changed with
        // setProgressAllowed before execute.
        final boolean useProgress = progressAllowed && bar;
        // タイトルが"no_title"のとき別名保存
        if ("no_title".equals(doc.getDocumentName())) {
            SaveAsPrjCommand command = new SaveAsPrjCommand();
            command.setLockMenus(useProgress);
            if (useProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            succeeded = command.getSucceeded();
        } else if (prjFile.exists() && !prjFile.canWrite()) {

            SaveAsPrjCommand command = new SaveAsPrjCommand();
            command.setLockMenus(useProgress);
            if (useProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            succeeded = command.getSucceeded();
        } else {
            AbstractDiagramView view = AppContext.sessionManager.
                                       getActiveEditor();
            if (view != null) {
                // Only the overwrite branch resets the active editor here. SaveAsPrjCommand does
                // the same inside its own execute.
                view.reset();
            }
            SavePrjCommand command = new SavePrjCommand();
            command.setLockMenus(useProgress);
            if (useProgress) {
                executeCommand(command, 2);
            } else {
                executeCommand(command);
            }
            // SavePrjCommand reports failure only as result code 1, so any other code counts as
            // success.
            succeeded = command.getResultCode() != 1;
        }
    }

    /**
     * 保存に成功したその結果を返します。<p>
     *
     *
     * @return このコマンドを実行して保存に成功した場合は true
     */
    public boolean getSucceeded() {
        return succeeded;
    }

    /**
     * 進捗ダイアログの表示を許可します。
     *
     *
     * @param allowed 進捗ダイアログを表示する場合は true
     */
    public void setProgressAllowed(boolean allowed) {
        this.progressAllowed = allowed;
    }

}
