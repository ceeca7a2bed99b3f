package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.apple.eawt.Application;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;

import unnamed.AppContext;
import unnamed.ModelDocument;

/**
 * The Mac start: Jude.main takes the Mac path on a Mac's Java, builds MacJude through the runner
 * its settings name, and a file opened from the desktop reaches the program's open command.
 */
public class MacJudeTest extends JudeTestSupport {

    @Test(timeout = 90000)
    public void openFileEventOpensTheProject() throws Exception {
        // A fresh user home, so no earlier settings are read at start.
        newUserHome();
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        new SimpleClass(written).createClass((UModel) written.getEntry("ProjectModel"), "Order");
        written.commitTransaction();
        File file = new File(folder.getRoot(), "orders.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        // Set before main: mrj.version is the property a Mac's Java sets, so the Mac path is
        // taken.
        System.setProperty("mrj.version", "1");
        Jude.main(new String[0]);
        // main returns before start-up ends; the loop waits and the test's timeout ends it if
        // start-up never finishes.
        while (!Jude.isStarted()) {
            Thread.sleep(100);
        }
        // Stands for a file opened from the desktop.
        Application.getApplication().openFile(file.getPath());
        // The project opens after the event is handled, so it is polled for.
        while (AppContext.recentHistory.getCurrentProject() == null) {
            Thread.sleep(100);
        }
        ModelDocument opened = AppContext.recentHistory.getCurrentProject().doc;
        // The opened project carries the path it was read from.
        assertEquals(file.getPath(), opened.getDocumentName());
        assertTrue(((UModel) opened.getEntry("ProjectModel")).getAllOwnedElements().stream()
            .anyMatch(e -> "Order".equals(((UModelElement) e).getNameString())));
    }
}
