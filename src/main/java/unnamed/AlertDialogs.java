/*
 * Shows message and confirmation dialogs through JOptionPane, for a larger logging interface. Each
 * public method builds its text through MessageView, using findMessage for a plain source and
 * message or formatMessage to fill in arguments. It then finds a parent component from the
 * session's project pane and shows the dialog in one of three ways: directly, or through
 * MessageDialogTask.showMessageLater or MessageDialogTask.showMessage. Most methods return early
 * when MessageView.isQuiet() is true. The get*Count methods ask a question through showConfirm and
 * return the option the user chose.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AlertDialogs implements MessageLogger {

    /**
     * JOptionPane.showMessageDialog is modal, so this blocks the caller until the user closes the
     * dialog. It shows the resolved text with an error icon under the title "Alert".
     */
    public void logInfo(String source, String message) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        JOptionPane.showMessageDialog(
                parent,
                text,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Appends detail directly after the text with no separator, e.g. "Cannot save" and "
     * (read-only)" give "Cannot save (read-only)".
     */
    public void logInfo(String source, String message, String detail) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        JOptionPane.showMessageDialog(
                parent,
                text + detail,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Joins text and detail the same way as the three-argument logInfo above, but shows the
     * information icon.
     */
    public void logError(String source, String message, String detail) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        JOptionPane.showMessageDialog(
                parent,
                text + detail,
                "Alert",
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Has no isQuiet check, so this dialog appears even while the other messages are suppressed.
     * formatMessage fills args into the message.
     */
    public void logError(String source, String message, Object[] args) {
        String text = MessageView.formatMessage(source, message, args);
        Component parent = getParentComponent();
        JOptionPane.showMessageDialog(
                parent,
                text,
                "Information",
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Hands the dialog to MessageDialogTask.showMessageLater instead of showing it here. Each
     * method from here down to logWarningWithArgs takes that path.
     */
    public void logDebug(String source, String message) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    public void logWarning(String source, String message, String detail) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text + detail,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    public void logTraceWithArgs(String source, String message, Object[] args) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.formatMessage(source, message, args);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    public void logError(String source, String message) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text,
                "Confirm",
                JOptionPane.WARNING_MESSAGE);

    }

    public void logFatal(String source, String message) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text,
                "Information",
                JOptionPane.INFORMATION_MESSAGE);

    }

    public void logVerbose(String source, String message, String detail) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text + detail,
                "Information",
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Like the args variant of logError above, this method skips the quiet check.
     */
    public void logWarningWithArgs(String source, String message, Object[] args) {
        String text = MessageView.formatMessage(source, message, args);
        Component parent = getParentComponent();
        MessageDialogTask.showMessageLater(
                parent,
                text,
                "Information",
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Shows an OK/Cancel question and returns showConfirm's result: OK_OPTION (0), CANCEL_OPTION
     * (2), or -1 when quiet or when the dialog is closed.
     */
    public int getTraceCount(String source, String message) {
        String text = MessageView.findMessage(source, message);
        return showConfirm(
            "Confirm",
            JOptionPane.OK_CANCEL_OPTION,
            text);
    }

    /**
     * detail must not be null, because calling equals on null throws NullPointerException. A
     * non-empty detail goes on its own line below the text.
     */
    public int getInfoCount(String source, String message, String detail) {
        String text = MessageView.findMessage(source, message);
        if(!detail.equals("")) text = text + "\n" + detail;
        return showConfirm(
            "Confirm",
            JOptionPane.OK_CANCEL_OPTION,
            text);
    }

    /**
     * Shows a three-button question. Closing the dialog is reported as CANCEL_OPTION by
     * showConfirm.
     */
    public int getCount(String source, String message) {
        String text = MessageView.findMessage(source, message);
        return showConfirm(
            "Confirm",
            JOptionPane.YES_NO_CANCEL_OPTION,
            text);
    }

    public int getWarningCount(String source, String message) {
        String text = MessageView.findMessage(source, message);
        return showConfirm(
            "Confirm",
            JOptionPane.YES_NO_OPTION,
            text);
    }

    public int getInfoCountWithArgs(
        String source,
        String message,
        Object[] args) {
        String text = MessageView.formatMessage(source, message, args);
        return showConfirm(
            "Confirm",
            JOptionPane.YES_NO_OPTION,
            text);
    }

    /**
     * In quiet mode this returns -1 without showing anything. That check runs before the remapping
     * below, so a quiet YES_NO_CANCEL call returns -1, not CANCEL_OPTION.
     */
    private int showConfirm(String title, int type, String message) {
        if (MessageView.isQuiet()) {
            return -1;
        }
        Component parent = getParentComponent();
        int option =
            JOptionPane.showConfirmDialog(parent, message, title, type);

        // a closed dialog counts as cancel
        if (type == JOptionPane.YES_NO_CANCEL_OPTION) {
            // Closing the dialog yields CLOSED_OPTION (-1), which becomes CANCEL_OPTION (2). For
            // OK/Cancel and Yes/No questions, -1 is returned unchanged.
            if (option < 0) {
                return JOptionPane.CANCEL_OPTION;
            }
        }
        return option;
    }

    /**
     * Returns null when there is no session or no project pane, and JOptionPane then falls back to
     * its default frame. Otherwise the pane's wrapper is expected to be an ElementKey.
     */
    private Component getParentComponent() {
        ViewManager session = AppContext.sessionManager;
        if (session == null) {
            return null;
        }
        MainWindow base = session.getProjectPane();
        if (base == null) {
            return null;
        }
        return ((ElementKey) base.getWrapper()).getComponent();
    }

    /**
     * Uses MessageDialogTask.showMessage rather than showMessageLater, like the two methods after
     * it.
     */
    public void logWarning(String source, String message) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessage(
                parent,
                text,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    public void logTrace(String source, String message, String detail) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.findMessage(source, message);
        Component parent = getParentComponent();
        MessageDialogTask.showMessage(
                parent,
                text + detail,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

    public void logInfoWithArgs(String source, String message, Object[] args) {
        if (MessageView.isQuiet()) {
            return;
        }
        String text = MessageView.formatMessage(source, message, args);
        Component parent = getParentComponent();
        MessageDialogTask.showMessage(
                parent,
                text,
                "Alert",
                JOptionPane.ERROR_MESSAGE);

    }

}
