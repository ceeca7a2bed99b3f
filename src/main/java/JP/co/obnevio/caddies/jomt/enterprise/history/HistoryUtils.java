package JP.co.obnevio.caddies.jomt.enterprise.history;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;

import java.rmi.RemoteException;

import unnamed.AppContext;
import unnamed.MessageView;

/**
 * Reads the history of the logged-in project from the team server for the history dialog. A
 * failure is shown to the user here, as ProjectHistoryWSCommand shows it, and the caller gets -1
 * or null.
 */
public class HistoryUtils {

    /**
     * @param projectId the project
     * @return the number of history entries, or -1 if the server did not answer
     */
    public static int getProjectHistoryInfoSize(String projectId) {
        try {
            return AppContext.loginState.loginUser.getProjectHistoryCount(projectId);
        } catch (RemoteException e) {
            showError(e);
            // -1, so that a failure differs from an empty history of 0.
            return -1;
        }
    }

    /**
     * @param projectId the project
     * @param userName the user whose entries are read, "-" for all
     * @param ecuName "-" for all
     * @param startIndex index of the first entry, counted from the oldest
     * @param endIndex index of the last entry
     * @return the entries, or null if the server did not answer
     */
    public static ProjectHistoryInfo[] getProjectHistoryInfos(
            String projectId, String userName, String ecuName, int startIndex, int endIndex) {
        try {
            return AppContext.loginState.loginUser.getProjectHistoryInfos2(
                    projectId, userName, ecuName, startIndex, endIndex);
        } catch (RemoteException e) {
            showError(e);
            // Null rather than an empty array, so that callers can tell a failure from no entries.
            return null;
        }
    }

    /**
     * @param fullNames the full names of a package and its sub packages
     * @param uniqueID the id of the project history entry
     * @return the changes that the entry made to these packages, or null if the server did not
     *         answer
     */
    public static ModelHistoryInfo[] getModelHistoryInfoFromServerForSubPackage(
            String[] fullNames, String uniqueID) {
        try {
            return AppContext.loginState.loginUser.getClientService2().getModelHistoryInfos(
                    fullNames, uniqueID);
        } catch (RemoteException e) {
            showError(e);
            // Null rather than an empty array, so that callers can tell a failure from no changes.
            return null;
        }
    }

    /**
     * The server's reason is "&lt;code&gt; &lt;cause&gt;"; the cause picks the message.
     */
    private static void showError(RemoteException e) {
        // Checked first. A missing history or project is shown as information, and the reason is
        // not read.
        if (e instanceof NoHistoryException || e instanceof NoProjectException) {
            MessageView.showInfo("app", "no_project_history.message");
            return;
        }
        // For these two faults the server's text is in the fault reason. For other exceptions the
        // message is used.
        String reason = (e instanceof DBException || e instanceof NeedReBootException)
                ? ((org.apache.axis.AxisFault) e).getFaultReason() : e.getMessage();
        String cause = "";
        // Everything after the first space is the cause: "500 OUT_OF_MEMORY" gives
        // "OUT_OF_MEMORY". A null reason, or one without a space, leaves the cause empty and the
        // default message is shown.
        if (reason != null && reason.indexOf(" ") != -1) {
            cause = reason.substring(reason.indexOf(" ") + 1);
        }
        // Database faults are shown as information, restart faults as warnings.
        if (e instanceof DBException) {
            if (cause.equals("OUT_OF_MEMORY")) {
                MessageView.showInfo("app", "server_out_of_memory_error.message");
            } else {
                MessageView.showInfo("app", "db_error.message");
            }
        } else if (e instanceof NeedReBootException) {
            if (cause.equals("OUT_OF_MEMORY")) {
                MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
            } else if (cause.equals("NO_LICENCE")) {
                MessageView.showWarning("app", "no_server_license.message");
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
        } else if (cause.equals("NO_SESSION")) {
            MessageView.showInfo("app", "cannot_connect.message");
        } else {
            MessageView.showInfo("app", "fail_to_connect.message");
        }
    }
}
