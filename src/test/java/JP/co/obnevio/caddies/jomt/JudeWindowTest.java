package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.CoordinateMapper;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditorView;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.ToolBarWrapper;

/**
 * The program started as the README starts it (its main class, under Xvfb in CI) by a new user:
 * its main window, menus and project view, and a diagram of each kind opened from the menus. The
 * Structure tree takes clicks after View > Look and Feel. An error report and a reported
 * exception leave the log open for what follows.
 */
public class JudeWindowTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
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
            {"mind_map_diagram.new", "mindmap"},
            {"er_diagram", "er"},
        };
        for (String[] kind : kinds) {
            int open = AppContext.sessionManager.getDiagramEditors().size();
            menu("managementview.menu.diagram." + kind[0]);
            waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
            JToolBar modes = onEdt(() -> {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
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

    @Test(timeout = 60000)
    public void aDiagramOpenedAgainBringsItsTabForward() throws Exception {
        newDiagram("managementview.menu.diagram.class_diagram");
        DiagramEditorView first = onEdt(() -> AppContext.sessionManager.getActiveDiagramEditor());
        UDiagram diagram = onEdt(() -> first.getDiagram2());
        newDiagram("managementview.menu.diagram.usecase_diagram");
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        String name = onEdt(() -> diagram.getNameString());

        // Opened again, as the Diagram tab, the tree and a search result open it: one tab for
        // it, in front, and no editor more.
        onEdt(() -> {
            OpenDiagramEditorCommand again = new OpenDiagramEditorCommand();
            again.setViewInfo(new DiagramViewInfo(diagram, new CoordinateMapper()));
            CommandDispatcher.getInstance().execute(again);
            return null;
        });
        assertEquals(open, onEdt(() -> AppContext.sessionManager.getDiagramEditors().size()).intValue());
        assertSame(first, onEdt(() -> AppContext.sessionManager.getActiveDiagramEditor()));
        String front = onEdt(() -> {
            for (JTabbedPane tabs : all(frame, JTabbedPane.class)) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (tabs.getTitleAt(i).equals(name)) {
                        return tabs.getTitleAt(tabs.getSelectedIndex());
                    }
                }
            }
            return null;
        });
        assertEquals(name, front);
        assertEquals(1, onEdt(() -> {
            int count = 0;
            for (JTabbedPane tabs : all(frame, JTabbedPane.class)) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    count += tabs.getTitleAt(i).equals(name) ? 1 : 0;
                }
            }
            return count;
        }).intValue());
    }

    @Test(timeout = 60000)
    public void theStructureTreeTakesClicksAfterTheLookAndFeelChanges() throws Exception {
        newDiagram("managementview.menu.diagram.class_diagram");
        menu("managementview.menu.view.look_and_feel.nimbus");
        menu("managementview.menu.view.look_and_feel.metal");

        // With the project's row selected, a press on the diagram's row selects that row.
        onEdt(() -> {
            tree().expandRow(0);
            tree().setSelectionRow(0);
            press(tree(), 1);
            return null;
        });
        assertEquals(1, onEdt(() -> tree().getSelectionRows()[0]).intValue());
    }

    @Test(timeout = 60000)
    public void aRecentFileSavedWithoutItsOpenedDiagramsIsRestored() throws Exception {
        // settings written before the opened diagrams were kept: a file with no diagrams key
        String path = new File(folder.getRoot(), "orders.jude").getPath();
        onEdt(() -> {
            AppContext.viewPreferences.setProperty("jude.recent_file_0", path);
            AppContext.viewPreferences.remove("jude.recent_file_0_opened_diagrams");
            new Jude().restoreRecentFiles();
            return null;
        });
        assertEquals(path, AppContext.recentHistory.getRecentFileNames().get(0));
        assertEquals("", AppContext.recentHistory.getRecentFileDiagrams().get(0));
    }

    @Test(timeout = 60000)
    public void anErrorReportLeavesTheLogOpenForTheLinesAfterIt() throws Exception {
        later(() -> ErrorReporter.reportError("impossible action."));
        message();
        onEdt(() -> {
            ErrorReporter.printLine("after the error report");
            return null;
        });
        assertTrue(read(new File(System.getProperty("user.home"), "jude.log"))
            .contains("after the error report"));
    }

    @Test(timeout = 60000)
    public void aReportedExceptionLeavesTheLogOpenForTheNextReport() throws Exception {
        later(() -> MessageView.reportException(new IllegalStateException("first failure")));
        message();
        later(() -> MessageView.reportException(new IllegalStateException("second failure")));
        message();
        assertTrue(read(new File(System.getProperty("user.home"), "jude.log"))
            .contains("second failure"));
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
}
