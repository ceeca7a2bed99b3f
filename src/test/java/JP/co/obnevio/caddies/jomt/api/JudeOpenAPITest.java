package JP.co.obnevio.caddies.jomt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
public class JudeOpenAPITest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String oldHome;

    @BeforeClass
    public static void freshHome() throws Exception {
        oldHome = System.getProperty("user.home");
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        // A user who answered "do not show this warning again" to the VM-vendor question.
        File settings = new File(home, ".jude");
        settings.mkdirs();
        java.nio.file.Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void startsWithoutWindowAndOpensAProjectFile() throws Exception {
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        UClassifier order = new SimpleClass(written).createClass(
            (UModel) written.getEntry("ProjectModel"), "Order");
        new SimpleOperation(written).createOperation(order, "pay");
        written.commitTransaction2();
        File file = new File(folder.getRoot(), "orders.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        JudeOpenAPI api = JudeOpenAPI.getInstance();
        api.run(false);
        api.openProject(file.getPath());

        ModelDocument opened = AppContext.currentSession.getCurrentProject().doc;
        UModel model = (UModel) opened.getEntry("ProjectModel");
        List names = new ArrayList();
        for (Iterator it = model.getAllOwnedElements().iterator(); it.hasNext();) {
            names.add(((UModelElement) it.next()).getNameString());
        }
        assertTrue(names.contains("Order"));
        api.closeProject();
    }
}
