package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.AppContext;
import unnamed.ModelDocument;
import unnamed.ResourceManager;

/**
 * File > Export XMI and File > Import XMI as a new user finds them: the open project, with a
 * class diagram, written to a file the user chooses and imported again as a new project; a file
 * that is no XMI is refused and the open project stays.
 */
public class XmiMenuTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        newUserHome();
        startProgram();
        // Only a dialog with a No button is recorded and answered here, so a question such as
        // "save the project?" gets No.
        watchDialogs(dialog -> {
            // A question is answered "No"; a message is closed.
            AbstractButton no = button(dialog, "No");
            if (no == null) {
                return false;
            }
            alerts.add(labels(dialog));
            no.doClick();
            return true;
        });
        // The tests need an open project to edit, export and keep.
        newProject();
    }

    @Test(timeout = 120000)
    public void projectExportedAndImportedThroughTheFileMenu() throws Exception {
        ModelDocument doc = onEdt(() -> {
            ModelDocument current = AppContext.recentHistory.getCurrentProject().doc;
            UModel root = (UModel) current.getEntry("ProjectModel");
            current.startTransaction();
            UPackage shop = new SimplePackage(current).createPackage(root, "shop");
            // Both classes go in the model root; the package is exported alongside them.
            UClassifier order = new SimpleClass(current).createClass(root, "Order");
            UClassifier special = new SimpleClass(current).createClass(root, "SpecialOrder");
            new SimpleAttribute(current).createAttribute(order, JUPrimitive.INT, "total");
            new SimpleOperation(current).createOperation(order, "pay");
            new SimpleAttribute(current).createAttribute(special, JUPrimitive.INT, "discount");
            new SimpleOperation(current).createOperation(special, "applyDiscount");
            new SimpleAssociation(current).createAssociation(new UClassifier[] {order, special});
            new SimpleGeneralization(current).createGeneralization(order, special);
            current.commitTransaction();
            return current;
        });
        // A class diagram is opened so that the export carries presentations; the diagram is kept
        // to compare them after the import.
        menu("managementview.menu.diagram.class_diagram");
        UDiagram diagram = onEdt(() -> AppContext.sessionManager
            .getActiveDiagramEditor().getDiagram2());

        File xmi = new File(folder.getRoot(), "shop.xml");
        choose = new File[] {xmi};
        menu("managementview.menu.file.export_xmi");
        String text = new String(Files.readAllBytes(xmi.toPath()), "UTF-8");
        assertTrue(text.contains("<UML:Package xmi.id="));
        assertTrue(text.contains("name=\"SpecialOrder\""));
        assertTrue(text.contains("<UML:Generalization xmi.id="));

        menu("managementview.menu.file.import_xmi");
        // The import opens a new project, so the test waits until the current document is no
        // longer the exported one.
        waitFor(() -> AppContext.recentHistory.getCurrentProject().doc != doc);
        // Asked whether to save the project that the import closes; the answer is no.
        assertEquals(1, alerts.size());
        assertTrue(alerts.remove(0).contains(ResourceManager.getAppMessages()
            .getString("ask_save_file.message")));

        ModelDocument imported = AppContext.recentHistory.getCurrentProject().doc;
        Map<String, UElement> before = elementsById(doc);
        Map<String, UElement> after = elementsById(imported);
        // The import keeps ids: every exported element comes back under the same id, with the same
        // class, name and namespace. Extra ids are allowed.
        assertTrue(after.keySet().containsAll(before.keySet()));
        for (String id : before.keySet()) {
            assertSame(id, before.get(id).getClass(), after.get(id).getClass());
            if (before.get(id) instanceof UModelElement) {
                UModelElement element = (UModelElement) before.get(id);
                UModelElement copy = (UModelElement) after.get(id);
                assertEquals(element.getNameString(), copy.getNameString());
                assertEquals(idOf(element.getNamespace()), idOf(copy.getNamespace()));
            }
        }
        UDiagram copy = (UDiagram) after.get(diagram.getId());
        assertEquals(diagram.getPresentations().size(), copy.getPresentations().size());
        // A count above zero, so the equal counts can't pass on an empty diagram.
        assertTrue(copy.getPresentations().size() > 0);
    }

    @Test(timeout = 60000)
    public void aFileThatIsNoXmiIsRefused() throws Exception {
        Project before = onEdt(() -> AppContext.recentHistory.getCurrentProject());
        File notes = folder.newFile("notes.xml");
        Files.write(notes.toPath(), "no XMI here".getBytes("US-ASCII"));
        choose = new File[] {notes};
        menu("managementview.menu.file.import_xmi");
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(
            ResourceManager.getAppMessages().getString("tell_open_fail.message")));
        // The refused file leaves the very same project open.
        assertSame(before, onEdt(() -> AppContext.recentHistory.getCurrentProject()));
    }
}
