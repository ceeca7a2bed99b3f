/*
 * Connects a local EntityStore project with the server session held in AppContext to read and
 * change model locks. getModels collects the root's owned packages except ER sub-packages and keys
 * them by id. It asks the logged-in session for one ModelInfo per id, names each after its
 * package's full name, and swaps lock user ids for member names. tryLock sends lock changes and
 * turns each server exception into a message dialog and a false result. A remote failure whose
 * message ends in NO_SESSION resets the shared login state.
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
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectModelService
    implements ProjectLockable {

    /**
     * May be null; getModels then returns an empty array, while getProjectInfo dereferences it
     * without a check.
     */
    private EntityStore project;

    public ProjectModelService(EntityStore root) {
        project = root;
    }

    /**
     * Return lock infos of models
     */
    public ModelInfo[] getModels() {
        ModelInfo[] models = new ModelInfo[0];
        if (project == null) return models;

        List packages = getNonERPackages();
        Map packageMap = mapPackagesById(packages);
        // The ids follow the HashMap's key order. fetchModelInfos results are matched back by
        // index, so the returned array follows this order rather than the package list order.
        String[] packageIds = (String[]) packageMap.keySet().toArray(new String[packageMap.size()]);
        // If the remote call fails, an array of nulls of the same length comes back; the loop
        // below fills those slots with blank ModelInfo objects so the names still appear.
        ModelInfo[] modelInfos = fetchModelInfos(packageIds);
        for (int i = 0; i < modelInfos.length; i++) {
            UPackage p = (UPackage) packageMap.get(packageIds[i]);
            if (modelInfos[i] == null) {
                modelInfos[i] = new ModelInfo();
            }
            modelInfos[i].setName(p.getFullName());
        }
        // The lock's user id field is overwritten with the display name, so callers see names, not
        // ids, in each LockInfo.
        resolveLockUserNames(modelInfos);

        return modelInfos;
    }

    /**
     * Takes the packages owned by the project root, skipping any that SimplePackage.isERSubPackage
     * reports.
     */
    private List getNonERPackages() {
        List result = new ArrayList();
        for (Iterator it = ElementUtil.getOwnedPackages(project.getRoot()).iterator();
                it.hasNext();) {
            UPackage pkg = (UPackage) it.next();
            if (SimplePackage.isERSubPackage(pkg)) continue;
            result.add(pkg);
        }
        return result;
    }

    /**
     * Return Infomations of Project
     */
    public ProjectInfo getProjectInfo() {
        ProjectInfo info = new ProjectInfo();
        String name = project.getDocumentName();
        // Only names ending in Project.FILE_EXTENTION, compared case-insensitively, are treated as
        // paths and cut down to their last segment.
        if (name.toLowerCase().endsWith(Project.FILE_EXTENTION)) {
            name = new File(name).getName();
        }
        info.setName(name);
        return info;
    }

    /**
     * Always returns false.
     */
    public boolean isLocked() {
        boolean locked = false;

        return locked;
    }

    public String getLockKey() {
        String id = "";
        // Requires a logged-in session, because loginUser is dereferenced without a check.
        id = AppContext.loginState.loginUser.getUserId();
        return id;
    }

    /**
     * Map UPackages by Id
     */
    private Map mapPackagesById(List packages) {
        Map result = new HashMap();
        int index = 0;
        for (Iterator it = packages.iterator(); it.hasNext();) {
            UPackage pkg = (UPackage) it.next();
            // Packages with the same id collapse: a later one replaces an earlier one, so each id
            // appears once.
            result.put(pkg.getId(), pkg);
            index++;
        }
        return result;
    }

    /**
     * Return ModelInfos of packages
     */
    private ModelInfo[] fetchModelInfos(String[] packageIds) {
        ModelInfo[] models = new ModelInfo[packageIds.length];
        boolean isRetry = false;
        // The body runs once per call, because isRetry is reset to false and stays false.
        do {
            isRetry = false;
            try {
                models = AppContext.loginState.loginUser.getModelInfos(packageIds);
            } catch (RemoteException e) {
                String str = e.getMessage();
                // The message is split at its first space and the rest compared with "NO_SESSION".
                // For example, "x NO_SESSION" matches, while a bare "NO_SESSION" has no space and
                // gets the generic connection-failure message.
                if (str.indexOf(" ") != -1) {
                    String s =
                        str.substring(str.indexOf(" ") + 1, str.length());
                    if (s.equals("NO_SESSION")) {
                        //ログインしてください
                        MessageView.showInfo(
                            "app",
                            "cannot_connect.message");
                        // The session has ended, so the shared login state is torn down. The ids
                        // are cleared through the old session before setLoginUser(null) detaches
                        // it, then the project pane is blanked and loggedIn is set to false.
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(
                            false,
                            "",
                            "",
                            "",
                            false);
                        AppContext.loginState.setLoginUser((ServerSession) null);
                        AppContext.loginState.loggedIn = false;
                    } else {
                        MessageView.showInfo(
                            "app",
                            "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo(
                        "app",
                        "fail_to_connect.message");
                }
            }
        } while (isRetry);
        // On failure this is the array allocated above, holding only nulls, so callers must
        // tolerate null entries.
        return models;
    }

    /**
     * Replaces the user id of each lock with the member's name.
     */
    private void resolveLockUserNames(ModelInfo[] infos) {
        for (int i = 0; i < infos.length; i++) {
            // Each entry must be non-null; getModels replaces null entries before calling this.
            LockInfo info = infos[i].getLockInfo();
            if (info != null) {
                info.setUserId(resolveUserName(info.getUserId()));
            }

        }
    }

    /**
     * Returns the member name for a user id, or "" if it cannot be fetched.
     */
    private String resolveUserName(String userId) {
        boolean isRetry = false;
        String userName = "";
        // Without a session no remote call is made and the name stays "".
        if (AppContext.loginState.loginUser == null) return userName;
        do {
            isRetry = false;
            try {
                userName = AppContext.loginState.loginUser.getMemberName(userId);
            } catch (NoMemberException e) {
                // unknown member: the name stays empty
            } catch (RemoteException e) {
                String str = e.getMessage();
                if (str.indexOf(" ") != -1) {
                    String s =
                        str.substring(str.indexOf(" ") + 1, str.length());
                    if (s.equals("NO_SESSION")) {
                        //ログインしてください
                        MessageView.showInfo(
                            "app",
                            "cannot_connect.message");
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(
                            false,
                            "",
                            "",
                            "",
                            false);
                        AppContext.loginState.setLoginUser(
                            (ServerSession) null);
                        AppContext.loginState.loggedIn = false;
                    } else {
                        MessageView.showInfo(
                            "app",
                            "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo(
                        "app",
                        "fail_to_connect.message");
                }
            }
        } while (isRetry);
        return userName;
    }

    /**
     * Lock Models
     */
    public boolean tryLock(Object[] models, LockInfo[] locks) {
        try {
            // On success a question message is shown and true is returned; every exception branch
            // below shows a message and returns false.
            AppContext.loginState.loginUser.changeModelLocks(models, locks);
            MessageView.showQuestion("app", "set_lock.message");
        } catch (NoSuchLockException e) {
            MessageView.showInfo("app", "No Such Lock!");
            return false;
        } catch (HadBeenLockedException e) {
            // The fault reason is read as space-separated model ids after its first token, and a
            // token counts only when a space follows it. For example, "X a b " yields the ids a
            // and b.
            String error = e.getFaultReason();
            List ids = new ArrayList();
            error = error.substring(error.indexOf(" ") + 1, error.length());
            boolean isMore = false;

            for (;;) {
                if (error.indexOf(" ") == -1) {
                    break;
                }
                String id = error.substring(0, error.indexOf(" "));
                // The check runs before each add, so at most 11 ids are collected; a 12th token
                // stops the scan and "more..." is appended.
                if (ids.size() > 10) {
                    isMore = true;
                    break;
                }
                ids.add(id);
                error =
                    error.substring(error.indexOf(" ") + 1, error.length());
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < ids.size(); i++) {
                String s = (String) ids.get(i);
                for (int j = 0; j < models.length; j++) {
                    // The entries of models must be ModelInfo despite the Object[] type; ids that
                    // match no model are skipped.
                    if (((ModelInfo) models[j]).getId().equals(s)) {
                        buf.append(((ModelInfo) models[j]).getName() + "\n");
                        break;
                    }
                }
            }
            String viewName = buf.toString();
            // When no id matches a model, no dialog appears, yet false is still returned.
            if (!viewName.equals("")) {
                if (isMore) {
                    viewName = viewName + "more...";
                }
                MessageView.showErrorWithArg(
                    "app",
                    "package_be_lock_all.message",
                    "\n" + viewName);
            }
            return false;
        } catch (NeedReBootException ex) {
            String error = ex.getFaultReason();
            if (error.indexOf(" ") != -1) {
                // The reason is split at the same first space: OUT_OF_MEMORY and NO_LICENCE get
                // their own warnings, and anything else gets the generic reboot warning.
                String s = error.substring(error.indexOf(" ") + 1, error.length());
                if (s.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning(
                        "app",
                        "server_need_reboot_out_of_memory_error.message");
                } else if (s.equals("NO_LICENCE")) {
                    MessageView.showWarning(
                        "app",
                        "no_server_license.message");
                } else {
                    MessageView.showWarning(
                        "app",
                        "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
            return false;
        } catch (DBException e) {
            //データベースのエラー。アクセスできません
            MessageView.showInfo("app", "db_error.message");
            return false;
        } catch (NoEnoughPermissionException e) {
            // The ids are parsed and matched exactly as in the lock-conflict branch, but reported
            // as a permission failure.
            String error = e.getFaultReason();
            List ids = new ArrayList();
            error = error.substring(error.indexOf(" ") + 1, error.length());
            boolean isMore = false;

            for (;;) {
                if (error.indexOf(" ") == -1) {
                    break;
                }
                String id = error.substring(0, error.indexOf(" "));
                if (ids.size() > 10) {
                    isMore = true;
                    break;
                }
                ids.add(id);
                error =
                    error.substring(error.indexOf(" ") + 1, error.length());
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < ids.size(); i++) {
                String s = (String) ids.get(i);
                for (int j = 0; j < models.length; j++) {
                    if (((ModelInfo) models[j]).getId().equals(s)) {
                        buf.append(((ModelInfo) models[j]).getName() + "\n");
                        break;
                    }
                }
            }
            String viewName = buf.toString();
            if (!viewName.equals("")) {
                if (isMore) {
                    viewName = viewName + "more...";
                }
                MessageView.showErrorWithArg(
                    "app",
                    "no_enough_permission_to_lock.message",
                    "\n" + viewName);
            }
            return false;
        } catch (RemoteException e) {
            // The NO_SESSION handling here matches fetchModelInfos and likewise resets the login
            // state.
            String str = e.getMessage();
            if (str.indexOf(" ") != -1) {
                String s = str.substring(str.indexOf(" ") + 1, str.length());
                if (s.equals("NO_SESSION")) {
                    //ログインしてください
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.loginUser.setProjectId(null);
                    AppContext.loginState.loginUser.setUserId(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(
                        false,
                        "",
                        "",
                        "",
                        false);
                    AppContext.loginState.setLoginUser((ServerSession) null);
                    AppContext.loginState.loggedIn = false;
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
            return false;
        }
        return true;
    }

}
