package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.AppContext;
import unnamed.ColorMenuHost;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditor3;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelTreeView;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;
import unnamed.ViewCanvas;

/**
 * The commands of edition "J" that were left out of the build, run from their items on a new
 * user's project: Set Name on an unnamed dependency's popup, the structure tree's labels from the
 * View menu, the ER data types and the stereotype colours from the Tool menu; and the ER data
 * type dialog refusing a name that is taken.
 */
public class LeftOutCommandsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static JFrame frame;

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
        clickLater(menu("managementview.menu.file.new"));
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    @Test(timeout = 120000)
    public void setNameGivesAnUnnamedDependencyTheDefaultNameFromItsPopup() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 100);
        mode("CreateDependencyMode");
        drag(canvas, 120, 112, 370, 112);
        UDependency dependency = (UDependency) onEdt(() -> modelOf(editor().getDiagram2(), UDependency.class));
        assertEquals("", dependency.getNameString());

        // A click on the middle of the dependency's line selects it.
        JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation line =
            (JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation) dependency.getPresentations().get(0);
        mode("DefaultSelectionMode");
        click(canvas, (int) (line.getSourceEndPnt().x + line.getTargetEndPnt().x) / 2,
            (int) (line.getSourceEndPnt().y + line.getTargetEndPnt().y) / 2);
        assertEquals(1, onEdt(() -> editor().getSelectedObjects().length).intValue());
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(((JPopupMenu) ((ColorMenuHost) editor()
            .getToolByName("diagramview.popupmenu.relation_with_stereotype_popup")).getPopupMenu())
            .getSubElements(), "diagramview.popupmenu.set_name"));
        SwingUtilities.invokeAndWait(item::doClick);
        assertEquals("Name", dependency.getNameString());
    }

    @Test(timeout = 60000)
    public void theStructureTreeShowsTheIdBeforeTheNameAsTheViewMenuSays() throws Exception {
        UClassifier order = (UClassifier) onEdt(() -> {
            EntityStore doc = AppContext.currentSession.getCurrentProject().doc;
            doc.startTransaction();
            UClassifier created = unnamed.ClassifierFactory.createClass(doc, ElementUtil.getCurrentModel(), "Order");
            SimpleTaggedValue alias = new SimpleTaggedValue(doc);
            alias.createTaggedValue(created);
            alias.setTag("alias");
            alias.setValue("A-1");
            doc.commitTransaction2();
            return created;
        });
        clickLater(menu("managementview.menu.view.tree_label.nameid"));
        JudeWindowTest.waitFor(() -> "A-1:Order".equals(label(order)));
        assertTrue(AppContext.ResourceBundleHelper.getBooleanWithDefault("view.tree.show_id"));
        clickLater(menu("managementview.menu.view.tree_label.id"));
        JudeWindowTest.waitFor(() -> "A-1".equals(label(order)));
        clickLater(menu("managementview.menu.view.tree_label.name"));
        JudeWindowTest.waitFor(() -> "Order".equals(label(order)));
    }

    @Test(timeout = 60000)
    public void anErDataTypeIsAddedFromTheToolMenuAndATakenNameIsRefused() throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        clickLater(menu("managementview.menu.diagram.er_diagram"));
        JudeWindowTest.waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        int types = onEdt(() -> ElementUtil.getCurrentERDatatype().getAllOwnedElements().size());

        clickLater(menu("managementview.menu.tool.er_datatype"));
        JDialog list = topDialog();
        assertEquals("ER Data Types", list.getTitle());
        JDialog edit = addDataType(list, "MONEY");
        JudeWindowTest.waitFor(() -> !edit.isShowing());
        assertTrue(onEdt(() -> names().contains("MONEY")));

        // A second MONEY: the program says the name is taken and the dialog stays open.
        JDialog again = addDataType(list, "MONEY");
        JDialog message = topDialogOtherThan(again);
        assertEquals("Alert", message.getTitle());
        assertTrue(text(message), text(message).contains("Date type has existed."));
        onEdt(() -> { message.dispose(); return null; });
        assertTrue(onEdt(() -> again.isShowing()));
        clickLater(button(again, "Cancel"));
        JudeWindowTest.waitFor(() -> !again.isShowing());

        assertEquals(types + 1, onEdt(() -> ElementUtil.getCurrentERDatatype().getAllOwnedElements().size()).intValue());
        assertEquals(types + 1, onEdt(() -> ((JTable) find(list, JTable.class)).getRowCount()).intValue());
        clickLater(button(list, "Close"));
        JudeWindowTest.waitFor(() -> !list.isShowing());
    }

    @Test(timeout = 60000)
    public void aStereotypeColourIsAppliedToEveryDiagramFromTheToolMenu() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        UClassifier entity = (UClassifier) onEdt(() -> modelOf(diagram, UClassifier.class));
        onEdt(() -> {
            EntityStore doc = AppContext.currentSession.getCurrentProject().doc;
            doc.startTransaction();
            JSimpleStereotype stereotype = new JSimpleStereotype(doc);
            stereotype.createStereotype(entity);
            stereotype.setName("store");
            doc.commitTransaction2();
            return null;
        });

        clickLater(menu("managementview.menu.tool.stereotype_color"));
        JDialog dialog = topDialog();
        onEdt(() -> {
            JTable table = (JTable) find(dialog, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("store".equals(table.getValueAt(row, 0))) {
                    table.setValueAt("#FF0000", row, 1);
                }
            }
            ((AbstractButton) find(dialog, javax.swing.JCheckBox.class)).setSelected(true);
            return null;
        });
        clickLater(button(dialog, "OK"));
        JudeWindowTest.waitFor(() -> !dialog.isShowing());
        JudeWindowTest.waitFor(() -> Color.RED.equals(bodyColorOf(entity)));
        assertEquals("#FF0000", AppContext.ResourceBundleHelper.getDefaultValue("uml.color.stereotype.store"));
    }

    /** Add in the data type list, the name typed into the data type dialog, OK. */
    private static JDialog addDataType(JDialog list, String name) throws Exception {
        clickLater(button(list, "Add"));
        JDialog edit = topDialogOtherThan(list);
        onEdt(() -> {
            JTextField field = (JTextField) find(edit, JTextField.class);
            field.setText(name);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'Y'));
            return null;
        });
        clickLater(button(edit, "OK"));
        return edit;
    }

    private static Color bodyColorOf(UModelElement element) {
        for (Object each : element.getPresentations()) {
            if (each instanceof IRectPresentation && ((IRectPresentation) each).getBodyColor() != null) {
                return ((IRectPresentation) each).getBodyColor().getColor();
            }
        }
        return null;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object each : ElementUtil.getCurrentERDatatype().getAllOwnedElements()) {
            names.add(((UModelElement) each).getNameString());
        }
        return names;
    }

    /** The label the structure tree shows for the element's node. */
    private static String label(UModelElement element) {
        ModelTreeView tree = AppContext.sessionManager.getDiagramWindow().getTreeView();
        java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object ref = node.getUserObject();
            if (ref instanceof unnamed.PresentationRef && ((unnamed.PresentationRef) ref).getElement() == element) {
                return tree.convertValueToText(node, false, false, true, 0, false);
            }
        }
        return null;
    }

    private static ViewCanvas newClassDiagram() throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        clickLater(menu("managementview.menu.diagram.class_diagram"));
        JudeWindowTest.waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return onEdt(() -> (ViewCanvas) ((ComponentWrapper) editor().getSelectionModel()).getComponent());
    }

    private static DiagramEditor3 editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    private static Object modelOf(UDiagram diagram, Class<?> kind) {
        for (Object each : diagram.getPresentations()) {
            Object model = ((UPresentation) each).getModel();
            if (kind.isInstance(model)) {
                return model;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    static JMenuItem menu(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        return item;
    }

    /** Clicks later on the event thread: the item may open a modal dialog. */
    static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The modal dialog in front: showing, with no showing dialog of its own. */
    static JDialog topDialog() throws Exception {
        JDialog[] found = new JDialog[1];
        JudeWindowTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()
                        && noShowingChild(window)) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A showing modal dialog other than the given one and its owners. */
    static JDialog topDialogOtherThan(JDialog known) throws Exception {
        JDialog[] found = new JDialog[1];
        JudeWindowTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window != known && window instanceof JDialog && window.isShowing()
                        && ((JDialog) window).isModal() && !isOwnerOf(window, known)) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean isOwnerOf(Window window, Window other) {
        for (Window owner = other.getOwner(); owner != null; owner = owner.getOwner()) {
            if (owner == window) {
                return true;
            }
        }
        return false;
    }

    private static boolean noShowingChild(Window window) {
        for (Window child : window.getOwnedWindows()) {
            if (child.isShowing()) {
                return false;
            }
        }
        return true;
    }

    static AbstractButton button(Container container, String text) throws Exception {
        return onEdt(() -> {
            for (Component each : all(container)) {
                if (each instanceof AbstractButton && text.equals(((AbstractButton) each).getText())) {
                    return (AbstractButton) each;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    static Component find(Container container, Class<?> kind) {
        for (Component each : all(container)) {
            if (kind.isInstance(each)) {
                return each;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    static String text(Container container) throws Exception {
        return onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (Component each : all(container)) {
                if (each instanceof javax.swing.JLabel) {
                    text.append(((javax.swing.JLabel) each).getText()).append(' ');
                } else if (each instanceof javax.swing.text.JTextComponent) {
                    text.append(((javax.swing.text.JTextComponent) each).getText()).append(' ');
                }
            }
            return text.toString();
        });
    }

    static List<Component> all(Container container) {
        List<Component> result = new ArrayList<>();
        for (Component child : container.getComponents()) {
            result.add(child);
            if (child instanceof Container) {
                result.addAll(all((Container) child));
            }
        }
        return result;
    }

    static void mode(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JToolBar modes = (JToolBar) ((ToolBarWrapper) editor().getDefaultHandler()).getToolBar();
            for (Component button : modes.getComponents()) {
                if (button instanceof JToggleButton && name.equals(((JToggleButton) button).getActionCommand())) {
                    ((JToggleButton) button).doClick();
                    return;
                }
            }
            throw new AssertionError("no mode button " + name);
        });
    }

    static void click(Component canvas, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static void drag(Component canvas, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            for (int step = 1; step <= 5; step++) {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
                    x1 + (x2 - x1) * step / 5, y1 + (y2 - y1) * step / 5, 0, false, MouseEvent.NOBUTTON));
            }
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        return JudeWindowTest.onEdt(call);
    }
}
