package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ElementUtil;
import unnamed.ModelDocument;
import unnamed.ResourceUiFactory;

/**
 * Starts the program as a new user for the tests of the javadoc side (HTML export, Java import):
 * the file choosers get the files that a test puts into {@link #choose}, message dialogs are
 * closed and their texts kept in {@link #alerts}.
 */
public abstract class JavadocSideSupport {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static JFrame frame;

    static final List<String> alerts = new CopyOnWriteArrayList<>();

    /** The files the next file chooser approves. */
    static volatile File[] choose;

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
                if (!(window instanceof JDialog) || !window.isShowing() || !((JDialog) window).isModal()) {
                    continue;
                }
                JFileChooser chooser = find((Container) window, JFileChooser.class);
                if (chooser != null) {
                    if (choose != null) {
                        chooser.setSelectedFiles(choose);
                        chooser.setSelectedFile(choose[0]);
                        choose = null;
                        chooser.approveSelection();
                    }
                } else if (find((Container) window, JLabel.class) != null) {
                    StringBuilder text = new StringBuilder();
                    labels(window, text);
                    alerts.add(text.toString());
                    window.dispose();
                }
            }
        }).start());
        menu("managementview.menu.file.new");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    /** Clicks the menu item of the key, as the user does, and waits for its command to run. */
    static void menu(String key) throws Exception {
        JMenuItem item = JudeWindowTest.onEdt(() -> ResourceUiFactory.findMenu(
            frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    static ModelDocument doc() {
        return AppContext.currentSession.getCurrentProject().doc;
    }

    /**
     * Package "shapes" with Shape (name, describe(String prefix)) and Circle extends Shape
     * (radius, area(double scale) : double), both on the class diagram "Overview" in the package.
     */
    static UDiagram shapesModel() throws Exception {
        UDiagram[] diagram = new UDiagram[1];
        List<UClassifier> classes = new ArrayList<>();
        JudeWindowTest.onEdt(() -> {
            ModelDocument doc = doc();
            doc.startTransaction();
            UPackage shapes = new SimplePackage(doc).createPackage(ElementUtil.getCurrentModel(), "shapes");
            UClassifier shape = new SimpleClass(doc).createClass(shapes, "Shape");
            UClassifier circle = new SimpleClass(doc).createClass(shapes, "Circle");
            new SimpleAttribute(doc).createAttribute(shape, JUPrimitive.INT, "name");
            UOperation describe = new SimpleOperation(doc).createOperation(shape, "describe");
            new JSimpleParameter(doc).createParameter(describe, JUPrimitive.INT, "prefix",
                UParameterDirectionKind.IN);
            new SimpleAttribute(doc).createAttribute(circle, JUPrimitive.DOUBLE, "radius");
            UOperation area = new SimpleOperation(doc).createOperation(circle, "area");
            new JSimpleParameter(doc).createParameter(area, JUPrimitive.DOUBLE, "scale",
                UParameterDirectionKind.IN);
            new JSimpleParameter(doc).createParameter(area, JUPrimitive.DOUBLE, "area",
                UParameterDirectionKind.RETURN);
            new SimpleGeneralization(doc).createGeneralization(shape, circle);
            SimpleDiagram sd = new SimpleDiagram(doc);
            diagram[0] = sd.createDiagram(shapes);
            sd.setDiagramType("Class Diagram");
            sd.setName("Overview");
            doc.commitTransaction2();
            classes.add(shape);
            classes.add(circle);
            // The classes and their generalization drawn on the diagram, as a drop from the tree.
            CreateModelPresentationCommand show = new CreateModelPresentationCommand();
            show.setElements(new java.util.LinkedHashSet<>(classes));
            show.setDiagram(diagram[0]);
            show.setLocation(new Pnt2d(50, 50));
            CommandDispatcher.getInstance().execute(show);
            return null;
        });
        return diagram[0];
    }

    /** The element of that name and kind in the current project, or null. */
    static <T> T element(Class<T> kind, String name) throws Exception {
        return JudeWindowTest.onEdt(() -> {
            for (Object each : doc().getAllElements()) {
                if (kind.isInstance(each) && name.equals(((UModelElement) each).getNameString())) {
                    return kind.cast(each);
                }
            }
            return null;
        });
    }

    /** The texts of the project tree's nodes, depth first. */
    static List<String> treeTexts() throws Exception {
        return JudeWindowTest.onEdt(() -> {
            JTree tree = find(frame.getContentPane(), JTree.class);
            List<String> texts = new ArrayList<>();
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            collect(tree.getModel(), tree.getModel().getRoot(), texts);
            return texts;
        });
    }

    private static void collect(TreeModel model, Object node, List<String> texts) {
        texts.add(String.valueOf(node));
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, model.getChild(node, i), texts);
        }
    }

    static String read(File file) throws Exception {
        assertTrue(file + " written", file.isFile());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static int imageWidth(File file) throws Exception {
        assertTrue(file + " written", file.isFile());
        return ImageIO.read(file).getWidth();
    }

    static File source(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static List<String> takeAlerts() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        return shown;
    }

    static <T> T find(Container container, Class<T> kind) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                return kind.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, kind);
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

    static void assertNoAlert() {
        assertEquals(Collections.emptyList(), takeAlerts());
    }
}
