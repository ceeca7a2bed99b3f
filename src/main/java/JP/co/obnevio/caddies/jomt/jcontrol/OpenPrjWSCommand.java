/*
 * Opens a project for collaborative work, first refreshing the local copy from the server when a
 * login's project is open. perform disables the new-project and open-project actions around the
 * command body. execute either writes the server's project into the current local file and closes
 * it, or asks for a file. It then loads the file and runs openProject directly or on the Swing
 * event thread. openProject registers and repairs the project, builds its view and, for
 * collaboration projects, queues a login and starts history recording.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import unnamed.MainWindow;
import unnamed.ServerSession;
import unnamed.AppContext;
import unnamed.ToolAction;
import unnamed.MessageView;

/**
 * プロジェクトを開く共作業処理コマンドのクラスです。
 */
public class OpenPrjWSCommand extends ServerLongCommand implements Runnable {

    // 開くプロジェクト
    private Project project = null;

    // 開くファイル
    private File file = null;

    // エラーダイアログを表示する場合
    private boolean showErrorDialog = true;

    // 同期処理する場合
    private boolean synchronous = false;
    /**
     * Passed to setFilterStreams before the document is loaded.
     */
    public boolean verifyModel = true;
    /**
     * Written only on failure; for an Error without a message, the error's class name is used.
     */
    private String errorKey = "";

    public void setFile(String path) {
        setFile(new File(path));
    }

    /**
     * ファイルのセッターです。
     *
     * @param file
     *            開くファイル
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * エラーダイアログを表示する場合のセッターです。
     *
     * @param show
     *            エラーダイアログを表示する場合
     */
    public void setShowErrorDialog(boolean show) {
        this.showErrorDialog = show;
    }

    /**
     * 同期処理する場合のセッターです。
     *
     * @param sync
     *            同期処理する場合
     */
    public void setSynchronous(boolean sync) {
        this.synchronous = sync;
    }

    public void setVerifyModel(boolean sync) {
        this.verifyModel = sync;
    }

    public String getErrorKey() {
        return errorKey;
    }

    /**
     * コマンドを実行します。
     */
    public void perform() {
        // このコマンドを実行している間、「新規」、「開く」メニューは実行させない
        MainWindow window = AppContext.sessionManager.getProjectPane();
        Action create = null;
        Action open = null;

        if (window != null) {
            create = window.getAction("CreateNewPrjSeq");
            open = window.getAction("OpenPrjSeq");
        } else {
            create = new ToolAction("CreateNewPrjSeq");
            open = new ToolAction("OpenPrjSeq");
        }

        if (create != null) {
            create.setEnabled(false);
        }
        if (open != null) {
            open.setEnabled(false);
        }

        // Unlike OpenPrjCommand, no shared monitor is taken around the body here.
        super.perform();

        if (create != null) {
            create.setEnabled(true);
        }
        if (open != null) {
            open.setEnabled(true);
        }
    }

    public void run() {
        openProject();
    }

    /**
     * プロジェクトを開きます。
     */
    public void execute() {
        // Recording stays off unless openProject finds a collaboration project; no other path here
        // turns it back on.
        ModifyHistoryManager.getManager().setIsRecord(false);
        try {
            // ログイン中はサーバのプロジェクトをローカルのファイルに取得する
            if (file == null && isServerProjectOpen()) {
                file = fetchServerProject();
                if (file == null) {
                    return;
                }
            }
            // ファイルが未指定の場合はファイルダイアログを表示する
            if (file == null) {
                file = AppContext.FigureFactory.getProjectFileChooser().chooseFile();
                if (file == null) {
                    return;
                }
            }
            if (!file.canRead()) {
                MessageView.showError("app", "tell_open_fail.message");
                return;
            }
            if (project == null) {
                project = new Project();
            }

            if (AppContext.sessionManager.getProjectPane() != null) {
                project.doc.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
            }
            project.doc.setFilterStreams(verifyModel);
            // No lock or read-only check is made before loading, unlike OpenPrjCommand.
            project.doc.load(file.getAbsolutePath());

            if (!synchronous) {
                SwingUtilities.invokeLater(this);
            } else {
                openProject();
            }
        } catch (IOException e) {
            // Under Web Start, IOExceptions set neither a dialog nor errorKey.
            if (!AppContext.isWebStart()) {

                if (showErrorDialog) {
                    MessageView.showError("app", "tell_open_fail.message");
                }
                errorKey = "tell_open_fail.message";
            }
        } catch (CancelException e) {
            // A CancelException here is reported with a different message key than OpenPrjCommand
            // uses.
            MessageView.showError("app", "client_use_later_model_error_no_ask.message");
            errorKey = "client_use_later_model_error_no_ask.message";
        } catch (NonCompatibleException e) {
            MessageView.showError("app", "noncompatible_model_error.message");
            errorKey = "noncompatible_model_error.message";
        } catch (java.lang.Exception e) {
            MessageView.reportException(e);
            errorKey = e.getMessage();
        } catch (Error e) {
            MessageView.reportException(e);
            errorKey = e.getMessage();
            if (errorKey == null) {
                errorKey = e.getClass().getName();
            }
        } finally {
            // Runs on every path, including the early returns above.
            super.disposeDialog();
        }
    }

