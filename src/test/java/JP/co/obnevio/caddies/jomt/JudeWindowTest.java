package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.AppContext;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditor3;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;

/**
 * The program started as the README starts it (its main class, under Xvfb in CI) by a new user:
 * its main window, menus and project view, and a diagram of each kind opened from the menus.
 */
public class JudeWindowTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        // A user who answered "do not show this warning again" to the VM-vendor question.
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
        click("managementview.menu.file.new");
        waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    @Test(timeout = 60000)
    public void mainWindowShowsMenusToolBarAndProjectView() throws Exception {
        JMenuBar menuBar = frame.getJMenuBar();
        assertEquals(8, menuBar.getMenuCount());
        assertEquals("File", menuBar.getMenu(0).getText());
        assertTrue(menuBar.getMenu(0).getItemCount() > 5);
        JToolBar toolBar = (JToolBar) find(frame, "managementview.menu.edit_toolbar");
        assertTrue(toolBar.isShowing() && toolBar.getComponentCount() > 5);

        // The new project shows in the project view, on the left of the window.
        Component projectView = ((ComponentWrapper) AppContext.sessionManager.getDiagramWindow()
            .getWrapper()).getComponent();
        assertTrue(projectView.isShowing());
        assertTrue(SwingUtilities.isDescendingFrom(projectView, frame));
    }

    @Test(timeout = 120000)
    public void eachDiagramKindOpensFromTheDiagramMenuWithItsModeToolBar() throws Exception {
        String[][] kinds = {
            {"class_diagram", "class"},
            {"usecase_diagram", "usecase"},
            {"statechart_diagram", "statechart"},
            {"activity_diagram.new", "activitygraph"},
            {"sequence_diagram", "sequence"},
            {"collaboration_diagram", "collaboration"},
            {"component_diagram", "component"},
            {"deployment_diagram", "deployment"},
            {"composite_structure_diagram", "compositestructure"},
            {"mind_map_diagram.new", "mindmap"},
            {"er_diagram", "er"},
        };
        for (String[] kind : kinds) {
            int open = AppContext.sessionManager.getDiagramEditors().size();
            click("managementview.menu.diagram." + kind[0]);
            waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
            JToolBar modes = onEdt(() -> {
                DiagramEditor3 editor = AppContext.sessionManager.getActiveDiagramEditor();
                return ((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();
            });
            assertEquals(kind[0], "diagramview.modetoolbar." + kind[1] + "_modetoolbar",
                modes.getName());
            assertTrue(kind[0], modes.isShowing());
            boolean hasModeButton = false;
            for (Component button : modes.getComponents()) {
                hasModeButton |= button instanceof JToggleButton;
            }
            assertTrue(kind[0], hasModeButton);
        }
    }

    /** Clicks the menu item of the key, as the user does, and waits for its command to run. */
    static void click(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(
            frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        while (!onEdt(condition)) {
            Thread.sleep(100);
        }
    }
}
