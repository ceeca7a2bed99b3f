/*
 * Logs the user in to a web server project and makes sure a matching local project file is open.
 * execute first ends any admin session, then shows the login dialog in a loop until all fields are
 * filled. Its refresh branch uses fetchProjects and a project list to pick a project name. It then
 * runs checkProjectOnServer and loginProject, and opens, or creates through the file chooser, the
 * local project registered for host, project and user. Finally it records project and user ids and
 * runs the XMI import. The connection fields are shared by all steps; they are filled by
 * setParameter, loadFromDialog or the refresh branch, and any failure after server login calls
 * runLogoutCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jview.WSLoginDialog;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.awt.Frame;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.JFileChooser;

import unnamed.DiagramView;
import unnamed.FileChooserFactory;
import unnamed.ImageFileFilter;
import unnamed.ModelDocument;
import unnamed.PasswordEncryptor;
import unnamed.FrameWrapper;
import unnamed.ProjectListDialog;
import unnamed.ResourceManager;
import unnamed.ServerSession;
import unnamed.AppContext;
import unnamed.MessageView;

/**
 * Webサーバーログインコマンド.
 */
public class LoginWSCommand extends ServerLongCommand {

    /** ホストIP. */
    private String hostName = "";

    /** ポート. */
    private String port = "";

    /** プロジェクト名. */
    private String projectName = "";

    /** ユーザー名. */
    private String userName = "";

    /** パスワード. */
    private String password = "";

    /** SSLかどうか. */
    private boolean ssl = true;

    /** コネクション・ファイルにパスワードをリメンバーするかどうか. */
    private boolean rememberPassword = true;

    /** プロジェクト存在チェックを行わないかどうかのフラグ. */
    private boolean skipProjectCheck = false;

    /** 初回ログインかどうか. */
    private boolean firstLogin = false;

    /** 保存ファイルのパス. */
    private String filePath;

    /**
     * ログイン関連パラメータをパースする.
     *
     * @param loginString
     *            ログイン関連パラメータ文字列
     */
    public void setParameter(String loginString) {
        // A null or empty string leaves every field at its default.
        if (loginString == null || loginString.equals("")) {
            return;
        }
        // Expects exactly five colon-separated parts: for "h:8080:u:p:prj" host is "h", port
        // "8080", user "u", password "p" and project "prj". A password containing a colon gives
        // six parts, and the whole string is ignored. Because split drops trailing empty strings,
        // "h:8080:u:p:" gives four parts and is ignored too.
        String[] parameter = loginString.split(":");
        if (parameter.length != 5) {
            return;
        }
        this.hostName = parameter[0];
        this.port = parameter[1];
        this.userName = parameter[2];
        this.password = parameter[3];
        this.projectName = parameter[4];
        // Only this path turns SSL off; the dialog path takes the flag from the dialog.
        this.ssl = false;
    }

    /**
     * プロジェクト存在チェックを行わないかどうかのフラグを設定する.
     *
     * @param skipProjectCheck
     *            フラグ
     */
    public void setSkipProjectCheck(boolean skipProjectCheck) {
        // When true, execute skips the whole step that registers, opens or creates the local
        // project file.
        this.skipProjectCheck = skipProjectCheck;
    }

    /**
     * ダイアログの情報を読むだす.
     *
     * @param dialog
     *            ダイアログ
     * @param ok
     *            ダイアログが保存するのか
     */
    private void loadFromDialog(WSLoginDialog dialog, boolean ok) {
        // With ok false nothing is copied; the only caller passes true after OK.
        if (ok) {
            hostName = dialog.getHostName();
            port = dialog.getPort();
            ssl = dialog.getSSL();
            projectName = dialog.getProjectName();
            userName = dialog.getUserName();
            password = dialog.getPassword();
            rememberPassword = dialog.getPasswordRemamber();
        }
    }

