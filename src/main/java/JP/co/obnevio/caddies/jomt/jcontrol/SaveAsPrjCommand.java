/*
 * Saves the current project under a new file, either one the user picks or one set beforehand with
 * setFile or setFilePath. execute loops: resolveSaveFile asks for a path through selectSaveFile
 * when none is set, adds the project extension, rejects read-only or locked targets and confirms
 * overwriting, and then the document is written. If the file is missing after writing, the loop
 * goes back to the prompt. perform can disable every enabled tool action and diagram editing while
 * the save runs. The outcome is reported through getSucceeded, which starts true and is cleared on
 * failure or cancellation, and through getErrorMessage.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AbstractDiagramView;
import unnamed.ResourceManager;
import unnamed.ElementKey;
import unnamed.ImageFileFilter;
import unnamed.FileExtensionFilter;
import unnamed.BaseCommand;
import unnamed.ProjectLockManager;
import unnamed.ProjectFileChooser;
import unnamed.AppContext;
import unnamed.ToolAction;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * プロジェクトを別名で保存するコマンドクラスです。
 *
 */

public class SaveAsPrjCommand extends BaseCommand {

    /** 保存されたか。デフォルトは成功とする。 */
    private boolean succeeded = true;

    /** 保存の確認を行うか。 */
    private boolean confirmOverwrite = true;

    /**
     * プロジェクトの保存ファイルオブジェクトです。
     */
    private File file;

    /**
     * 選択したファイルのタイプ情報。
     */
    private ImageFileFilter format;

    /** エラーメッセージ。 */
    private String errorMessage = "";

    /** コマンド実行中にメニューをロックするか。 */
    private boolean lockMenus;

    /**
     * ファイルオブジェクトを設定します。<p>
     * <br>
     *
     * @param file ファイルオブジェクト
     *
     */
    public void setFile(File file) {
        // A file set here skips the dialog on the first attempt in resolveSaveFile. It is cleared
        // and replaced by a prompt if it turns out to be read-only or the user declines to
        // overwrite it.
        this.file = file;
    }

    /**
     * 上書き確認をするかどうかの設定をします。<p>
     * <br>
     *
     * @param confirm 確認する場合は true
     *
     */
    public void setConfirmOverwrite(boolean confirm) {
        confirmOverwrite = confirm;
    }

    /**
     * ファイルパスを設定します。<p>
     *
     *
     * @param filePath ファイルパス
     */
    public void setFilePath(String filePath) {
        // This has the same effect as setFile. The path is not checked until execute.
        this.file = new File(filePath);
    }

    /**
     * エラーメッセージを返します。<p>
     *
     * @return メッセージ
     */
    public String getErrorMessage() {
        // Holds a message key, or the message of an unexpected Throwable caught in execute. It
        // stays empty after a successful save.
        return errorMessage;
    }

