package JP.co.obnevio.caddies.jomt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import JP.co.obnevio.caddies.jomt.JudeTestSupport;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import unnamed.AppContext;
import unnamed.ModelDocument;

/**
 * The application started without a window, as the command-line runners start it, opening a
 * project file that the test wrote.
 */
public class JudeOpenAPITest extends JudeTestSupport.WithoutWindow {

    @Test
    public void startsWithoutWindowAndOpensAProjectFile() throws Exception {
        // The project is written by its own document before the application starts, so the open
        // below has to read it back from the file.
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        UClassifier order = new SimpleClass(written).createClass(
            (UModel) written.getEntry("ProjectModel"), "Order");
        new SimpleOperation(written).createOperation(order, "pay");
        written.commitTransaction();
        File file = new File(folder.getRoot(), "orders.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        // The API is one shared instance; run(false) starts it without a window, and it must run
        // before openProject.
        JudeOpenAPI api = JudeOpenAPI.getInstance();
        api.run(false);
        api.openProject(file.getPath());

        // openProject leaves the opened document as the current project in the recent history.
        // That is a different document from written, so the check reads only what came from the
        // file.
        ModelDocument opened = AppContext.recentHistory.getCurrentProject().doc;
        UModel model = (UModel) opened.getEntry("ProjectModel");
        List names = new ArrayList();
        for (Iterator it = model.getAllOwnedElements().iterator(); it.hasNext();) {
            names.add(((UModelElement) it.next()).getNameString());
        }
        assertTrue(names.contains("Order"));
        // Closing leaves the shared API with no open project for the next test.
        api.closeProject();
    }
}
