/*
 * Logs an administrator into a remote server. The host, port, user, password and SSL fields are
 * filled by setParameter or by the login dialog, and execute and loginAdmin then read them.
 * execute returns at once if an admin is already logged in, and it stops if an open project cannot
 * be closed. Outside debug mode it shows the dialog until all four text fields are filled or the
 * user cancels, then calls loginAdmin. That method turns the server's negative return codes and
 * its exceptions into messages, and it can remove a competing login and retry. The inherited
 * progress dialog is hidden around every modal dialog or message and is disposed when execute
 * finishes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.jview.WSLoginDialog;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.awt.Frame;
import java.rmi.RemoteException;

import unnamed.DiagramView;
import unnamed.ResourceManager;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PasswordEncryptor;
import unnamed.FrameWrapper;

public class LoginAdminWSCommand extends ServerLongCommand {

    /** Login dialog host name. */
    private String hostName = "";

    /** Login dialog port. */
    private String port = "";

    /** Login dialog user name. */
    private String userName = "";

    /** Login dialog password. */
    private String password;

    /**
     * True by default; only an accepted setParameter string turns it off.
     */
    private boolean ssl = true;

    /** Login dialog password save. */
    private boolean passwordRemember = true;

    /**
     * Accepts exactly four colon-separated parts, host:port:user:password. For example,
     * "srv:8080:adm:pw" sets all four fields and disables SSL. A null or empty string, or any
     * other number of parts, leaves every field unchanged.
     */
    public void setParameter(String cmdStr) {
        if (cmdStr == null || cmdStr.equals("")) {
            return;
        }
        String[] params = cmdStr.split(":");
        if (params.length != 4) {
            return;
        }
        hostName = params[0];
        port = params[1];
        userName = params[2];
        password = params[3];

        ssl = false;
    }

    public void execute() {
        try {
            if (AppContext.loginState.adminUser != null) {
                return;
            }
            // True means a project is still open after the close attempt, so the login is
            // abandoned.
            if (this.closeOpenProject()) {
                return;
            }
            // In debug mode no dialog is shown, and the login uses whatever the fields already
            // hold.
            if (!AppContext.isDebugMode()) {
                WSLoginDialog loginDlg = this.createLoginDialog();
                while (true) {
                    // Hides the progress dialog so it does not sit over the modal login dialog.
                    super.setDialogVisible(false);
                    loginDlg.setVisible(true);

                    // Any result other than 1 counts as cancel.
                    if (loginDlg.getResultState() != 1) {
                        return;
                    }
                    // set login info.
                    hostName = loginDlg.getHostName();
                    port = loginDlg.getPort();
                    userName = loginDlg.getUserName();
                    password = loginDlg.getPassword();
                    ssl = loginDlg.getSSL();
                    passwordRemember = loginDlg.getPasswordRemamber();

                    try {
                        // Wait for refresh dialog.
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }

                    // On failure a warning has been shown, and the same dialog is displayed again
                    // with its entries.
                    if (this.validateInput()) {
                        loginDlg = null;
                        break;
                    }
                }
                // Shows the progress dialog again for the network login that follows.
                super.setDialogVisible(true);
            }
            this.loginAdmin();
        } catch (Exception e) {
            // Hides the progress dialog before reporting, so the report is not covered by it.
            super.setDialogVisible(false);
            MessageView.reportException(e);
        } finally {
            // Also runs on the early returns, so the progress dialog is always disposed.
            super.disposeDialog();
        }
    }

    /**
     * Hides the progress dialog while the close command runs, then reports whether a project is
     * still current.
     */
    private boolean closeOpenProject() {
        if (AppContext.recentHistory.getCurrentProject() != null) {
            super.setDialogVisible(false);
            executeCommand(new ClosePrjSeqCommand());
            super.setDialogVisible(true);
        }
        if (AppContext.recentHistory.getCurrentProject() == null) {
            return false;
        }
        return true;
    }

    private boolean validateInput() {
        if (hostName.equals("") || port.equals("") || userName.equals("") || password.equals("")) {
            MessageView.showWarning("app", "input_all_items.message");
            return false;
        }
        return true;
    }

    private WSLoginDialog createLoginDialog() {
        Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        WSLoginDialog loginDlg = new WSLoginDialog(frame, "ADMIN");
        loginDlg.setLocationRelativeTo(frame);
        return loginDlg;
    }

    /**
     * Asks the server to drop the existing login of the lowercased user. It is called after
     * loginAdmin gets -2 and before its retry. Each failure only shows a warning and does not stop
     * the retry.
     */
    private void checkAdminLogin() {
        String url = DiagramView.buildServiceUrl(ssl, hostName, port);
        DiagramView session = new DiagramView(url);
        try {
            session.repealLogin2(userName.toLowerCase());
        } catch (NoAccountException e) {
            MessageView.showWarning("app", "cannot_no_login_user_for_deleted.message");
        } catch (NeedReBootException e) {
            String errmsg = e.getFaultReason();
            // The reason code is the text after the first space, e.g. "X OUT_OF_MEMORY" gives
            // "OUT_OF_MEMORY". Without a space, the general reboot warning is shown.
            if (errmsg.indexOf(" ") != -1) {
                errmsg = errmsg.substring(errmsg.indexOf(" ") + 1, errmsg.length());
                if (errmsg.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (errmsg.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
        } catch (DBException e) {
            MessageView.showWarning("app", "db_error.message");
        } catch (RemoteException e) {
            String errmsg = e.getMessage();
            // Same parsing: only the code "NO_SESSION" after the first space gives the
            // cannot-connect warning.
            if (errmsg.indexOf(" ") != -1) {
                errmsg = errmsg.substring(errmsg.indexOf(" ") + 1, errmsg.length());
                if (errmsg.equals("NO_SESSION")) {
                    MessageView.showWarning("app", "cannot_connect.message");
                } else {
                    MessageView.showWarning("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showWarning("app", "fail_to_connect.message");
            }
        }
        session = null;
    }

    private void loginAdmin() {
        String url = DiagramView.buildServiceUrl(ssl, hostName, port);
        DiagramView session = new DiagramView(url);
        long userId = 0;
        boolean queueFlag = false;
        int loopCount;
        do {
            // Reset on every pass, so only the -2 branch that sets it to 1 makes the loop run
            // again.
            loopCount = 0;
            super.setDialogVisible(true);
            try {
                // Sends the lowercased user name, the encrypted password, the edition and the
                // model version as a decimal string.
                userId = session.loginAsAdmin(userName.toLowerCase(), PasswordEncryptor.encrypt(password), ResourceManager
                        .getEdition(), new Integer(ModelDocument.modelVersion).toString());
                super.setDialogVisible(false);
                // -1 shows a message; continue jumps to the while test, which ends the loop
                // because loopCount is 0.
                if (userId == -1L) {
                    MessageView.showInfo("app", "one_admin_project.message");
                    continue;
                } else if (userId == -2L) {
                    // -2 means another login exists. In debug mode, or when the user answers 0,
                    // that login is removed and the loop tries again; otherwise the method
                    // returns.
                    if (AppContext.isDebugMode() || MessageView.countInfo("app", "other_login.message") == 0) {
                        loopCount = 1;
                        this.checkAdminLogin();
                        continue;
                    } else {
                        return;
                    }
                } else if (userId == -3L) {
                    // -3 shows the database error, and the loop ends as for -1.
                    MessageView.showInfo("app", "db_error.message");
                    continue;
                }

                // Any other id is success: the session is stored and, outside debug mode, the
                // window gets "host:port", the user name and the SSL flag.
                AppContext.loginState.setLoginAdminUser(session);
                if (!AppContext.isDebugMode()) {
                    AppContext.sessionManager.getProjectPane().setWindowParameters(true, hostName + ":" + port, "", userName, ssl);
                }

                session.setProjectName(userName);

                MessageView.showQuestion("app", "do_admin_login.message");
            } catch (DBException e) {
                // Failed to login.
                super.setDialogVisible(false);
                // The fault reason is parsed after its first space: "OUT_OF_MEMORY" and
                // "DIFFERENT_VERSION" get their own messages, and anything else is a database
                // error.
                String errmsg = e.getFaultReason();
                if (errmsg.indexOf(" ") != -1) {
                    errmsg = errmsg.substring(errmsg.indexOf(" ") + 1, errmsg.length());
                    if (errmsg.equals("OUT_OF_MEMORY")) {
                        MessageView.showInfo("app", "server_out_of_memory_error.message");
                    } else if (errmsg.equals("DIFFERENT_VERSION")) {
                        MessageView.showInfo("app", "server_diff_version.message");
                    } else {
                        MessageView.showInfo("app", "db_error.message");
                    }
                } else {
                    MessageView.showInfo("app", "db_error.message");
                }
            } catch (NoAccountException e) {
                // User is not admin.
                super.setDialogVisible(false);
                MessageView.showInfo("app", "not_admin_member.message");
            } catch (IllegalAccountException e) {
                // Invalid username or password.
                super.setDialogVisible(false);
                MessageView.showInfo("app", "invalid_password.message");
            } catch (NoEnoughPermissionException e) {
                // Insufficient permission.
                super.setDialogVisible(false);
                MessageView.showInfo("app", "no_enough_permission.message");
            } catch (NeedReBootException e) {
                // Server need reboot.
                super.setDialogVisible(false);
                // Uses the same reboot parsing as checkAdminLogin, but runs within the login loop.
                String errmsg = e.getFaultReason();
                if (errmsg.indexOf(" ") != -1) {
                    errmsg = errmsg.substring(errmsg.indexOf(" ") + 1, errmsg.length());
                    if (errmsg.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (errmsg.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } catch (IllegalArgumentException e) {
                super.setDialogVisible(false);
                e.printStackTrace();
            } catch (RemoteException e) {
                // Failed to connect server.
                e.printStackTrace();
                super.setDialogVisible(false);
                String errmsg = e.getMessage();
                // The message is parsed after its first space. "NO_SESSION" and any text
                // containing "No trusted certificate found" get their own messages, and everything
                // else is a connection failure.
                if (errmsg.indexOf(" ") != -1) {
                    errmsg = errmsg.substring(errmsg.indexOf(" ") + 1, errmsg.length());
                    if (errmsg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                    } else if (errmsg.indexOf("No trusted certificate found") != -1) {
                        MessageView.showInfo("app", "cannot_find_key_store.message");
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        } while (loopCount != 0);
    }

}
