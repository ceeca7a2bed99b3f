package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditor3;
import unnamed.DiagramViewPanel;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.TextComponentAdapter;
import unnamed.ToolBarWrapper;
import unnamed.TreeHelper;
import unnamed.ViewCanvas;

/**
 * A new user's state chart and sequence diagram, drawn with the mode tool bars and the mouse,
 * saved, closed and opened from the file; then the Structure tree's popup commands.
 */
public class BehaviourDiagramsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    /** The texts of the message dialogs the program showed; each is closed as it appears. */
    private static final List<String> alerts = new CopyOnWriteArrayList<>();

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
            if (each instanceof JFrame && each.isVisible() && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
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

    @After
    public void noAlert() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        assertEquals("message dialogs", new ArrayList<String>(), shown);
    }

    @Test(timeout = 120000)
    public void aStateChartIsDrawnNamedSavedAndOpenedAgainFromTheFile() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateSimpleStateMode");
            click(canvas, x, 100);
        }
        mode("CreateSimpleStateMode");
        click(canvas, 300, 300);
        mode("CreateTransitionMode");
        drag(canvas, 120, 115, 320, 115);
        mode("CreateTransitionMode");
        drag(canvas, 320, 115, 320, 315);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        assertEquals(2, modelsOf(diagram, UTransition.class).size());

        // F2 on the selected transition edits its name; "push [n > 0]" is its event and guard.
        mode("DefaultSelectionMode");
        click(canvas, 253, 120);
        perform("StartEditingNode");
        onEdt(() -> {
            ActiveFigure text = editor().getActiveFigure();
            ((JTextComponent) ((TextComponentAdapter) text.getEditor()).getComponent())
                .setText("push [n > 0]");
            return null;
        });
        perform("DgmEditorPressedEnter");
        UTransition named = (UTransition) modelsOf(diagram, UTransition.class).get(0);
        assertEquals("push", named.getTrigger().getNameString());
        assertEquals("n > 0", named.getGuard().getNameString());

        File file = new File(folder.getRoot(), "states.jude");
        onEdt(() -> {
            SaveAsPrjCommand save = new SaveAsPrjCommand();
            save.setFilePath(file.getPath());
            CommandDispatcher.getInstance().execute(save);
            return null;
        });
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + file.getPath());
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);

        // The Structure tree shows what the file holds.
        assertTrue(onEdt(() -> treeLabels().contains(diagram.getNameString())));
        // The Diagram tab's Open opens the diagram chosen in its list.
        onEdt(() -> {
            AppContext.sessionManager.closeAllEditors();
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getListView());
            javax.swing.JTable list = window.getListView().getTable().getJTable();
            for (int row = 0; row < list.getRowCount(); row++) {
                if (diagram.getNameString().equals(String.valueOf(list.getValueAt(row, 0)))) {
                    list.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
        perform("OpenDiagramsFromPrj");
        UDiagram reopened = onEdt(() -> editor().getDiagram2());
        assertEquals(diagram.getNameString(), reopened.getNameString());
        UTransition again = (UTransition) modelsOf(reopened, UTransition.class).get(0);
        assertEquals("push [n > 0]", again.getNameString());

        // The reopened diagram can be edited: a third transition.
        ViewCanvas reopenedCanvas = onEdt(() -> canvasOf(editor()));
        mode("CreateTransitionMode");
        drag(reopenedCanvas, 120, 125, 320, 320);
        assertEquals(3, modelsOf(reopened, UTransition.class).size());
    }

    @Test(timeout = 60000)
    public void aTransitionIntoAnInitialStateGivesTheCodesMessage() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        mode("CreateSimpleStateMode");
        click(canvas, 100, 100);
        mode("CreateInitialStateMode");
        click(canvas, 300, 100);
        mode("CreateTransitionMode");
        drag(canvas, 120, 115, 310, 110);
        JudeWindowTest.waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(
            ResourceManager.getUmlMessages().getString("invalid_transition.message")));
        assertEquals(0, modelsOf(onEdt(() -> editor().getDiagram2()), UTransition.class).size());
    }

    @Test(timeout = 60000)
    public void twoLifelinesExchangeAMessageAndItsReplyInACombinedFragment() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateMessageMode");
        drag(canvas, 155, 150, 355, 150);
        mode("CreateReturnMessageMode");
        click(canvas, 355, 165);
        mode("CreateCombinedFragmentMode");
        drag(canvas, 60, 120, 480, 260);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        assertEquals(2, modelsOf(diagram, UClassifierRole.class).size());
        assertEquals(2, modelsOf(diagram, UMessage.class).size());
        assertEquals(1, modelsOf(diagram, UCombinedFragment.class).size());
    }

    @Test(timeout = 60000)
    public void theTreesPopupCommandsActOnTheTreesSelection() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UClassifier type = (UClassifier) modelsOf(onEdt(() -> editor().getDiagram2()),
            UClassifier.class).get(0);
        UAttribute attribute = (UAttribute) type.getStructuralFeatures().get(0);
        // The diagram's selection is the class; the tree's is the attribute.
        selectInTree(attribute);
        perform("CreateGetterAndSetterFromPrj");
        assertEquals("[set" + attribute.getNameString() + ", get" + attribute.getNameString() + "]",
            type.getBehavioralFeatures().toString());
        selectInTree(attribute);
        perform("CreateStereotypeFromPrj");
        assertEquals(1, attribute.getStereotypes().size());

        // Rename opens the tree's name editor on the selected class; ending the edit renames it.
        selectInTree(type);
        perform("ModifyNameFromPrj");
        onEdt(() -> {
            JTree tree = tree();
            assertTrue(tree.isEditing());
            textIn(tree).setText("Account");
            tree.getCellEditor().stopCellEditing();
            return null;
        });
        assertEquals("Account", type.getNameString());
    }

    private static void selectInTree(UModelElement element) throws Exception {
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(element);
            return null;
        });
    }

    private static JTree tree() {
        return (JTree) ((TreeHelper) AppContext.sessionManager.getDiagramWindow().getMainView()
            .getWrapper()).getComponent();
    }

    private static JTextComponent textIn(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTextComponent) {
                return (JTextComponent) child;
            }
            if (child instanceof Container && textIn((Container) child) != null) {
                return textIn((Container) child);
            }
        }
        return null;
    }

    /** The labels of the Structure tree's nodes. */
    private static List<String> treeLabels() {
        TreeModel model = tree().getModel();
        List<String> labels = new ArrayList<>();
        collect(model, model.getRoot(), labels);
        return labels;
    }

    private static void collect(TreeModel model, Object node, List<String> labels) {
        labels.add(String.valueOf(node));
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, model.getChild(node, i), labels);
        }
    }

    private static List<UModelElement> modelsOf(UDiagram diagram, Class<?> kind) throws Exception {
        return onEdt(() -> {
            List<UModelElement> models = new ArrayList<>();
            for (Object each : diagram.getPresentations()) {
                UModelElement model = ((UPresentation) each).getModel();
                if (kind.isInstance(model) && !models.contains(model)) {
                    models.add(model);
                }
            }
            return models;
        });
    }

    private static ViewCanvas newDiagram(String key) throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        menu(key);
        JudeWindowTest.waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return onEdt(() -> canvasOf(editor()));
    }

    private static ViewCanvas canvasOf(DiagramEditor3 editor) {
        return (ViewCanvas) ((ComponentWrapper) editor.getSelectionModel()).getComponent();
    }

    private static DiagramEditor3 editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    private static void menu(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(), key));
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
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, 0, x, y,
                1, false, MouseEvent.BUTTON1));
        });
    }

    private static void drag(Component canvas, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            for (int step = 1; step <= 5; step++) {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now,
                    InputEvent.BUTTON1_DOWN_MASK, x1 + (x2 - x1) * step / 5,
                    y1 + (y2 - y1) * step / 5, 0, false, MouseEvent.NOBUTTON));
            }
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2,
                1, false, MouseEvent.BUTTON1));
        });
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
