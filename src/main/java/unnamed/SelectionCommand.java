package unnamed;

import java.io.File;

import javax.swing.JFrame;

public class SelectionCommand implements Command {
    private MultiAliasDialog dialog;

    public SelectionCommand(JFrame jframe) {
        // If getInstance throws, the error is reported and dialog stays null. Later calls to
        // showDialog or addElement then throw NullPointerException.
        try {
            dialog = MultiAliasDialog.getInstance(jframe);
        } catch (Exception exception) {
            MessageView.reportException(exception);
        }
    }

    /**
     * Always returns null. The editor goes back to the default mode only after setVisible returns.
     */
    public File showDialog() {
        dialog.setVisible(true);
        AppContext.modeManager.update(false);
        return null;
    }

    public void addElement(PresentationRef presentationref) {
        dialog.setTarget(presentationref);
    }
}