    /**
     * Whether a user is logged in and the local file of the login's project is open
     * (LoginWSCommand opens or makes it).
     */
    private boolean isServerProjectOpen() {
        Project current = AppContext.recentHistory.getCurrentProject();
        return AppContext.loginState.loginUser != null && current != null
                && AppContext.collaborationProperties.isCollaborationProject(
                        current.doc.getDocumentName());
    }

    /**
     * Writes the project as the server holds it into the open local file of the login's project
     * and closes the open project, so that the file is opened again from the server's copy.
     *
     * @return the local file, or null after a failure that was shown
     */
    private File fetchServerProject() throws IOException {
        // The local path is the current project's document name, so the server's bytes overwrite
        // that file; an IOException from the write propagates to execute's handler.
        ServerSession session = AppContext.loginState.loginUser;
        File local = new File(AppContext.recentHistory.getCurrentProject().doc.getDocumentName());
        try {
            byte[] bytes = session.getClientService2().getProjectFile(session.getProjectId());
            Files.write(local.toPath(), bytes);
        } catch (NoProjectException e) {
            MessageView.showInfo("app", "no_project.message");
            return null;
        } catch (RemoteException e) {
            MessageView.showInfo("app", "fail_to_connect.message");
            return null;
        }
        // Closed without a save prompt; execute then loads the file just written.
        ClosePrjSeqCommand close = new ClosePrjSeqCommand();
        close.setPromptSave(false);
        executeCommand(close);
        return local;
    }

    /**
     * プロジェクトを開きます。
     */
    private void openProject() {

        // マネージャにプロジェクトを設定
        AppContext.recentHistory.registerProject(project);

        correctModels();

        if (!AppContext.isDebugMode()) {
            AppContext.modelEditorUtils.openProject(project);
        }
        project.syncProperty();
        // プロジェクトラベルを作成
        if (!AppContext.isDebugMode()) {
            // The view is created on every open, whereas OpenPrjCommand skips this when a project
            // window exists.
            CreateProjectViewCommand csubcmd = new CreateProjectViewCommand();
            csubcmd.setProject(project);
            executeCommand(csubcmd);
        }

        if (!AppContext.isDebugMode()) {
            AppContext.modelEditorUtils.refresh();
            String title = AppContext.sessionManager.getDiagramIds();
            AppContext.recentHistory.addRecentFile(project.doc.getDocumentName(), title);

            project.doc.addStoreListener(AppContext.sessionManager);
        }

        String savedProject = AppContext.recentHistory.getCurrentProject().doc.getDocumentName();
        if (AppContext.collaborationProperties != null
                && AppContext.collaborationProperties.isCollaborationProject(savedProject)) {
            AppContext.loginState.ready = true;
            // The login is only queued when dialogs are allowed; recording starts either way for a
            // collaboration project.
            if (showErrorDialog) {
                LoginWSCommand subcmd = new LoginWSCommand();
                subcmd.setSkipProjectCheck(true);
                enqueueCommand(subcmd, 1);
            }
            // コマンドの履歴取得を開始する
            ModifyHistoryManager.getManager().setIsRecord(true);
        }
    }

    /**
     * The Correct* commands run before the ProjectModel entry is ensured, which is the reverse of
     * OpenPrjCommand's order, and CorrectAllInvalidModel runs first.
     */
    private void correctModels() {
        Iterator es = project.doc.entityIterator();
        while (es.hasNext()) {
            Object obj = es.next();
            if (obj instanceof IClassifierRolePresentation) {
                ((IClassifierRolePresentation) obj).adjustToOneLine();
            }
        }

        // つぎつぎに修正を行う
        executeCommand("CorrectAllInvalidModel%false");
        executeCommand("CorrectModelForProjectModel%false");
        executeCommand("CorrectModelForInvalidNamespace%false");
        executeCommand("CorrectModelForCommentAnnotatedElement%false");
        executeCommand("CorrectPresentation%false");
        executeCommand("CorrectUML2%false");

        // プロジェクトモデルがなければ作成する
        try {
            project.doc.getEntry("ProjectModel");
        } catch (BadEntityException e) {
            project.doc.setTransactionsEnabled(false);
            UModelImp model = new UModelImp();
            project.doc.addEntity(model);
            project.doc.putEntry("ProjectModel", model);
            project.doc.setTransactionsEnabled(true);
        }

    }

}
