/*
 * Handles a request to open a project. It logs out any user or admin session and offers to save a
 * modified current project. It then picks a file, closes the current project and queues an
 * OpenPrjCommand for the chosen file. Each confirmation or chooser step can end the command early,
 * and any exception is reported through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import unnamed.ResourceManager;
import unnamed.ElementKey;
import unnamed.FileExtensionFilter;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.MessageView;

/**
 * プロジェクトを開くコマンドクラスです。
 */
public class OpenPrjSeqCommand extends BaseCommand {

    // 開くファイル
    public File file;

    /**
     * Copied into OpenPrjCommand, which replaces it with the lock preference outside debug mode.
     */
    public boolean lockFile = true;

    /**
     * Copied into OpenPrjCommand; false there means a locked file is not opened in debug mode.
     */
    public boolean allowReadOnly = false;

    public void setFile(String path) {
        // Only the first comma-separated token is used: "a.juth,extra" opens a.juth.
        String[] strs = ColorParser.splitTokens(path, ",");
        file = new File(strs[0]);
    }

    /**
     * アクション文字列の引数を開くファイルのパスとしてセットします。
     */
    public void setParameter(String path) {
        setFile(path);
    }

    /**
     * プロジェクトを開きます。
     */
    public void execute() {
        try {
            // 接続状態だったら切断する
            if (AppContext.loginState.loginUser != null) {
                // 切断するかどうか
                int ret = MessageView.countErrors("app", "ask_logout.message");

                // Any answer other than 0 keeps the session and ends the command.
                if (ret != 0) {
                    return;
                }

                AppContext.loginState.loginUser.releaseLockedModels();
                AppContext.loginState.loginUser.logout2();
                AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                AppContext.loginState.setLoginUser(null);
                AppContext.loginState.ready = false;
            }
            // 接続状態だったら切断する
            if (AppContext.loginState.adminUser != null) {
                // 切断するかどうか
                int ret = MessageView.countErrors("app", "admin_logout.message");

                if (ret != 0) {
                    return;
                }
                AppContext.loginState.adminUser.logout3();
                AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                AppContext.loginState.setLoginAdminUser(null);
            }

            // 現在開いているプロジェクトがある場合それを閉じる
            Project prj = AppContext.recentHistory.getCurrentProject();

            if (prj != null) {
                // モデルに変更があるなら
                if (prj.doc.isModified()) {
                    // 保存するかチェック
                    int ret;
                    // 0 saves first and stops if the save did not succeed, 2 cancels, and any
                    // other answer continues without saving.
                    ret = MessageView.countEntries("app", "ask_save_file.message");

                    // はい
                    if (ret == 0) {
                        SavePrjSeqCommand pcmd = new SavePrjSeqCommand();
                        pcmd.setProgressAllowed(false);
                        executeCommand(pcmd);
                        // 保存されたかどうかチェック
                        if (!pcmd.getSucceeded()) {
                            return;
                        }
                    } // キャンセル
                    else if (ret == 2) {
                        return;
                    }
                }
            }
            // ファイルが未指定の場合はファイルダイアログを表示する
            if (file == null) {
                // ファイルダイアログを開く
                if (ResourceManager.isMacOs()) {
                    // On macOS, an AWT FileDialog owned by the project frame is used, and its
                    // getFile returns null when cancelled.
                    Frame pf = (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
                    FileDialog open = new FileDialog(pf);
                    open.setMode(FileDialog.LOAD);
                    open.setFilenameFilter(new FileExtensionFilter());
                    open.setDirectory(AppContext.getUserDir());
                    open.setVisible(true);

                    if (open.getFile() == null) {
                        file = null;
                    } else {
                        file = new File(open.getDirectory() + open.getFile());
                    }
                } else {
                    file = AppContext.FigureFactory.getProjectFileChooser().chooseFile();
                }

                // キャンセルされたならなにもしない
                if (file == null) {
                    return;
                }
            }

            // The current project is closed only after a file has been chosen, so cancelling the
            // dialog leaves it open; from here on it is closed even if the chosen file then fails
            // to open.
            if (prj != null) {
                // 現在のプロジェクトを閉じる
                ClosePrjCommand cpcmd = new ClosePrjCommand();
                cpcmd.setProject(prj);
                executeCommand(cpcmd);
            }

            String fileName = file.getName();

            // ディレクトリ保存
            AppContext.setUserDir(file.getParent());

            // The extension test ignores case. A name without a project extension gets
            // Project.FILE_EXTENTION appended and that file is tried instead, so "model" becomes
            // "model" followed by the extension.
            fileName = fileName.toLowerCase();
            // jude形式ファイルなら、そのまま開く
            if (fileName.endsWith(Project.FILE_EXTENTION)
                    || fileName.endsWith(Project.FILE_EXTENTION_JUTH)) {
                openFile(file);
            } // それ以外は拡張子を付けたファイルを開く
            else {
                File yjudFile = new File(file.getAbsolutePath() + Project.FILE_EXTENTION);
                if (yjudFile.canRead()) {
                    openFile(yjudFile);
                } else {
                    MessageView.showError("app", "tell_open_fail.message");
                }

            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Under Web Start or autoLoad, the open runs synchronously without model verification and is
     * enqueued with 1; otherwise it is enqueued with 2 and keeps OpenPrjCommand's defaults.
     */
    private void openFile(File file2) {
        Project project = new Project();

        // プロジェクトを開くコマンドをエンキュー
        OpenPrjCommand pcmd = new OpenPrjCommand();

        pcmd.setProject(project);
        pcmd.setFile(file2);
        pcmd.setLockFile(lockFile);
        pcmd.setAllowReadOnly(allowReadOnly);
        if (AppContext.isWebStart()) {
            pcmd.setVerifyModel(false);
            pcmd.setSynchronous(true);
            enqueueCommand(pcmd, 1);
        } else if (AppContext.autoLoad) {
            pcmd.setVerifyModel(false);
            pcmd.setSynchronous(true);
            enqueueCommand(pcmd, 1);
        } else {
            enqueueCommand(pcmd, 2);
        }
    }
}