    /**
     * サーバーのプロジェクト情報を取得する.
     *
     * @param hostName
     *            ホストIP
     * @param port
     *            ポート
     * @param ssl
     *            SSLかどうかのフラグ
     * @param userName
     *            ユーザー名
     * @param password
     *            パスワード
     * @return ProjectInfo[] プロジェクト情報
     */
    private ProjectInfo[] fetchProjects(
        String hostName, String port, boolean ssl, String userName, String password) {
        // Runs the project-list command through executeCommand and then reads its error. Any error
        // yields null, so the caller treats null as "nothing to choose from". The user has already
        // been told why, except for NoProjectException.
        SeeProjectsCommand command =
            new SeeProjectsCommand(hostName, port, ssl, userName, password);
        executeCommand(command);
        Throwable e = command.getError();
        if (e == null) {
            ProjectInfo[] prjs = command.getProjects();
            // A missing list with no error shows the message and still returns null.
            if (prjs == null) {
                MessageView.showQuestion("app", "no_project_this_user.message");
            }
            return prjs;
        }

        ProjectInfo[] result = null;
        // No message for this case; the method silently returns null.
        if (e instanceof NoProjectException) {
            // nothing to do now

        } else if (e instanceof NoAccountException) {
            MessageView.showWarning("app", "no_such_user.message");

        } else if (e instanceof IllegalAccountException) {

            MessageView.showInfo("app", "invalid_password.message");

        } else if (e instanceof NeedReBootException) {
            // Only the text after the first space is compared. For example, "FAULT OUT_OF_MEMORY"
            // gives "OUT_OF_MEMORY". A reason with no space falls back to the generic reboot
            // message.
            String fauReason = ((NeedReBootException) e).getFaultReason();

            if (fauReason.indexOf(" ") != -1) {
                String emsg = fauReason.substring(fauReason.indexOf(" ") + 1,
                    fauReason.length());
                if (emsg.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (emsg.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }

        } else if (e instanceof RemoteException) {
            // Uses the same after-first-space parsing as above. The certificate case is matched as
            // a substring rather than by equality.
            String msg = e.getMessage();
            if (msg.indexOf(" ") != -1) {
                String emsg = msg.substring(msg.indexOf(" ") + 1, msg
                    .length());
                if (emsg.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                } else if (emsg.indexOf("No trusted certificate found") != -1) {
                    MessageView.showInfo("app", "cannot_find_key_store.message");
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }

        } else {
            MessageView.reportException(e);
        }

        // Every error path reaches here with null.
        return result;
    }

    /**
     * Diagramサーバーに接続する.
     */
    public void execute() {
        try {
            // すでにログインしているかどうか?
            if (AppContext.loginState.adminUser != null) {
                // The progress dialog is hidden while asking. Any answer other than 0 aborts the
                // login and leaves the admin session in place.
                super.setDialogVisible(false);
                int ans = MessageView.countInfo("app", "admin_logout.message");
                if (ans != 0) {
                    return;
                }

                super.setDialogVisible(true);

                // ログアウトさせる
                // 内部変数の値を設定する(管理者ログアウトのため)
                AppContext.loginState.adminUser.logout3();
                // Clears the window's connection display before the admin user is dropped.
                AppContext.sessionManager.getProjectPane().setWindowParameters(
                    false, "", "", "", false);
                AppContext.loginState.setLoginAdminUser(null);
            }

            // If a user is already logged in, the method returns without a message; finally still
            // disposes the dialog.
            if (AppContext.loginState.loginUser != null) {
                return;
            }

            super.setDialogVisible(false);

            // Carries the project picked in a refresh round into the next dialog, where it also
            // makes createLoginDialog restore host and port.
            String currentProject = null;

            // バッチ処理の場合にはダイアログを表示しないが、
            // Javaアプリケーションの場合にはダイアログを表示する。
            if (!AppContext.isDebugMode()) {
                boolean refreshed = false;
                // Repeats after a refresh, or after OK when any of the five fields is empty.
                // Because || short-circuits, isAllItemsFilled and its warning are skipped after a
                // refresh. Result states other than 1, 2 or 3 simply reach the condition.
                do {
                    WSLoginDialog dialog = createLoginDialog(currentProject);
                    dialog.setVisible(true);
                    if (dialog.getResultState() == 1) {
                        // OKが選ばれたらログインを開始する。
                        loadFromDialog(dialog, true);
                        // A completed OK clears the refresh state, so the loop ends once the
                        // fields are filled.
                        currentProject = null;
                        refreshed = false;
                    } else if (dialog.getResultState() == 3) {
                        // 最新化が選ばれた場合

                        if (!areInputsFilled(
                            dialog.getHostName(), dialog.getPort(),
                            dialog.getUserName(), dialog.getPassword())) {
                            // ユーザー情報が揃えていない
                        } else {
                            // サーバー存在のプロジェクトの情報を得る
                            ProjectInfo[] prjs = fetchProjects(
                                dialog.getHostName(), dialog.getPort(),
                                dialog.getSSL(), dialog.getUserName(),
                                dialog.getPassword());
                            // Null means fetchProjects found no list; the dialog is simply shown
                            // again.
                            if (prjs != null) {
                                // プロジェクト選定成功
                                Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager
                                        .getProjectPane()
                                        .getWrapper()).getComponent();
                                ProjectListDialog pd =
                                        new ProjectListDialog(
                                                frame,
                                                prjs, dialog.getHostName(),
                                                dialog.getPort(),
                                                dialog.getUserName(), true);
                                // Sizes the project list dialog before it is centred on the main
                                // frame.
                                pd.setSize(500, 200);
                                pd.setLocationRelativeTo(frame);
                                pd.setVisible(true);

                                // ユーザーが選ばれたプロジェクト
                                currentProject = pd.getSelectedName();
                                // When a project is picked, host, port, user and password are kept
                                // in the fields so the redisplayed dialog is prefilled.
                                if (currentProject != null) {
                                    // 接続情報を保持する
                                    hostName = dialog.getHostName();
                                    port = dialog.getPort();
                                    userName = dialog.getUserName();
                                    password = dialog.getPassword();
                                }
                            }
                        }
                        // Set whether or not the refresh succeeded, so the dialog always comes
                        // back.
                        refreshed = true;
                    } else if (dialog.getResultState() == 2) {
                        // キャンセルが選ばれた場合、ログインを中止する。
                        return;
                    }

                    // Please WAIT
                    try {
                        // A short pause before the dialog is shown again or the login starts; an
                        // interruption is ignored.
                        Thread.sleep(100);
                    } catch (Exception e) { /* ignore */

                    }

                    // 最新化の後はダイアログを再表示する
                } while (refreshed || !isAllItemsFilled());
            }

            // In debug mode the loop is skipped, so the values from setParameter are used as they
            // stand.
            super.setDialogVisible(true);

            // Returns before any login attempt if the project is absent; the message has already
            // been shown.
            if (!checkProjectOnServer(projectName)) {
                return;
            }

            // Webサーバーログイン
            if (!loginProject()) {
                // loginProject has already shown the reason and cleared the login user.
                return;
            }

            // From here on the server session exists, so each failure below calls runLogoutCommand
            // before returning.
            if (!skipProjectCheck) {
                // リモートプロジェクトがローカルに登録されているか
                if (AppContext.collaborationProperties.isExistedProject(
                    hostName, projectName, userName)) {

                    // 物理ファイルを確認する
                    if (isProjectFileExisting(hostName, projectName, userName)) {
                        // ダウンロードプロジェクトがオープンされるように保証する
                        // true プロジェクトがToggle成功(開いているプロジェクトがクローズされて、ダウンロードプロジェクトを開く)
                        // false プロジェクトがToggle成功しない ログアウト
                        if (!ensureProjectOpened(hostName, projectName, userName)) {
                            // プロジェクトがオープン失敗
                            runLogoutCommand();
                            return;
                        }
                    } else {
                        // プロジェクトファイルを作成する
                        if (!createNewProject()) {
                            runLogoutCommand();
                            return;
                        }
                    }
                } else {
                    // プロジェクトファイルを作成して、接続情報を保存する
                    if (!createNewProject()) {
                        runLogoutCommand();
                        return;
                    }
                }
            }

            // プロジェクトIDを設定する
            AppContext.loginState.loginUser.setProjectId(projectName);
            // Remembers the project name as the default for the next login.
            AppContext.collaborationProperties.setDefaultString("ws.login.project_name", projectName);

            // ユーザーIDを設定する
            AppContext.loginState.loginUser.setUserId(userName);

            // プロジェクト情報の設定
            if (!AppContext.isDebugMode()) {
                AppContext.sessionManager.getProjectPane().setWindowParameters(true,
                    hostName + ":" + port, projectName, userName, ssl);
            }

            // Set only after login and every local project step have succeeded.
            AppContext.loginState.loggedIn = true;

            // 変更履歴の記録を開始する
            ModifyHistoryManager.getManager().setIsRecord(true);

            // XMIファイルをインポートする
            importXmiProject();

        } catch (Exception e) {
            // Any unexpected exception hides the progress dialog and is reported. finally disposes
            // the dialog on every path, including the early returns above.
            super.setDialogVisible(false);
            MessageView.reportException(e);
            return;
        } finally {
            super.disposeDialog();
        }
    }

    /** XMIプロジェクトのインポート. */
    private void importXmiProject() {
        // firstLogin is true only when createNewProject made a new local file during this login.
        ImportXMIWSCommand cmd = new ImportXMIWSCommand();
        if (firstLogin) {
            // 初回ログイン時は、デフォルトでチェックを入れておく。
            cmd.setDefaultSelections(true);
            cmd.setFirstLogin(true);
        }
        executeCommand(cmd);
    }

    /**
     * ログアウトコマンドを実行する.
     */
    private void runLogoutCommand() {
        // 内部呼び出しなので強制的にログアウトを実行する
        LogoutWSCommand cmd = new LogoutWSCommand();
        // An internal logout must not ask the user, so the confirmation is skipped.
        cmd.setSkipConfirm(true);
        executeCommand(cmd);
    }

    /**
     * すべて入力欄がいっぱいかどうかの判断.
     *
     * @return boolean すべて入力欄がいっぱいかどうか
     */
    private boolean isAllItemsFilled() {
        // Checks the fields, not the dialog, so it sees values only after loadFromDialog. It warns
        // and returns false when any of the five is empty.
        if (hostName.equals("") || port.equals("") || projectName.equals("")
                || userName.equals("") || password.equals("")) {
            MessageView.showWarning("app", "input_all_items.message");
            return false;
        }
        return true;
    }

    /**
     * 一部入力欄がいっぱいかどうかの判断.
     *
     * @param hostName
     *            ホスト名
     * @param port
     *            ポート
     * @param userName
     *            ユーザー名
     * @param password
     *            パスワード
     * @return boolean 入力欄がいっぱいかどうか
     */
    private boolean areInputsFilled(
        String hostName, String port, String userName, String password) {
        // Same check as isAllItemsFilled minus the project name, since refresh is used to choose
        // that name.
        if (hostName.equals("") || port.equals("")
                || userName.equals("") || password.equals("")) {
            MessageView.showWarning("app", "input_all_items.message");
            return false;
        }
        return true;
    }

    /**
     * 選択された保存ファイルを取得する.
     *
     * @return File 選択された保存ファイル
     */
    private File selectSaveFile() {

        // A preset path skips the chooser and the overwrite question entirely.
        if (filePath != null) {
            return new File(filePath);
        }

        JFileChooser dlg = null;
        File f = null;
        File defFile = null;

        // デフォルトディレクトーリ
        String defDir = AppContext.getUserDir();

        // 保存ダイアログの初期化
        while (true) {
            // The chooser is rebuilt on each pass, so answering "No" to overwrite shows it again
            // from the same default directory.
            dlg = FileChooserFactory.createFileChooser(defDir);
            dlg.addChoosableFileFilter(ImageFileFilter.PROJECT_FILTER);
            dlg.setFileFilter(ImageFileFilter.PROJECT_FILTER);

            // 「保存」ダイアログ選定のタイトル
            dlg.setDialogTitle(ResourceManager.getInstance().getString("ui.ws_select_file_dialog.title"));

            // 選択ディレクトリー
            dlg.getCurrentDirectory().getAbsolutePath();

            // 既定ファイル名 - プロジェクト名
            String sendFileName = File.separatorChar
                    + projectName + Project.FILE_EXTENTION;
            // The default name is the separator plus the project name plus the project extension;
            // for project "demo" that is the separator followed by "demo" and the extension.
            defFile = new File(sendFileName);
            dlg.setSelectedFile(defFile);

            Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager
                    .getProjectPane().getWrapper()).getComponent();

            // Hides the progress dialog while the chooser is open; it is shown again on both
            // outcomes.
            super.setDialogVisible(false);

            if (dlg.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {

                super.setDialogVisible(true);

                f = dlg.getSelectedFile();
                // デフォルトディレクトーリを保存

                AppContext.setUserDir(f.getParent());

                // The check lowercases only the chosen name. A name without the extension gets it
                // appended, so "demo" becomes "demo" plus the extension.
                if (!f.getName().toLowerCase().endsWith(Project.FILE_EXTENTION)) {

                    f = new File(f.getAbsolutePath() + Project.FILE_EXTENTION);
                }

                if (f.exists()) {
                    super.setDialogVisible(false);

                    // Answer 0 keeps the file, 1 shows the chooser again and 2 cancels. Any other
                    // value also falls through to another chooser round.
                    int result = MessageView.countEntries("app", "ask_overwrite_file.message");

                    super.setDialogVisible(true);

                    if (result == 0) {
                        // Yes
                        break;
                    }
                    if (result == 1) {
                        // No
                        continue;
                    }
                    if (result == 2) {
                        // Cancel
                        return null;
                    }
                } else {
                    break;
                }
            } else {
                super.setDialogVisible(true);
                return null;
            }
        }

        // デフォルトディレクトリを保存する
        AppContext.setUserDir(f.getParent());

        // Reached only with a confirmed file, whose parent directory has just been stored as the
        // user directory.
        return f;
    }

    /**
     * ローカルにプロジェクトファイルがあるかどうかの判断.
     *
     * @param hostName
     *            ホストIP
     * @param projectId
     *            プロジェクトID
     * @param userId
     *            ユーザーID
     * @return boolean あるかどうか
     */
    private boolean isProjectFileExisting(
        String hostName, String projectId, String userId) {
        // The expected file is the registered project path plus the extension. If it is gone, the
        // registration is removed, so the next login treats the project as unregistered.
        String path =
                AppContext.collaborationProperties.getProjectPath(hostName, projectId, userId)
                + Project.FILE_EXTENTION;
        File file = new File(path);
        if (!file.exists()) {
            AppContext.collaborationProperties.removeProject(
                AppContext.collaborationProperties.getProjectPath(hostName, projectId, userId));
            return false;
        }

        return true;
    }

    /**
     * ファイルをプロジェクトとしてオープンする.
     *
     * @param hostName
     *            ホストIP
     * @param projectId
     *            プロジェクトID
     * @param userId
     *            ユーザーID
     * @return boolean オープン成功か失敗か
     */
    private boolean openProject(
        String hostName, String projectId, String userId) {
        // プロジェクト・ファイルをオープンする
        OpenPrjCommand cmd = new OpenPrjCommand();
        // Opens the same path that isProjectFileExisting checked.
        String path =
                AppContext.collaborationProperties.getProjectPath(hostName, projectId, userId)
                + Project.FILE_EXTENTION;
        File file = new File(path);
        cmd.setFile(file);
        cmd.setShowErrorDialog(false);
        // Model verification runs except in debug mode. The command's own error dialog is off so
        // this method can choose the message.
        cmd.setVerifyModel(!AppContext.isDebugMode());
        executeCommand(cmd, 1);
        // An empty error key means the open succeeded.
        if (cmd.getErrorKey().equals("")) {
            // 成功
            return true;

        } else {
            super.setDialogVisible(false);

            // Result code 2 is treated as a cancel: no message is shown and the registration is
            // kept.
            if (cmd.getResultCode() == 2) {
                // キャンセル
                return false;

            } else {
                // エラーメッセージが現される
                MessageView.showInfo("app", "tell_open_fail.message");

                // ファイルを消す
                // （プロジェクト名は変わった場合にも、プロジェクトファイルに合わない）
                AppContext.collaborationProperties.removeProject(
                    AppContext.collaborationProperties.getProjectPath(hostName, projectId, userId));
                // Any other failure drops the registration, so the next login creates a fresh
                // project file.
                return false;
            }
        }
    }

    /**
     * プロジェクトがオープンされるように保証する.
     *
     * @param hostName
     *            ホストIP
     * @param projectId
     *            プロジェクトID
     * @param userId
     *            ユーザーID
     * @return boolean オープン成功か失敗か
     */
    private boolean ensureProjectOpened(
        String hostName, String projectId, String userId) {

        // 現在オープン・プロジェクトを取得する
        Project currentProject = AppContext.recentHistory.getCurrentProject();

        // 現在オープン・プロジェクトを確認する
        if (currentProject != null) {
            // オープン済み

            // ダウンロード・プロジェクトと比べる
            String localProjectPath = currentProject.doc.getDocumentName();
            // Exact string comparison of the open document's name with the expected path. A path
            // spelled differently counts as a different project and triggers close and reopen.
            String remoteProjectPath =
                    AppContext.collaborationProperties.getProjectPath(hostName, projectId, userId)
                    + Project.FILE_EXTENTION;
            if (localProjectPath.equals(remoteProjectPath)) {
                // 開いたプロジェクトはダウンロード・プロジェクトになる
                return true;
            }

            // ダウンロード・プロジェクトが開いていない

            // 現在のプロジェクトがクローズする
            super.setDialogVisible(false);
            // Closes the current project without prompting to save, then reopens the downloaded
            // one.
            ClosePrjSeqCommand cmd = new ClosePrjSeqCommand();
            cmd.setPromptSave(false);
            executeCommand(cmd);
            super.setDialogVisible(true);

            // ダウンロード・プロジェクトを開く
            return openProject(hostName, projectId, userId);
        } else {
            // ダウンロード・プロジェクトを開く
            return openProject(hostName, projectId, userId);
        }
    }

    /**
     * WebサーバーのログインダイアログFactoryメソッド.
     *
     * @param projectName
     *            プロジェクト名
     * @return WSLoginDialog ダイアログ
     */
    private WSLoginDialog createLoginDialog(String projectName) {

        // 親ウインドウ
        Frame frame = (Frame) ((FrameWrapper)
                AppContext.sessionManager.getProjectPane().getWrapper())
                .getComponent();

        // ログイン・ダイアログ
        WSLoginDialog dialog =
                new WSLoginDialog(frame, "PROJECT", projectName, userName, password);
        // After Refresh picked a project, the dialog shows the host and port typed before it.
        if (projectName != null) {
            // A non-null project name means it came from a refresh. Host and port are then
            // restored from the fields, which the refresh branch filled; user and password are
            // always passed from the fields.
            dialog.setServer(hostName, port);
        }
        dialog.setLocationRelativeTo(frame);
        return dialog;
    }

    /**
     * ユーザーをログアウトさせる.
     */
    private void forceLogoutUser() {
        // Builds the service URL from the current fields. Every error is reported here and not
        // rethrown, so loginProject retries the login whatever happens.
        String serviceURL = ServerSession.buildServiceUrl(
            ssl, hostName, port);
        DiagramView service = new DiagramView(serviceURL);
        try {
            // ユーザー名を引渡して、該当ユーザーをログアウトさせる
            service.repealLogin2(userName.toLowerCase());

        } catch (NoAccountException e1) {
            // ユーザーが存在しない
            MessageView.showWarning("app", "cannot_no_login_user_for_deleted.message");
        } catch (NeedReBootException e1) {
            String fauReason = e1.getFaultReason();

            if (fauReason.indexOf(" ") != -1) {
                String emsg = fauReason.substring(fauReason.indexOf(" ") + 1,
                    fauReason.length());
                if (emsg.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                } else if (emsg.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }

        } catch (DBException e1) {
            // DB接続例外
            MessageView.showWarning("app", "db_error.message");

        } catch (RemoteException e1) {
            String msg = e1.getMessage();
            if (msg.indexOf(" ") != -1) {
                String emsg = msg.substring(msg.indexOf(" ") + 1, msg
                    .length());
                if (emsg.equals("NO_SESSION")) {
                    MessageView.showWarning("app", "cannot_connect.message");
                } else {
                    MessageView.showWarning("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showWarning("app", "fail_to_connect.message");
            }

        }
        service = null;
    }

    /**
     * プロジェクトログイン.
     *
     * @return boolean ログインできるかどうか
     */
    private boolean loginProject() {
        boolean retry;

        // サーバーに接続する
        String serviceURL = ServerSession.buildServiceUrl(
            ssl, hostName, port);
        long sessionID = 0L;
        ServerSession result = new ServerSession(serviceURL);
        retry = false;
        // Only the forced-login branch sets retry. The continue after -1 jumps to the condition
        // with retry false, so the loop ends and falls through to clear the login user and return
        // false.
        do {
            retry = false;
            try {
                // Sends the lowercased user name, the encrypted password, the edition and the
                // model version as a string.
                sessionID = result.login2(
                    projectName, userName.toLowerCase(), PasswordEncryptor
                        .encrypt(password), ResourceManager.getEdition(),
                        new Integer(ModelDocument.modelVersion).toString());
                if (sessionID == -1) {
                    super.setDialogVisible(false);
                    MessageView.showInfo("app", "one_project.message");
                    continue;
                } else if (sessionID == -2) {
                    super.setDialogVisible(false);

                    // もう他の所にこのユーザーが接続しているので、
                    // 強制的にログインさせますか。
                    int ans =
                            MessageView.countInfo("app", "other_login.message");

                    super.setDialogVisible(true);

                    // Debug mode always forces the login. Otherwise only answer 0 logs the other
                    // session out and retries.
                    if (!AppContext.isDebugMode() && ans != 0) {
                        return false;

                    } else {
                        // force login
                        retry = true;

                        // 元ユーザーを強制的にログアウトさせる。
                        forceLogoutUser();

                        // 再接続
                        continue;
                    }
                } else {
                    // セッションを保存する
                    AppContext.loginState.setLoginUser(result);

                    // 接続できたので、モデル情報を更新する。
                    AppContext.actionFactory.refresh();
                    // Success returns only after the session is stored and the actions are
                    // refreshed.
                    return true;
                }
            } catch (DBException e) {
                super.setDialogVisible(false);
                // Parses the fault reason after the first space, as in fetchProjects. A reason
                // with no space shows the plain database error.
                String fauReason = e.getFaultReason();
                if (fauReason.indexOf(" ") != -1) {
                    String emsg = fauReason.substring(fauReason.indexOf(" ") + 1,
                        fauReason.length());
                    if (emsg.equals("OUT_OF_MEMORY")) {
                        MessageView.showInfo("app", "server_out_of_memory_error.message");

                    } else if (emsg.equals("NON_COMPATIBLE")) {
                        MessageView.showInfo("app", "server_noncompatible_model_error.message");

                    } else if (emsg.equals("USE_LATER_MODEL")) {
                        MessageView.showInfo("app",
                            "server_use_later_model_error_no_ask.message");

                    } else if (emsg.equals("DIFFERENT_VERSION")) {
                        MessageView.showInfo("app", "server_diff_version.message");
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "db_error.message");
                }
            } catch (NoAccountException e1) {
                // 許可アカウント無し
                super.setDialogVisible(false);
                MessageView.showInfo("app", "no_project_member.message");

            } catch (IllegalAccountException e1) {
                // アカウント不正
                super.setDialogVisible(false);
                MessageView.showInfo("app", "invalid_password.message");

            } catch (NoProjectException e1) {
                // プロジェクトがアクセスできない
                super.setDialogVisible(false);
                MessageView.showInfo("app", "no_project.message");

            } catch (NoEnoughPermissionException e1) {
                super.setDialogVisible(false);
                MessageView.showInfo("app", "no_enough_permission.message");

            } catch (NeedReBootException e1) {
                super.setDialogVisible(false);
                String fauReason = e1.getFaultReason();
                if (fauReason.indexOf(" ") != -1) {
                    String emsg = fauReason.substring(fauReason
                        .indexOf(" ") + 1, fauReason.length());
                    if (emsg.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");

                    } else if (emsg.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }

            } catch (IllegalArgumentException e1) {
                super.setDialogVisible(false);
                // This case only prints the stack trace and shows no message.
                e1.printStackTrace();

            } catch (RemoteException e1) {
                super.setDialogVisible(false);
                String msg = e1.getMessage();
                if (msg.indexOf(" ") != -1) {
                    String emsg = msg.substring(msg.indexOf(" ") + 1, msg
                        .length());
                    if (emsg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");

                    } else if (emsg.indexOf("No trusted certificate found") != -1) {
                        MessageView.showInfo("app", "cannot_find_key_store.message");
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        } while (retry);
        // Every failure path ends here, so a failed attempt never leaves a stored login user.
        AppContext.loginState.setLoginUser(null);
        return false;
    }

    /**
     * サーバー上でプロジェクトが存在かどうかのチェック.
     *
     * @param projectName
     *            プロジェクト名
     * @return boolean プロジェクトがあるかどうか
     */
    private boolean checkProjectOnServer(String projectName) {
        // retry is reset to false and never set true, so the body runs once.
        boolean retry;

        String serviceURL = ServerSession.buildServiceUrl(
            ssl, hostName, port);
        DiagramView service = new DiagramView(serviceURL);
        boolean result = false;
        retry = false;
        do {
            retry = false;
            try {
                result = service.checkServerDirectory(projectName);
            } catch (RemoteException e1) {
                // A remote error is reported, the progress dialog is shown again and false is
                // returned without the "no project" message.
                super.setDialogVisible(false);
                String msg = e1.getMessage();
                if (msg.indexOf(" ") != -1) {
                    String emsg = msg.substring(msg.indexOf(" ") + 1, msg
                        .length());
                    if (emsg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
                super.setDialogVisible(true);
                return false;
            }
        } while (retry);

        // プロジェクトがあるかどうか
        if (!result) {
            // A false answer from the server means the project directory does not exist.
            MessageView.showInfo("app", "no_project.message");
        }

        return result;
    }

    /**
     * 接続ファイルを保存する.
     *
     * @param f
     *            選択された保存ファイル
     */
    private void saveConnectionInfo(File f) {
        // 接続ファイルを保存する
        String fileName = f.getAbsolutePath();
        // The extension is searched in a lowercased copy and cut from the original. For example,
        // "/home/a/demo" plus the extension becomes "/home/a/demo".
        String fileNameLowerCase = fileName.toLowerCase();
        if (fileNameLowerCase.lastIndexOf(Project.FILE_EXTENTION) != -1) {
            fileName = fileName.substring(0,
                fileNameLowerCase.lastIndexOf(Project.FILE_EXTENTION));
        }
        String proxyHostName = "";
        String proxyPort = "";
        // The SSL flag is passed as "true" or "false" in the argument slot held by proxyHostName.
        if (ssl) {
            proxyHostName = "true";
        } else {
            proxyHostName = "false";
        }
        String proxyUsed = "";
        // With remember on, the password and "true" are stored. Otherwise an empty password and
        // "false" are stored.
        if (rememberPassword) {
            AppContext.collaborationProperties.setFileInfo(hostName, port, projectName,
                userName, password, proxyHostName, "true", fileName);
        } else {
            AppContext.collaborationProperties.setFileInfo(hostName, port, projectName,
                userName, "", proxyHostName, "false", fileName);
        }
    }

    /**
     * ファイルをプロジェクトとして作成する.
     *
     * @return boolean 作成できるかどうか
     */
    private boolean createNewProject() {
        // 接続ファイル保存の場所を選ぶする
        File selectedFile = selectSaveFile();
        // キャンセルが選ばれたら
        if (selectedFile == null) {
            return false;
        }

        // Makes importXmiProject preselect its defaults. It is reached only when a file was
        // chosen.
        firstLogin = true;

        // ローカルパスを作成して、接続情報を保存する
        saveConnectionInfo(selectedFile);

        // ファイルを保存する
        CreateNewPrjCommand newPrj = new CreateNewPrjCommand();
        // setSynchronous(false) is applied before executeCommand runs the new-project command.
        newPrj.setSynchronous(false);

        // 失敗のときにエラーダイアログを表示しないようにこのコマンドの入行
        newPrj.setShowErrorDialog(false);
        executeCommand(newPrj);

        // プロジェクトを保存する
        SaveAsPrjCommand savePrj = new SaveAsPrjCommand();
        savePrj.setFile(selectedFile);
        // Overwrite was already confirmed in selectSaveFile, so the save command does not ask
        // again.
        savePrj.setConfirmOverwrite(false);

        executeCommand(savePrj);

        String errorMsg = savePrj.getErrorMessage();
        // Only a non-empty error message counts as failure, and execute then logs out.
        if (errorMsg != null && !errorMsg.equals("")) {
            return false;
        }
        return true;
    }

}
