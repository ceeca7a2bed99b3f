/*
 * Connects macOS application events to Jude commands: About shows version information, Preferences
 * opens system properties, Quit runs QuitCommand, and an opened file is opened as a project. File
 * opens always go through SwingUtilities.invokeLater. An open that arrives before the application
 * has started waits on a separate thread until isStarted() reports true.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.QuitCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SystemPropertyCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.VersionInfoCommand;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import javax.swing.SwingUtilities;

public class MacJude
    extends Jude
    implements ApplicationListener {

    public MacJude() {
        Application.getApplication().addApplicationListener(this);
        Application.getApplication().setEnabledPreferencesMenu(true);
    }

    public void handleAbout(final ApplicationEvent event) {
        (new VersionInfoCommand()).perform();
        event.setHandled(true);
    }

    public void handleOpenApplication(final ApplicationEvent event) {
    }

    /**
     * Before startup finishes, the event is handed to a new thread, so the listener returns at
     * once while that thread polls for readiness.
     */
    public void handleOpenFile(final ApplicationEvent event) {
        if (isStarted()) {
            openProjectFile(event.getFilename());
        } else {
            new Thread() {
                public void run() {
                    MacJude.ensureAppReady();
                    MacJude.openFile(event.getFilename());
                }
            }.start();
        }
    }

    /**
     * Polls every 500 ms with no time limit; an interrupt is printed and the wait continues.
     */
    private static void awaitAppReady() {
        while (!isStarted()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    private static void openProjectFile(final String fileName) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final OpenPrjSeqCommand cmd = new OpenPrjSeqCommand();
                cmd.setFile(fileName);
                cmd.perform();
            }
        });
    }

    public void handlePreferences(final ApplicationEvent event) {
        (new SystemPropertyCommand()).perform();
        event.setHandled(true);
    }

    public void handlePrintFile(final ApplicationEvent event) {
    }

    public void handleQuit(final ApplicationEvent event) {
        (new QuitCommand()).perform();
        // Unlike About and Preferences, the quit event is marked unhandled after QuitCommand runs.
        event.setHandled(false);
    }

    public void handleReOpenApplication(final ApplicationEvent event) {
    }

    public static void ensureAppReady() {
        awaitAppReady();
    }

    public static void openFile(final String fileName) {
        openProjectFile(fileName);
    }
}
