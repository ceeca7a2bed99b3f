/*
 * Handles model locks for one server-side project. It lists the project's models through the
 * logged-in admin user, replaces each lock's user ID with the member's name, and requests lock
 * changes. Server failures become user messages. When a RemoteException's text after the first
 * space is NO_SESSION, the project name, the stored window credentials and the logged-in admin
 * user are also cleared. tryLock reports success as a boolean, and getModels returns an empty
 * array when the server call fails.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.NoSuchLockException;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ModelLockManager implements ProjectLockable {
    /**
     * 親プロジェクト。
     */
    private ProjectInfo projectInfo;

    /**
     * 新しくオブジェクトを作成します。
     * 
     * @param projectInfo 親プロジェクト
     */
    public ModelLockManager(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }

    /**
     * モデルの一覧を返します。
     * 
     * @return モデルの一覧
     */
    public ModelInfo[] getModels() {
        // Starts empty so that a failed call still returns a non-null array and resolveLockOwners
        // has nothing to walk.
        ModelInfo[] modelInfos = new ModelInfo[0];

        /** リトライフラグ */
        boolean retry = false;
        do {
            try {
                modelInfos = AppContext.loginState.adminUser.getPackagesInProject(projectInfo);
                /** リトライフラグ */
                retry = false;
            } catch (NoProjectException e) {
                MessageView.showInfo("app", "NO such Project");
                modelInfos = new ModelInfo[0];
            } catch (RemoteException e) {
                String errMsg = e.getMessage();
                // Server errors carry a code after the first space, and only that suffix is
                // compared. A message with no space shows the generic connection failure.
                if (errMsg.indexOf(" ") != -1) {
                    errMsg = errMsg.substring(errMsg.indexOf(" ") + 1, errMsg
                            .length());
                    // NO_SESSION means the session is gone: after the message, the project name,
                    // the window credentials and the logged-in admin user are all cleared.
                    if (errMsg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        // サーバーから切断する。
                        AppContext.loginState.adminUser.setProjectName(null);
                        
                        /**
                         * 認証情報を無効にする。
                         */
                        AppContext.sessionManager.getProjectPane().setWindowParameters(
                                false, "", "", "", false);
                        /**
                         * セッションを無効にする。
                         */
                        AppContext.loginState.setLoginAdminUser((DiagramView)null);
                        
                    } else {
                        MessageView.showInfo(
                                "app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo(
                            "app", "fail_to_connect.message");
                }
            }
        } while (retry);

        // Runs after the loop, so owner names are looked up only for the models actually returned.
        resolveLockOwners(modelInfos);
        
        return modelInfos;
    }

    /**
     * 親プロジェクトを返します。
     * 
     * @return 親プロジェクト
     */
    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    /**
     * プロジェクトがロックされているかどうかを返します。
     * 
     * @return プロジェクトがロックされているならば true
     */
    public boolean isLocked() {

        return true;
    }

    /**
     * プロジェクトのキーを返します。
     * 
     * @return ロックキー
     */
    public String getLockKey() {

        String result = "";
        result = AppContext.loginState.adminUser.getProjectName();
        return result;
    }

    /**
     * ロック情報のユーザIDをユーザ名に置き換えます。
     * 
     * @param modelInfos モデルの一覧
     */
    private void resolveLockOwners(ModelInfo[] modelInfos) {
        // Rewrites each LockInfo in place, so the user IDs held by the ModelInfo objects become
        // display names. A failed lookup writes an empty string.
        for (int i = 0; i < modelInfos.length; i++) {
            LockInfo lockInfo = modelInfos[i].getLockInfo();
            if (lockInfo != null) {
                lockInfo.setUserId(lookupUserName(lockInfo.getUserId()));
            }
        }
    }

    /**
     * ユーザIDからユーザ名を取得します。<br>
     * @param userId ユーザID
     * @return ユーザ名
     */
    private String lookupUserName(String userId) {
        String userName = "";
        /** リトライフラグ */
        boolean retry = false;
        do {
            try {
                // An unknown member leaves userName as an empty string. Remote failures are
                // handled as in getModels.
                userName = AppContext.loginState.adminUser.getMemberById2(userId).getName();
                /** リトライフラグ */
                retry = false;
            } catch (NoMemberException e) {

            } catch (RemoteException e) {
                String errMsg = e.getMessage();
                if (errMsg.indexOf(" ") != -1) {
                    errMsg = errMsg.substring(errMsg.indexOf(" ") + 1, errMsg
                            .length());
                    if (errMsg.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        // サーバーから切断する。
                        AppContext.loginState.adminUser.setProjectName(null);
                        
                        /**
                         * 認証情報を無効にする。
                         */
                        AppContext.sessionManager.getProjectPane().setWindowParameters(
                                false, "", "", "", false);
                        /**
                         * セッションを無効にする。
                         */
                        AppContext.loginState.setLoginAdminUser((DiagramView)null);
                        
                    } else {
                        MessageView.showInfo(
                                "app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo(
                            "app", "fail_to_connect.message");
                }
            }
        } while (retry);
        return userName;
    }

    /**
     * 指定されたモデルをロックします。<br>
     * @param objects ロック対象のモデル
     * @param lockInfos ロック情報
     * @return ロック成功 true、ロック失敗 false
     */
    public boolean tryLock(Object[] objects, LockInfo[] lockInfos) {

        try {
            // On success a confirmation is shown and true is returned. Each failure type shows its
            // own message and returns false.
            AppContext.loginState.adminUser.changeModelLocks(objects, lockInfos);

            MessageView.showQuestion("app", "set_lock.message");

            return true;
        } catch (NoSuchLockException e) {
            MessageView.showInfo("app", "No Such Lock!");
            return false;
        } catch (HadBeenLockedException e) {
            // The fault reason is split on spaces: the first word is dropped, and each later word
            // that ends in a space is a package ID. Collection stops once more than ten IDs are
            // held, so at most eleven are kept and flg marks the cut. For example, the reason "X a
            // b c " yields the IDs a, b and c.
            String reason = e.getFaultReason();

            List models = new ArrayList();
            reason = reason.substring(reason.indexOf(" ") + 1, reason.length());

            boolean flg = false;
            while (reason.indexOf(" ") != -1) {
                String packageId = reason.substring(0, reason.indexOf(" "));

                if (models.size() > 10) {
                    flg = true;
                    break;
                }
                models.add(packageId);

                reason = reason.substring(reason.indexOf(" ") + 1, reason
                        .length());
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < models.size(); i++) {
                String str = ((String) models.get(i)).toString();

                // Each ID is matched against the requested objects, which must be ModelInfo, and
                // the matching model's name is appended on its own line. IDs with no match are
                // dropped.
                for (int j = 0; j < objects.length; j++) {
                    if (((ModelInfo) objects[j]).getId().equals(str)) {
                        sb.append(((ModelInfo) objects[j]).getName() + "\n");
                        break;
                    }
                }
            }
            String strretrun = sb.toString();
            // The error dialog appears only when at least one name matched, with "more..."
            // appended if the ID list was cut.
            if (!strretrun.equals("")) {
                if (flg == true) {
                    strretrun += "more...";
                }
                MessageView.showErrorWithArg(
                        "app", "package_be_lock_all.message", "\n" + strretrun);
            }

            return false;
        } catch (NeedReBootException e) {
            String reason = e.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                reason = reason.substring(reason.indexOf(" ") + 1, reason
                        .length());

                // The code after the first space chooses between the out-of-memory,
                // missing-licence and generic reboot warnings.
                if (reason.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning(
                            "app", "server_need_reboot_out_of_memory_error.message");

                } else if (reason.equals("NO_LICENCE")) {
                    MessageView.showWarning(
                            "app", "no_server_license.message");

                } else {
                    MessageView.showWarning(
                            "app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning(
                        "app", "need_reboot.message");
            }
            return false;
        } catch (DBException e) {
            MessageView.showInfo(
                    "app", "db_error.message");
            return false;
        } catch (NoEnoughPermissionException e) {
            // Parsed the same way as the already-locked case, with the same eleven-ID cap, but
            // reported as a permission error.
            String reason = e.getFaultReason();

            List models = new ArrayList();
            reason = reason.substring(reason.indexOf(" ") + 1, reason.length());

            boolean flg = false;
            while (reason.indexOf(" ") != -1) {
                String packageId = reason.substring(0, reason.indexOf(" "));

                if (models.size() > 10) {
                    flg = true;
                    break;
                }
                models.add(packageId);

                reason = reason.substring(reason.indexOf(" ") + 1, reason
                        .length());
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < models.size(); i++) {
                String str = (String) models.get(i);

                for (int j = 0; j < objects.length; j++) {
                    if (((ModelInfo) objects[j]).getId().equals(str)) {
                        sb.append(((ModelInfo) objects[j]).getName() + "\n");
                        break;
                    }
                }
            }
            String strretrun = sb.toString();
            if (!strretrun.equals("")) {
                if (flg == true) {
                    strretrun += "more...";
                }
                MessageView.showErrorWithArg(
                        "app", "no_enough_permission_to_lock.message", "\n"
                                                + strretrun);
            }

            return false;
        } catch (RemoteException e) {
            String errMsg = e.getMessage();
            if (errMsg.indexOf(" ") != -1) {
                errMsg = errMsg.substring(errMsg.indexOf(" ") + 1, errMsg
                        .length());
                if (errMsg.equals("NO_SESSION")) {
                    MessageView.showInfo(
                            "app", "cannot_connect.message");
                    // サーバーから切断する。
                    AppContext.loginState.adminUser.setProjectName(null);
                    
                    /**
                     * 認証情報を無効にする。
                     */
                    AppContext.sessionManager.getProjectPane().setWindowParameters(
                            false, "", "", "", false);
                    /**
                     * セッションを無効にする。
                     */
                    AppContext.loginState.setLoginAdminUser((DiagramView)null);
                } else {
                    MessageView.showInfo(
                            "app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo(
                        "app", "fail_to_connect.message");
            }
            return false;
        }
    }
}
