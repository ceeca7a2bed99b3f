/*
 * Shows a JOptionPane message dialog, either at once on the calling thread or later on the Swing
 * event thread; for the later case, the queued Runnable holds the dialog arguments until run.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageDialogTask implements Runnable {
    private String message;

    private String title;

    private int messageType;

    private Component parent;

    public MessageDialogTask(Component parent, String message, String title, int messageType) {
        this.message = message;
        this.title = title;
        this.messageType = messageType;
        this.parent = parent;
    }

    public void run() {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public static void showMessageLater(Component parent,
            String message,
            String title,
            int messageType) {
        // Returns at once; the dialog appears when the event thread runs this task.
        SwingUtilities.invokeLater(new MessageDialogTask(parent, message, title, messageType));
    }

    public static void showMessage(Component parent,
            String message,
            String title,
            int messageType) {
        // Blocks the caller until the modal dialog is closed.
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }
}
