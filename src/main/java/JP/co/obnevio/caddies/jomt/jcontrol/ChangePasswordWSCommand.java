/*
 * Lets the logged-in user edit the server account named by the "ws.login.user_name" collaboration
 * property. It fetches the user list, picks the matching user, shows an edit dialog, validates the
 * input and sends the change with changeUser. The dialog loop ends when the user cancels or
 * confirms with any result other than 3, so a result of 3 saves and then reopens the dialog. The
 * inherited progress dialog is hidden before every message and while the edit dialog is open, and
 * disposeDialog in finally releases it on every exit path. A server error whose token after the
 * first space is "NO_SESSION" clears the stored login state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.PasswordEncryptor;
import unnamed.FrameWrapper;
import unnamed.UserEditDialog;

public class ChangePasswordWSCommand extends ServerLongCommand {

    public ChangePasswordWSCommand() {
    }

    public void execute() {

        try {

            // ユーザ群を取得
            List users = new ArrayList();
            try {
                // Replaces the empty default list with a fixed-size list view of the server's
                // array, but only when the call succeeds.
                users = Arrays.asList(AppContext.loginState.loginUser.getUsers());
            }
            catch (NeedReBootException e) {
                super.setDialogVisible(false);
                String msg = e.getFaultReason();
                // The fault reason is read as a prefix, a space and a token, and only the text
                // after the first space is matched. So "x OUT_OF_MEMORY" selects the out-of-memory
                // warning, and a reason with no space falls back to the generic reboot message.
                if (msg.indexOf(" ") != -1) {
                    msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
                    if (msg.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    }
                    else if (msg.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    }
                    else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                }
                else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
                // Both failure paths return before the dialog is built, and the finally block
                // still disposes the progress dialog.
                return;
            }
            catch (RemoteException e) {
                super.setDialogVisible(false);
                String msg = e.getMessage();
                if (msg.indexOf(" ") != -1) {
                    msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
                    // A lost session logs the client out. The project and user IDs are cleared,
                    // the project pane is reset, the login user is dropped and the logged-in flag
                    // is turned off.
                    if (msg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().
                                setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginUser(null);
                        AppContext.loginState.loggedIn = false;
                    }
                    else {
                        // Any other token, or a message with no space, only reports the connection
                        // failure and leaves the login state as it is.
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                }
                else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
                return;
            }

            // 該当するユーザーをリストから取得
            User user = null;
            String name = AppContext.collaborationProperties.getDefaultString("ws.login.user_name");
            // The first user whose name equals the configured name wins, and a later user with the
            // same name is ignored.
            for (int i = 0; i < users.size(); i++) {
                if (name.equals(((User) users.get(i)).getName())) {
                    user = (User) users.get(i);
                    break;
                }
            }
            // Finding no matching user is handled like a lost session, and the client is logged
            // out the same way.
            if (user == null) {
                super.setDialogVisible(false);
                MessageView.showInfo("app", "cannot_connect.message");
                AppContext.loginState.loginUser.setProjectId(null);
                AppContext.loginState.loginUser.setUserId(null);
                AppContext.sessionManager.getProjectPane().
                        setWindowParameters(false, "", "", "", false);
                AppContext.loginState.setLoginUser(null);
                AppContext.loginState.loggedIn = false;
                return;
            }
            // アカウント変更ダイアログを表示
            Frame parent = (Frame) (
                    ((FrameWrapper)
                            AppContext.sessionManager.getProjectPane().getWrapper()).
                    getComponent()
                    );
            // Edits the found user in "EDIT" mode. The dialog is built once and shown again on
            // each pass of the loop below.
            UserEditDialog dialog = new UserEditDialog(parent, user, "EDIT", false);
            // Fixed size of 400 by 150, centered on the project window's frame.
            dialog.setSize(400, 150);
            dialog.setLocationRelativeTo(parent);

            // Empty defaults, overwritten only when the dialog returns a result other than cancel.
            String user_name = "";
            String password = "";
            String repassword = "";

            do {

                // 2 はキャンセル
                dialog.setResult(2);

                // The progress dialog is hidden while the edit dialog is shown and is restored
                // once setVisible returns and the result has been read.
                super.setDialogVisible(false);
                dialog.setVisible(true);
                int result = dialog.getResult();
                super.setDialogVisible(true);

                if (result != 2) {
                    // The group member IDs are fetched right after these fields are read, on every
                    // confirmed pass and before validation.
                    user_name = dialog.getUserName();
                    password = dialog.getPasswordText();
                    repassword = dialog.getRePasswordText();
                    // ユーザーが所属するグループのメンバーID群を取得
                    String[] groupIds = getMemberIds(user);
                    // Invalid input reopens the dialog, because continue jumps to the always-true
                    // loop test.
                    if (!validatePasswords(user_name, password, repassword)) {
                        continue;
                    }
                    // ユーザーを変更
                    if (dialog.isChanged()) {
                        // Only a password the user changed is encrypted. Otherwise the dialog's
                        // password text is sent as it is.
                        String encryptedPassword = PasswordEncryptor.encrypt(password);
                        updateUser(user, user_name, encryptedPassword, groupIds);
                    }
                    else {
                        updateUser(user, user_name, password, groupIds);
                    }
                    // updateUser reports its own failures and returns normally. So with result 3
                    // the dialog reopens whether or not the change succeeded.
                    if (result != 3) {
                        break;
                    }
                }
                else {
                    break;
                }
            }
            while (true);

        }
        catch (Throwable e) {
            // Anything not handled above, including runtime errors, hides the progress dialog and
            // is reported, and the finally block then disposes it.
            super.setDialogVisible(false);
            MessageView.reportException(e);
        }
        finally {
            super.disposeDialog();
        }
    }

    /**
     * ユーザーが所属するグループのメンバーID群を取得します。
     * @param user ユーザ
     * @return String[] ユーザーが所属するグループのメンバーID群
     */
    private String[] getMemberIds(User user) {

        // On failure getUserGroupIds returns an empty array. The guard below also covers a null
        // from the server call, so getMembers always receives an array.
        String[] groupIds = getUserGroupIds(user);

        if (groupIds == null) {
            groupIds = new String[0];
        }

        // メンバーリストを取得
        List members = null;
        // When adminUser is present it is queried instead of loginUser. getUserGroupIds follows
        // the same rule.
        if (AppContext.loginState.adminUser != null) {
            members = Arrays.asList(
                    AppContext.loginState.adminUser.getMembers(groupIds));
        }
        else {
            members = Arrays.asList(
                    AppContext.loginState.loginUser.getMembers(groupIds));
        }

        // メンバーIDリストを作成
        String[] memberIds = new String[members.size()];
        // Copies each Member's ID into the same index, in the order getMembers returned them, so
        // two members give a two-element array. execute passes the result to changeUser as its
        // memberIds argument.
        for (int i = 0; i < members.size(); i++) {
            memberIds[i] = ((Member) members.get(i)).getId();
        }
        return memberIds;
    }

    /**
     * ユーザーが所属するグループID群を取得します。
     * @param user ユーザ
     * @return ユーザーが所属するグループID群
     */
    private String[] getUserGroupIds(User user) {

        // Stays empty when a lookup below fails, because every handler only reports the problem
        // and falls through to the return.
        String[] groupIds = new String[0];
        try {
            // グループリストを取得
            if (AppContext.loginState.adminUser != null) {
                groupIds = AppContext.loginState.adminUser.
                        getGroupsContainingUser(user.getId());
            }
            else {
                groupIds = AppContext.loginState.loginUser.
                        getGroupsContainingUser(user.getId());
            }
        }
        catch (NoAccountException e) {
            // A missing account is only reported, and the caller continues with no group IDs.
            MessageView.showInfo("app", "no_such_user.message");
        }
        catch (RemoteException e) {
            // Same first-space parsing as in execute: only the token after the first space is
            // compared with "NO_SESSION".
            String msg = e.getMessage();
            if (msg.indexOf(" ") != -1) {
                msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
                if (msg.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    // With adminUser, only its project name, the login info and adminUser
                    // itself are cleared. Otherwise the loginUser fields are reset.
                    if (AppContext.loginState.adminUser != null) {
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().
                                setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    }
                    else {
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().
                                setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginUser(null);
                        AppContext.loginState.loggedIn = false;
                    }
                }
                else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
            else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        }
        return groupIds;
    }

    /**
     * ユーザーを変更します。
     *
     * @param user        変更するユーザー
     * @param user_name   新ユーザー名
     * @param password    新パスワード
     * @param memberIds   グループメンバーID
     */
    private void updateUser(User user, String user_name, String password, String[] memberIds) {
        // The change is always sent through loginUser, even when adminUser is set for the lookups.
        try {
            // ユーザーを変更
            AppContext.loginState.loginUser.changeUser(user.getId(), user_name,
                    password, memberIds);
        }
        catch (NoAccountException e) {
            // Each handler hides the progress dialog, shows its message and returns. So the
            // success message at the end appears only when changeUser returned normally.
            super.setDialogVisible(false);
            MessageView.showInfo("app", "cannot_edit_user_no_group.message");
            return;
        }
        catch (NoGroupException e) {
            super.setDialogVisible(false);
            MessageView.showInfo("app", "cannot_edit_user_for_deleted.message");
            return;
        }
        catch (DuplicateUserException e) {
            super.setDialogVisible(false);
            MessageView.showInfo("app", "cannot_edit_to_double_user.message");
            return;
        }
        catch (NeedReBootException e) {
            super.setDialogVisible(false);
            String msg = e.getFaultReason();
            // Same parsing as in execute. The text after the first space picks the out-of-memory
            // or license warning, and anything else gives the reboot message.
            if (msg.indexOf(" ") != -1) {
                msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
                if (msg.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                }
                else if (msg.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                }
                else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            }
            else {
                MessageView.showWarning("app", "need_reboot.message");
            }
            return;
        }
        catch (DBException e) {
            super.setDialogVisible(false);
            MessageView.showInfo("app", "db_error.message");
            return;
        }
        catch (RemoteException e) {
            super.setDialogVisible(false);
            String msg = e.getMessage();
            if (msg.indexOf(" ") != -1) {
                msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
                // A lost session clears the same login fields as in execute.
                if (msg.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.loginUser.setProjectId(null);
                    AppContext.loginState.loginUser.setUserId(null);
                    AppContext.sessionManager.getProjectPane().
                            setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginUser(null);
                    AppContext.loginState.loggedIn = false;
                }
                else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
            else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
            return;
        }

        // Reached only after a successful change.
        super.setDialogVisible(false);
        MessageView.showQuestion("app", "edited_user.message");
    }

    /**
     * ユーザー名とパスワードの入力内容が正しいかどうかチェックします。<br>
     *
     *
     * @param user_name   ID
     * @param password    パスワード
     * @param repassword  確認パスワード
     * @return boolean    入力内容が正しければtrue
     */
    private boolean validatePasswords(String user_name, String password, String repassword) {

        // 入力がすべて行われていなければ再入力
        if (user_name.equals("") || password.equals("") || repassword.equals("")) {
            // The progress dialog is hidden before each message, and execute shows it again after
            // the next dialog pass.
            super.setDialogVisible(false);
            MessageView.showInfo("app", "input_all_items.message");
            return false;
        }
        // パスワード確認
        if (!password.equals(repassword)) {
            // Reached only when all three fields are non-empty, so each call shows at most one
            // message.
            super.setDialogVisible(false);
            MessageView.showInfo("app", "different_password.message");
            return false;
        }

        return true;
    }
}
