/*
 * Overwrites the current project's file in place. execute refuses read-only projects and locked
 * files, then saves the document. On a BadTransactionException it rolls back and retries once.
 * Every failure sets result code 1, which SavePrjSeqCommand reads to decide success. perform can
 * disable the enabled tool actions and diagram editing while the save runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BaseCommand;
import unnamed.ProjectLockManager;
import unnamed.AppContext;
import unnamed.ToolAction;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * プロジェクトを上書き保存するコマンドクラスです。
 *
 */
public class SavePrjCommand extends BaseCommand {

    /** コマンド実行中にメニューをロックするか。 */
    private boolean lockMenus;

    /**
     * {@inheritDoc}
     */
    public void perform() {
        // Only actions enabled beforehand are re-enabled afterwards; an exception from super.perform
        // leaves them disabled.
        if (lockMenus) {
            List disabledMenus = collectEnabledItems();
            setItemsEnabled(disabledMenus, false);
            setRedrawSuspended(false);
            super.perform();
            setItemsEnabled(disabledMenus, true);
            setRedrawSuspended(true);
        } else {
            super.perform();
        }
    }

    /**
     * 現在有効なすべてのメニュー／ツールボタンを収集します。
     *
     * @return 有効化されていたメニュー／ツールボタン
     */
    private List collectEnabledItems(){
        List result = new ArrayList();
        // Every value in the project pane's action map is treated as a ToolAction.
        Map map = AppContext.sessionManager.getProjectPane().
            getActionFactory().getActionMap();
        for(Iterator i = map.keySet().iterator();i.hasNext();){
	    ToolAction action = (ToolAction)map.get(i.next());
            if(action.isEnabled()){
                result.add(action);
            }
        }
        return result;
    }

    /**
     * 指定したメニュー／ツールボタンのリストをすべてＥＮＡＢＬＥまたはＤＩＳＡＢＬＥにします。
     *
     * @param items メニュー／ツールボタンのリスト
     * @param enabled ＥＮＡＢＬＥにするかどうか
     */
    private void setItemsEnabled(List items, boolean enabled){
        ToolAction aTool;
        for(Iterator f = items.iterator();f.hasNext();){
	    aTool = (ToolAction)f.next();
            aTool.setEnabled(enabled);
        }
    }

    /**
     * 図を編集可能な状態にするかどうかを変更します。
     *
     * @param suspended 図を編集可能にする場合は true (保存中は false)
     */
    private void setRedrawSuspended(boolean suspended){
        // Passing false disables diagram editing during the save, and perform passes true
        // afterwards to restore it.
        AppContext.modelEditorUtils.
            setDiagramEditable(suspended);
    }

    /**
     * プロジェクトを上書き保存します。<p>
     *
     *
     */
    public void execute() {
    	Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null) {
    		return;
        }
    	// Read-only mode and a locked file are checked before any progress display or preference
    	// is touched. Each refusal returns at once with result code 1 and a message.
    	if (project.isReadOnlyMode()) {
            // ファイルが読み取り専用モードの場合
    		setResultCode(1);
            MessageView.showInfo("app",
    				"tell_save_fail_due_to_read_only_mode.message");
    		return;
        } else if (ProjectLockManager.getInstance().isLocked(project.doc.
                getDocumentName(), AppContext.viewPreferences.
                getBooleanWithDefault("file.lock_project_file"))) {
            setResultCode(1);
            MessageView.showError("app",
                    "tell_save_fail_due_to_file_locked.message");
            return;
        }
        // The progress display is started here, and ended in finally, only when menus are not
        // locked.
        if (!lockMenus) {
            AppContext.progressController.startProgress();
        }
        EntityStore.setZipped(AppContext.viewPreferences.
                              getBooleanWithDefault("file.compress_save"));
        EntityStore.setKeepBackups(AppContext.viewPreferences.
                                   getBooleanWithDefault(
                                       "file.create_backup_file_project_file"));
        try {
        try{
            // For a logged-in user, the collaboration properties are stored before the document,
            // so they are written even if the document save then fails.
            if (AppContext.loginState.loginUser != null) {
                AppContext.collaborationProperties.store();
            }
            if (AppContext.sessionManager != null
                    && AppContext.sessionManager.getProjectPane() != null) {
                // The main window is the parent of the progress monitor while the save runs.
                project.doc.setStreamContext(AppContext.sessionManager.
                                               getProjectPane().getWrapper());
            }
            // Stream filtering is switched on exactly when menus are locked.
            project.doc.setFilterStreams(lockMenus);
            project.doc.save();
        } catch (BadTransactionException bte) {
            try{
                // After a transaction error, the transaction is rolled back and the save is
                // attempted once more.
                project.doc.rollbackTransaction();
                project.doc.save();
            } catch (SaveFailedException e) {
                setResultCode(1);
                MessageView.showInfo("app", "tell_save_fail.message");
            } catch (IOException e) {
                setResultCode(1);
                // An InterruptedIOException with the message "progress" is not shown to the user
                // but still counts as a failure.
                if (!(e instanceof InterruptedIOException) ||
                        !e.getMessage().equals("progress")) {
                    MessageView.showInfo("app", "tell_save_fail.message");
                }
            }
        } catch (SaveFailedException e) {
            setResultCode(1);
            MessageView.showInfo("app", "tell_save_fail.message");
        } catch (IOException e) {
            setResultCode(1);
            if (!(e instanceof InterruptedIOException) ||
                !e.getMessage().equals("progress")) {
                MessageView.showInfo("app", "tell_save_fail.message");
            }
        }
        // This code also runs after the inner save failures have been handled, so the project is
        // added to the recent files in that case too. Only a Throwable escaping from here or from
        // above skips it.
        AppContext.progressController.stopProgress();
    	String title = AppContext.sessionManager.getDiagramIds();
    	AppContext.recentHistory.addRecentFile(
    			project.doc.getDocumentName(), title);
        } catch (Throwable e) {
            // Errors that escape the inner handlers, including running out of memory and stack
            // overflow, also mark the result as failed.
            setResultCode(1);
            if (e instanceof OutOfMemoryError) {
                MessageView.showInfo("app",
                                            "out_of_memory_error.message");
            } else if (e instanceof StackOverflowError) {
                MessageView.showInfo("app",
                                            "stack_overflow_error.message");
            } else {
                MessageView.reportException(e);
            }
        } finally {
            if (!lockMenus) {
                AppContext.progressController.endProgress();
            }
        }
    }

    /**
     * 実行中にメニューをロックするかどうかを設定します。
     * @param lockMenus ロックする場合 true
     */
    public void setLockMenus(boolean lockMenus) {
        // Controls both the action locking in perform and whether execute drives the progress
        // display.
        this.lockMenus = lockMenus;
    }
}