    /**
     * {@inheritDoc}
     */
    public void perform() {
        if (lockMenus) {
            // Only actions that were enabled before the save are collected, so re-enabling them
            // afterwards does not turn on actions that were disabled for other reasons.
            List disabledMenus = collectEnabledItems();
            setItemsEnabled(disabledMenus, false);
            // Passing false switches diagram editing off while the save runs. The matching call
            // after super.perform passes true to switch it back on.
            setRedrawSuspended(false);
            // If super.perform throws, the menus stay disabled, because the restore steps are not in a
            // finally block.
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
        // Walks the project pane's whole action map and casts each value to ToolAction.
        Map map = AppContext.sessionManager.getProjectPane().
        getActionFactory().getActionMap();
        for(Iterator i = map.keySet().iterator(); i.hasNext();){
            ToolAction action = (ToolAction)map.get(i.next());
            if(action.isEnabled()){
                result.add(action);
            }
        }
        return result;
    }

    /**
     * 指定したメニュー／ツールボタンのリストをすべてＥＮＡＢＬＥまたはＤＩＳＡＢＬＥにします。 <p>
     *
     *
     * @param items メニュー／ツールボタンのリスト
     * @param enabled ＥＮＡＢＬＥにするかどうか
     */
    private void setItemsEnabled(List items, boolean enabled){
        ToolAction aTool;
        for(Iterator f = items.iterator(); f.hasNext();){
            aTool = (ToolAction)f.next();
            aTool.setEnabled(enabled);
        }
    }

    /**
     * 図を編集可能な状態にするかどうかを変更します。<p>
     *
     *
     * @param suspended 図を編集可能にする場合は true (保存中は false)
     */
    private void setRedrawSuspended(boolean suspended) {
        AppContext.modelEditorUtils.setDiagramEditable(
            suspended);
    }

    /**
     * 別名でファイルに保存します。<p>
     *
     */
    public void execute() {

        // startProgress is paired with endProgress in the finally block, which runs on every
        // return path below, cancellation included.
        AppContext.progressController.startProgress();
        try {
            AbstractDiagramView view = AppContext.sessionManager.
                                       getActiveEditor();
            if (view != null) {
                view.reset();
            }
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            // Compression and backup are static settings on EntityStore. Both are read from the
            // preferences again on every save.
            EntityStore.setZipped(AppContext.viewPreferences.
                                  getBooleanWithDefault(
                                      "file.compress_save"));
            EntityStore.setKeepBackups(AppContext.viewPreferences.
                                       getBooleanWithDefault(
                                           "file.create_backup_file_project_file"));
            // The old document name is kept for two uses: it seeds the file chooser, and for a
            // logged-in user it lets the collaboration file info be updated after the name
            // changes.
            String oldPath = project.doc.getDocumentName();
            // Stream filtering follows lockMenus, which the callers in this package set from the
            // progress-bar preference.
            project.doc.setFilterStreams(lockMenus);

            while (true) {
                // resolveSaveFile returns null when the user cancels, when there is no current
                // project or when the target is locked. All of these cases leave
                // tell_save_fail.message as the error message.
                file = resolveSaveFile(oldPath);
                if (file == null) {
                    errorMessage = "tell_save_fail.message";
                    return;
                }
                try {
                    project.doc.saveToFile(file.getAbsolutePath());

                    // If the file is absent after writing, file is cleared so the next pass
                    // through resolveSaveFile opens the dialog again.
                    if (!file.exists()) {
                        MessageView.showError("app",
                                                    "tell_save_fail.message");
                        file = null;
                        continue;
                    }
                } catch (BadTransactionException bte) {
                    // On a transaction error, the open transaction is rolled back and the save is
                    // tried exactly once more. The retry has the same failure handling as the
                    // first attempt.
                    try {
                        project.doc.rollbackTransaction();
                        project.doc.saveToFile(file.getAbsolutePath());

                        if (!file.exists()) {
                            MessageView.showError("app",
                                                        "tell_save_fail.message");
                            file = null;
                            continue;
                        }
                    } catch (SaveFailedException e) {
                        MessageView.showInfo("app", "tell_save_fail.message");
                        errorMessage = "tell_save_fail.message";
                        succeeded = false;
                        return;
                    } catch (IOException e) {
                        // An InterruptedIOException whose message is exactly "progress" is not
                        // shown to the user and leaves errorMessage unchanged, but the save still
                        // counts as failed.
                        if (!(e instanceof InterruptedIOException) ||
                            !e.getMessage().equals("progress")) {
                            MessageView.showInfo("app", "tell_save_fail.message");
                            errorMessage = "tell_save_fail.message";
                        }
                        succeeded = false;
                        return;
                    }
                } catch (SaveFailedException e) {
                    MessageView.showInfo("app", "tell_save_fail.message");
                    errorMessage = "tell_save_fail.message";
                    succeeded = false;
                    return;
                } catch (IOException e) {
                    if (!(e instanceof InterruptedIOException) ||
                        !e.getMessage().equals("progress")) {
                        MessageView.showInfo("app", "tell_save_fail.message");
                        errorMessage = "tell_save_fail.message";
                    }
                    succeeded = false;
                    return;
                }
                // For a logged-in user, the collaboration records are moved from the old document
                // name to the name after saving, and the login state is marked ready.
                if (AppContext.loginState.loginUser != null) {
                    String newPath = project.doc.getDocumentName();
                    AppContext.collaborationProperties.changeFileInfo(oldPath, newPath);
                    AppContext.loginState.ready = true;
                }
                break;
            }
            // 最後に使ったフォルダの設定
            AppContext.setUserDir(file.getParent());
            // stopProgress is reached only after a successful write. The endProgress call in
            // finally still runs in every case.
            AppContext.progressController.stopProgress();
            // The saved path is added to the recent-files list, with the ids of the open diagrams
            // as its title.
            String title = AppContext.sessionManager.getDiagramIds();
            AppContext.recentHistory.addRecentFile(
                project.doc.getDocumentName(), title);
        } catch (Throwable e) {
            // Errors are caught as Throwable so that running out of memory and stack overflow each
            // get their own message instead of the generic exception report.
            errorMessage = e.getMessage();
            succeeded = false;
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
            // ENDPROGRESSは成功失敗に関わらず必要
            AppContext.progressController.endProgress();
        }
    }

    /**
     * 拡張子が付いていない場合、選択されたフィルタに対応する拡張子を付加します。<p>
     * @param file ファイルパス
     * @return 拡張子付きのファイルパス
     */
    private String appendExtension(String file) {
        // The extension test ignores letter case, so a path already ending in either project
        // extension is returned unchanged. Any other path gets the extension of the chosen filter
        // appended, even if it already has a different extension.
        String path = file;
        String dotJPR = Project.FILE_EXTENTION;
        String dotJUTH = Project.FILE_EXTENTION_JUTH;
        // プロジェクトファイルの拡張子で終わらない場合
        if (!path.toLowerCase().endsWith(dotJPR)
                && !path.toLowerCase().endsWith(dotJUTH)) {
            path += getExtension(format);
        }
        return path;
    }

    /**
     * 選択されたフィルタに対応する拡張子を返します。<p>
     *
     * @param ff 選択されたフィルタ
     *
     * @return 拡張子
     */
    private String getExtension(ImageFileFilter ff) {
        // substring(1) drops the first character of the extension constant so it can be matched
        // against the filter's extension keys. No filter, or a filter listing that key, yields
        // FILE_EXTENTION; any other filter yields FILE_EXTENTION_JUTH.
        if (ff == null || ff.getExtensions().keySet().contains(Project.FILE_EXTENTION.
                substring(1))) {
            return Project.FILE_EXTENTION;
        } else {
            return Project.FILE_EXTENTION_JUTH;
        }
    }

    /**
     * 保存フラグのセット、保存先の確定を行います。
     *
     *
     * @param oldPath 旧ファイル名
     * @return 保存後のファイルオブジェクト
     */
    private File resolveSaveFile(String oldPath) {

        File saveFile = null;

        while (true) {
            // A file supplied through setFile or setFilePath is used as it is. The dialog appears
            // only when file is null.
            if (file == null) {
                file = selectSaveFile(oldPath);
            }
            // キャンセルが押されたかどうか。
            if (file == null) {
                succeeded = false;
                return null;
            } else if (file.exists() && !file.canWrite()) {
                // ファイルに書き込みできない
                MessageView.showError("app", "read_only.message");
                // Clearing file forces the dialog on the next pass of the loop, so the user picks
                // another location.
                file = null;
                continue;
            } else {
                Project project = AppContext.recentHistory.getCurrentProject();
                if (project == null) {
                    return null;
                }
                // The writability check is repeated on the path with its extension, because adding
                // the extension can name a different file from the one checked above.
                String path = appendExtension(file.getAbsolutePath());
                saveFile = new File(path);
                if (saveFile.exists() && !saveFile.canWrite()) {
                    // ファイルに書き込みできない
                    MessageView.showError("app", "read_only.message");
                    file = null;
                    continue;
                } else {
                    if (confirmOverwrite && saveFile.exists()) {
                        // countEntries returns the option the user chose. Option 1 sends the loop
                        // back to the dialog, and option 2 cancels the whole save.
                        int option = MessageView.countEntries("app",
                                "ask_overwrite_file.message");
                        // Yes およびその他の選択では保存を続行
                        if (option == 1) {
                            // Noを選択
                            file = null;
                            continue;
                        } else if (option == 2) {
                            // Cancelを選択
                            succeeded = false;
                            return null;
                        }
                    }
                    // Whether the lock is checked depends on the file.lock_project_file
                    // preference. A locked target ends the save without prompting again.
                    if (ProjectLockManager.getInstance().isLocked(saveFile.
                            getAbsolutePath(),
                            AppContext.viewPreferences.
                            getBooleanWithDefault("file.lock_project_file"))) {
                        succeeded = false;
                        MessageView.showError("app",
                                "tell_save_fail_due_to_file_locked.message");
                        return null;
                    }
                    // The project leaves read-only mode only once a writable, unlocked target has
                    // been settled.
                    project.setReadOnlyMode(false);
                    return saveFile;
                }
            }
        }
    }

    /**
     * ファイル選択ダイアログからファイルを選択します。<p>
     *
     *
     * @param oldPath 旧ファイル名
     * @return 保存後のファイルオブジェクト
     */
    private File selectSaveFile(String oldPath) {
        // On macOS, the native AWT FileDialog is used, owned by the main window and starting in
        // the last used folder.
        if (ResourceManager.isMacOs()) {
            ElementKey wrapper = (ElementKey)AppContext.
                                       sessionManager.getProjectPane().
                                       getWrapper();
            final Frame frame = (Frame)wrapper.getComponent();
            FileDialog dialog = new FileDialog(frame);
            dialog.setMode(FileDialog.SAVE);
            dialog.setFilenameFilter(new FileExtensionFilter());
            dialog.setDirectory(AppContext.getUserDir());
            dialog.setVisible(true);
            // A null file name means the dialog was dismissed, which resolveSaveFile treats as
            // cancel.
            if (dialog.getFile() == null) {
                return null;
            } else {
                File newfile = new File(dialog.getDirectory() +
                                               dialog.getFile());
                // This ProjectFileChooser is created only so that its file filter can be read into
                // format, which later decides the extension.
                ProjectFileChooser chooser =
                    new ProjectFileChooser(oldPath);
                format = (ImageFileFilter)chooser.getDialog().
                         getFileFilter();
                    return newfile;
            }
        } else {
            final ProjectFileChooser chooser = new ProjectFileChooser(oldPath);

            // On other platforms, the chooser both shows the dialog and supplies the selected
            // filter. A null result again means cancel.
            File newfile = chooser.selectProjectFile();

            format = (ImageFileFilter)chooser.getDialog().getFileFilter();

            return newfile;
        }
    }

    /**
     * 保存に成功したその結果を返します。<p>
     *
     *
     * @return このコマンドを実行して保存に成功した場合は true
     */
    public boolean getSucceeded() {
        // Reports true until a failure or cancellation inside execute clears it.
        return succeeded;
    }

    /**
     * 実行中にメニューをロックするかどうかを設定します。
     * @param lockMenus ロックする場合 true
     */
    public void setLockMenus(boolean lockMenus) {
        // Read by perform to lock the actions and by execute to set stream filtering.
        this.lockMenus = lockMenus;
    }
}
