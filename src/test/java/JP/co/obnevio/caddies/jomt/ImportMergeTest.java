package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.jomt.jcontrol.ImportModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ComponentWrapper;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditor3;
import unnamed.EasyMergeDialog;
import unnamed.EntityStore;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;
import unnamed.ViewCanvas;

/**
 * File > Import Model and File > Merge Project with project files made by the program itself (two
 * classes each), and a stereotype definition kept in a project read back after it is opened again.
 */
public class ImportMergeTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    /** The texts of the message dialogs the program showed; each is closed as it appears. */
    private static final List<String> alerts = new CopyOnWriteArrayList<>();

    private static File gammaDelta;
    private static File epsilonZeta;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, ".jude");
        settings.mkdirs();
        java.nio.file.Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));

        Jude.main(new String[0]);
        for (Frame each : Frame.getFrames()) {
            if (each instanceof JFrame && each.isVisible()
                    && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        // The merge dialog is answered with OK (keep the other project's elements), the question
        // whether to save a changed project with No; any other modal dialog has its text kept and
        // is closed.
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof EasyMergeDialog && window.isShowing()) {
                    press(window, "OK");
                } else if (window instanceof JDialog && window.isShowing()
                        && ((JDialog) window).isModal()) {
                    StringBuilder text = new StringBuilder();
                    labels(window, text);
                    if (!(text.toString().contains("Save the changes") && press(window, "No"))) {
                        alerts.add(text.toString());
                        window.dispose();
                    }
                }
            }
        }).start());

        gammaDelta = projectWithTwoClasses("gammaDelta.jude", "Gamma", "Delta");
        epsilonZeta = projectWithTwoClasses("epsilonZeta.jude", "Epsilon", "Zeta");
    }

    @After
    public void noAlert() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        assertEquals("message dialogs", new ArrayList<String>(), shown);
    }

    @Test(timeout = 120000)
    public void importModelBringsTheClassesAndTheirDiagramIn() throws Exception {
        newProjectWithClassDiagram();
        perform("ImportModel%" + gammaDelta.getPath());

        assertEquals(Arrays.asList("Delta", "Gamma"), classNames());
        // The imported diagram joined the one of the same name: one frame, both classes, and an
        // editor opened on it shows them.
        UDiagram diagram = onEdt(() -> diagram("Class Diagram0"));
        assertEquals(3, onEdt(() -> diagram.getPresentations().size()).intValue());
        assertEquals(1, onEdt(() -> frames(diagram)).intValue());
        DiagramEditor3 editor = open(diagram);
        for (Object each : onEdt(() -> new ArrayList<Object>(diagram.getPresentations()))) {
            assertTrue(each.toString(), onEdt(() -> editor.getDiagramElement().getViewElement()
                .findFiguresFor((IUPresentation) each).size() > 0));
        }
    }

    @Test(timeout = 120000)
    public void mergeProjectBringsTheSecondProjectsClassesIn() throws Exception {
        newProjectWithClassDiagram();
        perform("ImportModel%" + gammaDelta.getPath());
        perform("MergeByUUID%" + epsilonZeta.getPath());

        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma", "Zeta"), classNames());
        UDiagram diagram = onEdt(() -> diagram("Class Diagram0"));
        assertEquals(1, onEdt(() -> frames(diagram)).intValue());
        assertEquals(5, onEdt(() -> diagram.getPresentations().size()).intValue());
    }

    @Test(timeout = 120000)
    public void anImportThatFailsLeavesTheProjectAsItWasAndTheNextOneRuns() throws Exception {
        newProjectWithClassDiagram();
        ImportModelCommand broken = new ImportModelCommand();
        broken.setParameter(gammaDelta.getPath());
        broken.nodes = Collections.singletonList("no merge item");
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(broken);
            return null;
        });
        JudeWindowTest.waitFor(() -> !alerts.isEmpty());
        alerts.clear();
        EntityStore doc = onEdt(() -> AppContext.currentSession.getCurrentProject().doc);
        assertFalse(onEdt(() -> doc.isInTransaction()));
        assertEquals(new ArrayList<String>(), classNames());

        perform("MergeByUUID%" + epsilonZeta.getPath());
        assertEquals(Arrays.asList("Epsilon", "Zeta"), classNames());
    }

    @Test(timeout = 120000)
    public void aStereotypeDefinitionIsThereWhenTheProjectIsOpenedAgain() throws Exception {
        newProjectWithClassDiagram();
        perform("AddStereotypeDefinition");
        onEdt(() -> {
            // What the stereotype definition dialog stores when it is confirmed.
            EntityStore doc = AppContext.currentSession.getCurrentProject().doc;
            List definitions = UMLProfileManager.instance().getProfile("jude.profiles")
                .getAllStereotypeDefinitions();
            StereotypeDefinition added =
                (StereotypeDefinition) definitions.get(definitions.size() - 1);
            doc.startTransaction();
            added.setStereotype("entity");
            added.setDefinition("a thing that is stored");
            UMLProfileManager.instance().store(doc);
            doc.commitTransaction2();
            return null;
        });
        File file = save("profile.jude");
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + file.getPath());
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);

        StereotypeDefinition read = onEdt(() -> {
            for (Object each : UMLProfileManager.instance().getProfile("jude.profiles")
                    .getAllStereotypeDefinitions()) {
                if ("entity".equals(((StereotypeDefinition) each).getStereotype())) {
                    return (StereotypeDefinition) each;
                }
            }
            return null;
        });
        assertNotNull(read);
        assertEquals("a thing that is stored", read.getDefinition());
    }

    /** A project saved under name whose class diagram holds two classes of the given names. */
    private static File projectWithTwoClasses(String name, String first, String second)
            throws Exception {
        newProjectWithClassDiagram();
        ViewCanvas canvas = onEdt(() -> canvasOf(editor()));
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        onEdt(() -> {
            EntityStore doc = AppContext.currentSession.getCurrentProject().doc;
            List<UClassifierImp> classes = classes();
            doc.startTransaction();
            classes.get(0).setNameString(first);
            classes.get(1).setNameString(second);
            doc.commitTransaction2();
            return null;
        });
        return save(name);
    }

    private static void newProjectWithClassDiagram() throws Exception {
        Object before = onEdt(() -> AppContext.currentSession.getCurrentProject());
        menu("managementview.menu.file.new");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null
            && AppContext.currentSession.getCurrentProject() != before);
        menu("managementview.menu.diagram.class_diagram");
        JudeWindowTest.waitFor(() -> editor() != null);
    }

    private static File save(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        onEdt(() -> {
            SaveAsPrjCommand save = new SaveAsPrjCommand();
            save.setFilePath(file.getPath());
            CommandDispatcher.getInstance().execute(save);
            return null;
        });
        assertTrue(file.length() > 0);
        return file;
    }

    private static List<UClassifierImp> classes() {
        List<UClassifierImp> classes = new ArrayList<>();
        for (Object each : AppContext.currentSession.getCurrentProject().doc.getAllElements()) {
            if (each.getClass() == UClassifierImp.class) {
                classes.add((UClassifierImp) each);
            }
        }
        return classes;
    }

    private static List<String> classNames() throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (UClassifierImp each : classes()) {
                names.add(each.getNameString());
            }
            Collections.sort(names);
            return names;
        });
    }

    private static UDiagram diagram(String name) {
        for (Object each : AppContext.currentSession.getCurrentProject().doc.getAllElements()) {
            if (each instanceof UDiagram && name.equals(((UDiagram) each).getNameString())) {
                return (UDiagram) each;
            }
        }
        throw new AssertionError("no diagram " + name);
    }

    private static int frames(UDiagram diagram) {
        int frames = 0;
        for (Object each : diagram.getPresentations()) {
            if (each instanceof IFramePresentation) {
                frames++;
            }
        }
        return frames;
    }

    private static DiagramEditor3 open(UDiagram diagram) throws Exception {
        return onEdt(() -> {
            OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
            open.setViewInfo(new DiagramViewInfo(diagram, new CoordinateMapper()));
            CommandDispatcher.getInstance().execute(open);
            return editor();
        });
    }

    private static DiagramEditor3 editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    private static ViewCanvas canvasOf(DiagramEditor3 editor) {
        return (ViewCanvas) ((ComponentWrapper) editor.getSelectionModel()).getComponent();
    }

    private static void menu(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(
            frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    private static void mode(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JToolBar modes = (JToolBar) ((ToolBarWrapper) editor().getDefaultHandler()).getToolBar();
            for (Component button : modes.getComponents()) {
                if (button instanceof JToggleButton
                        && name.equals(((JToggleButton) button).getActionCommand())) {
                    ((JToggleButton) button).doClick();
                    return;
                }
            }
            throw new AssertionError("no mode button " + name);
        });
    }

    /** Runs an action string as a menu item, a popup item or a key does. */
    private static void perform(String action) throws Exception {
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(CommandDispatcher.createCommand(action));
            return null;
        });
    }

    private static void click(Component canvas, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y,
                1, false, MouseEvent.BUTTON1));
        });
    }

    /** Clicks the button whose action command is the given one; false when there is none. */
    private static boolean press(Container container, String command) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton
                    && command.equals(((AbstractButton) child).getActionCommand())) {
                ((AbstractButton) child).doClick();
                return true;
            }
            if (child instanceof Container && press((Container) child, command)) {
                return true;
            }
        }
        return false;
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

    private static <T> T onEdt(Callable<T> call) throws Exception {
        return JudeWindowTest.onEdt(call);
    }
}
