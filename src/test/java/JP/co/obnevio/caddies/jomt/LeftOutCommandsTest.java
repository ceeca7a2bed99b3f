package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.AppContext;
import unnamed.ColorMenuHost;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelTreeView;
import unnamed.ResourceUiFactory;
import unnamed.ViewCanvas;

/**
 * The commands of edition "J" that were left out of the build, run from their items on a new
 * user's project: Set Name on an unnamed dependency's popup, the structure tree's labels from the
 * View menu, the ER data types and the stereotype colours from the Tool menu; and the ER data
 * type dialog refusing a name that is taken.
 */
public class LeftOutCommandsTest extends JudeTestSupport {

    /**
     * One project serves every test in this class, so elements, editors and data types left by one
     * test are still there in the next; counts below are taken relative to what is found.
     */
    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
    }

    @Test(timeout = 120000)
    public void setNameGivesAnUnnamedDependencyTheDefaultNameFromItsPopup() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 100);
        mode("CreateDependencyMode");
        drag(canvas, 120, 112, 370, 112);
        // The new diagram holds only the two classes and this dependency, so the first dependency
        // found on it is the one just drawn.
        UDependency dependency = (UDependency) onEdt(() -> modelOf(editor().getDiagram2(), UDependency.class));
        // A new dependency starts unnamed; "Name" in the last assertion can then come only from
        // Set Name.
        assertEquals("", dependency.getNameString());

        // A click on the middle of the dependency's line selects it.
        JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation line =
            (JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation) dependency.getPresentations().get(0);
        mode("DefaultSelectionMode");
        // The midpoint of the line's two ends lies on the straight line, e.g. ends at x 150 and
        // 350 give x 250; each sum is halved before the cast.
        click(canvas, (int) (line.getSourceEndPnt().x + line.getTargetEndPnt().x) / 2,
            (int) (line.getSourceEndPnt().y + line.getTargetEndPnt().y) / 2);
        // Exactly one selected object, so the popup's command acts on the dependency alone.
        assertEquals(1, onEdt(() -> editor().getSelectedObjects().length).intValue());
        // The item is found by its resource key, not by its shown label.
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(((JPopupMenu) ((ColorMenuHost) editor()
            .getToolByName("diagramview.popupmenu.relation_with_stereotype_popup")).getPopupMenu())
            .getSubElements(), "diagramview.popupmenu.set_name"));
        // invokeAndWait lets the command finish before the name is read.
        SwingUtilities.invokeAndWait(item::doClick);
        assertEquals("Name", dependency.getNameString());
    }

    @Test(timeout = 60000)
    public void theStructureTreeShowsTheIdBeforeTheNameAsTheViewMenuSays() throws Exception {
        UClassifier order = onEdt(() -> {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            doc.startTransaction();
            UClassifier created = unnamed.ClassifierFactory.createClass(doc, ElementUtil.getCurrentModel(), "Order");
            SimpleTaggedValue alias = new SimpleTaggedValue(doc);
            alias.createTaggedValue(created);
            alias.setTag("alias");
            alias.setValue("A-1");
            doc.commitTransaction();
            return created;
        });
        // The item is clicked later on the event thread, so the label is polled rather than read
        // at once.
        clickLater(menuItem("managementview.menu.view.tree_label.nameid"));
        waitFor(() -> "A-1:Order".equals(label(order)));
        // The Name and ID item must also leave the show-ID preference on.
        assertTrue(AppContext.viewPreferences.getBooleanWithDefault("view.tree.show_id"));
        clickLater(menuItem("managementview.menu.view.tree_label.id"));
        waitFor(() -> "A-1".equals(label(order)));
        clickLater(menuItem("managementview.menu.view.tree_label.name"));
        waitFor(() -> "Order".equals(label(order)));
    }

    @Test(timeout = 60000)
    public void anErDataTypeIsAddedFromTheToolMenuAndATakenNameIsRefused() throws Exception {
        // Open editors are counted first, since earlier tests may have left some open; the wait
        // needs exactly one more.
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        clickLater(menuItem("managementview.menu.diagram.er_diagram"));
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        // The current count is kept rather than a fixed number; the shared project may already
        // hold data types.
        int types = onEdt(() -> ElementUtil.getCurrentERDatatype().getAllOwnedElements().size());

        clickLater(menuItem("managementview.menu.tool.er_datatype"));
        JDialog list = topDialog();
        assertEquals("ER Data Types", list.getTitle());
        JDialog edit = addDataType(list, "MONEY");
        waitFor(() -> !edit.isShowing());
        assertTrue(onEdt(() -> names().contains("MONEY")));

        // A second MONEY: the program says the name is taken and the dialog stays open.
        JDialog again = addDataType(list, "MONEY");
        // The alert comes up over the edit dialog, which stays open beneath it.
        JDialog message = topDialogOtherThan(again);
        assertEquals("Alert", message.getTitle());
        // The program's own wording, matched exactly as it is.
        assertTrue(text(message), text(message).contains("Date type has existed."));
        onEdt(() -> { message.dispose(); return null; });
        assertTrue(onEdt(() -> again.isShowing()));
        clickLater(button(again, "Cancel"));
        waitFor(() -> !again.isShowing());

        // One more than before, e.g. 5 before gives 6: the refused second MONEY added nothing.
        assertEquals(types + 1, onEdt(() -> ElementUtil.getCurrentERDatatype().getAllOwnedElements().size()).intValue());
        // The list's table shows the same count as the model.
        assertEquals(types + 1, onEdt(() -> find(list, JTable.class).getRowCount()).intValue());
        clickLater(button(list, "Close"));
        waitFor(() -> !list.isShowing());
    }

    @Test(timeout = 60000)
    public void aStereotypeColourIsAppliedToEveryDiagramFromTheToolMenu() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        UClassifier entity = (UClassifier) onEdt(() -> modelOf(diagram, UClassifier.class));
        onEdt(() -> {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            doc.startTransaction();
            JSimpleStereotype stereotype = new JSimpleStereotype(doc);
            stereotype.createStereotype(entity);
            stereotype.setName("store");
            doc.commitTransaction();
            return null;
        });

        clickLater(menuItem("managementview.menu.tool.stereotype_color"));
        JDialog dialog = topDialog();
        onEdt(() -> {
            JTable table = find(dialog, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("store".equals(table.getValueAt(row, 0))) {
                    // Column 0 holds the stereotype's name and column 1 the colour as text;
                    // "#FF0000" decodes to Color.RED, which is checked below.
                    table.setValueAt("#FF0000", row, 1);
                }
            }
            ((AbstractButton) find(dialog, javax.swing.JCheckBox.class)).setSelected(true);
            return null;
        });
        clickLater(button(dialog, "OK"));
        waitFor(() -> !dialog.isShowing());
        // The colour reaches the figure after the dialog closes, so it is polled.
        waitFor(() -> Color.RED.equals(bodyColorOf(entity)));
        // The preference key is "uml.color.stereotype." followed by the stereotype's name.
        assertEquals("#FF0000", AppContext.viewPreferences.getDefaultValue("uml.color.stereotype.store"));
    }

    /** Add in the data type list, the name typed into the data type dialog, OK. */
    private static JDialog addDataType(JDialog list, String name) throws Exception {
        clickLater(button(list, "Add"));
        JDialog edit = topDialogOtherThan(list);
        onEdt(() -> {
            JTextField field = find(edit, JTextField.class);
            field.setText(name);
            // setText sends no key event, so a key release follows for listeners that react to
            // typing; the key itself is arbitrary.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'Y'));
            return null;
        });
        // OK is clicked later, as a modal dialog's handler would block this thread; the caller
        // gets the edit dialog back to check whether it closed.
        clickLater(button(edit, "OK"));
        return edit;
    }

    private static Color bodyColorOf(UModelElement element) {
        for (Object each : element.getPresentations()) {
            // The first rectangle figure that has a body colour; null while none has, which keeps
            // the caller's wait polling.
            if (each instanceof IRectPresentation && ((IRectPresentation) each).getBodyColor() != null) {
                return ((IRectPresentation) each).getBodyColor().getColor();
            }
        }
        return null;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object each : ElementUtil.getCurrentERDatatype().getAllOwnedElements()) {
            // Every element the ER data type package owns is taken to be a UModelElement.
            names.add(((UModelElement) each).getNameString());
        }
        return names;
    }

    /** The label the structure tree shows for the element's node. */
    private static String label(UModelElement element) {
        ModelTreeView tree = AppContext.sessionManager.getDiagramWindow().getTreeView();
        // Searched breadth first from the root; the first node whose reference holds this very
        // element (compared by identity) wins.
        java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object ref = node.getUserObject();
            if (ref instanceof unnamed.PresentationRef && ((unnamed.PresentationRef) ref).getElement() == element) {
                // The text the tree's renderer gets for an unselected, unexpanded, unfocused leaf
                // in row 0.
                return tree.convertValueToText(node, false, false, true, 0, false);
            }
        }
        // Null when the element has no node yet; the callers compare a literal with it, so null
        // only keeps them waiting.
        return null;
    }
}
