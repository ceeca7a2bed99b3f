package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window handler of the main frame: closing the frame quits the application through the "Quit"
 * command, which asks about unsaved changes first.
 */
public class MainWindowHandler extends WindowAdapter {

    /**
     * Hands the closing event to the project pane instead of disposing the frame here.
     */
    public void windowClosing(WindowEvent e) {
        AppContext.sessionManager.getProjectPane().dispatchQuit(e);
    }
}
