package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
import unnamed.ResourceUiFactory;

/**
 * File > Export XMI and File > Import XMI as a new user finds them: the open project, with a
 * class diagram, written to a file the user chooses and imported again as a new project; a file
 * that is no XMI is refused and the open project stays.
 */
public class XmiMenuTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    /** The file the next file chooser is given. */
    private static volatile File chosen;

    /** The texts of the message dialogs the program showed; each is closed as it appears. */
    private static final List<String> alerts = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, ".jude");
        settings.mkdirs();
        Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));
        Jude.main(new String[0]);
        for (Frame each : Frame.getFrames()) {
            if (each instanceof JFrame && each.isVisible() && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    JFileChooser chooser = chooserIn(window);
                    if (chooser != null) {
                        chooser.setSelectedFile(chosen);
                        chooser.approveSelection();
                    } else {
                        StringBuilder text = new StringBuilder();
                        labels(window, text);
                        alerts.add(text.toString());
                        // A question is answered "No"; a message is closed.
                        JButton no = button(window, "No");
                        if (no != null) {
                            no.doClick();
                        } else {
                            window.dispose();
                        }
                    }
                }
            }
        }).start());
        menu("managementview.menu.file.new");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    @Test(timeout = 120000)
    public void projectExportedAndImportedThroughTheFileMenu() throws Exception {
        ModelDocument doc = JudeWindowTest.onEdt(() -> {
            ModelDocument current = AppContext.currentSession.getCurrentProject().doc;
            UModel root = (UModel) current.getEntry("ProjectModel");
            current.startTransaction();
            UPackage shop = new SimplePackage(current).createPackage(root, "shop");
            UClassifier order = new SimpleClass(current).createClass(root, "Order");
            UClassifier special = new SimpleClass(current).createClass(root, "SpecialOrder");
            new SimpleAttribute(current).createAttribute(order, JUPrimitive.INT, "total");
            new SimpleOperation(current).createOperation(order, "pay");
            new SimpleAttribute(current).createAttribute(special, JUPrimitive.INT, "discount");
            new SimpleOperation(current).createOperation(special, "applyDiscount");
            new SimpleAssociation(current).createAssociation(new UClassifier[] {order, special});
            new SimpleGeneralization(current).createGeneralization(order, special);
            current.commitTransaction2();
            return current;
        });
        menu("managementview.menu.diagram.class_diagram");
        UDiagram diagram = JudeWindowTest.onEdt(() -> AppContext.sessionManager
            .getActiveDiagramEditor().getDiagram2());

        File xmi = new File(folder.getRoot(), "shop.xml");
        chosen = xmi;
        menu("managementview.menu.file.export_xmi");
        String text = new String(Files.readAllBytes(xmi.toPath()), "UTF-8");
        assertTrue(text.contains("<UML:Package xmi.id="));
        assertTrue(text.contains("name=\"SpecialOrder\""));
        assertTrue(text.contains("<UML:Generalization xmi.id="));

        menu("managementview.menu.file.import_xmi");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject().doc != doc);
        // Asked whether to save the project that the import closes; the answer is no.
        assertEquals(1, alerts.size());
        assertTrue(alerts.remove(0).contains(ResourceManager.getAppMessages()
            .getString("ask_save_file.message")));

        ModelDocument imported = AppContext.currentSession.getCurrentProject().doc;
        Map<String, UElement> before = elements(doc);
        Map<String, UElement> after = elements(imported);
        assertTrue(after.keySet().containsAll(before.keySet()));
        for (String id : before.keySet()) {
            assertSame(id, before.get(id).getClass(), after.get(id).getClass());
            if (before.get(id) instanceof UModelElement) {
                UModelElement element = (UModelElement) before.get(id);
                UModelElement copy = (UModelElement) after.get(id);
                assertEquals(element.getNameString(), copy.getNameString());
                assertEquals(id(element.getNamespace()), id(copy.getNamespace()));
            }
        }
        UDiagram copy = (UDiagram) after.get(diagram.getId());
        assertEquals(diagram.getPresentations().size(), copy.getPresentations().size());
        assertTrue(copy.getPresentations().size() > 0);
    }

    @Test(timeout = 60000)
    public void aFileThatIsNoXmiIsRefused() throws Exception {
        Project before = JudeWindowTest.onEdt(() -> AppContext.currentSession.getCurrentProject());
        File notes = folder.newFile("notes.xml");
        Files.write(notes.toPath(), "no XMI here".getBytes("US-ASCII"));
        chosen = notes;
        menu("managementview.menu.file.import_xmi");
        JudeWindowTest.waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(
            ResourceManager.getAppMessages().getString("tell_open_fail.message")));
        assertSame(before, JudeWindowTest.onEdt(() -> AppContext.currentSession.getCurrentProject()));
    }

    private static Map<String, UElement> elements(ModelDocument doc) {
        Map<String, UElement> result = new HashMap<>();
        for (Iterator it = doc.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof UElement) {
                result.put(((UElement) entity).getId(), (UElement) entity);
            }
        }
        return result;
    }

    private static String id(UElement element) {
        return element == null ? null : element.getId();
    }

    private static void menu(String key) throws Exception {
        JMenuItem item = JudeWindowTest.onEdt(() -> ResourceUiFactory.findMenu(
            frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    private static JFileChooser chooserIn(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof Container) {
                JFileChooser found = chooserIn((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton button(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void labels(Container container, StringBuilder text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                text.append(((JLabel) child).getText()).append(' ');
            }
            if (child instanceof Container) {
                labels((Container) child, text);
            }
        }
    }
}
