package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import com.fenralia.judebiz.control.CreateActivityFromTemplateCommand;
import com.fenralia.judebiz.control.mode.BizProjectViewMode;
import com.fenralia.judebiz.model.ActivityTemplateProperties;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.KeyListenerBase;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.TreeHelper;

/**
 * Business modelling's templates and the mind map's style templates, behind the licence check:
 * the program starts as edition "J" with no licence file, then this test's own bundle makes it
 * edition "B" with the business project view mode, as LicenseManagerTest sets an edition; no call
 * passes the check. A template's flow is inserted into a flowchart from the flowchart's popup, an
 * activity template is made from that popup's Set Activity Template, an action of the flow becomes
 * the template's element from the action's popup and a «process» action's element is placed with
 * the process look, Enter opens a diagram
 * through the business project view mode, and the mind map diagram's Mind Map Property button
 * opens the style templates, whose new template refuses an empty name with the code's message.
 */
public class LicensedTemplatesTest extends JudeTestSupport {

    /**
     * Set once for the class; the last test puts its own template file in the same folder.
     */
    private static File template;

    @BeforeClass
    public static void startBehindTheCheckAsBusinessEdition() throws Exception {
        // The file sits in a fresh user home, so it does not exist until the Add of the first test
        // creates it.
        template = new File(newUserHome(), "Purchase.properties");
        startProgram();
        // The bundle names edition "B" and the business project view mode; it is added only after
        // the program has started.
        ResourceBundle business = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "B"},
                    {"jude.project_view_mode_manager", BizProjectViewMode.class.getName()}};
            }
        };
        ResourceManager.getJudeMessages().addBundle(business);
        // Confirms that the added bundle, not a licence file, decides the edition.
        assertEquals("B", ResourceManager.getEdition());
        // The project is made after the bundle is in; the Enter step checks that the main view's
        // first listener is the bundle's BizProjectViewMode.
        newProject();
    }

    @Test(timeout = 30000)
    public void aTemplatesFlowGoesIntoAFlowchartAndItsActionIntoAnActivityTemplate() throws Exception {
        // The template: a flowchart with one action (its mode run as a key runs it), saved.
        newDiagram("managementview.menu.diagram.flowchart_diagram.new");
        perform("SetMode%CreateActionStateMode");
        click(canvas(), 100, 100);
        assertNotNull(onEdt(() -> actionOf(editor().getDiagram2())));
        // A length above zero shows the project was written to the file.
        File flow = saveAs("flow.jude");
        assertTrue(flow.length() > 0);

        newDiagram("managementview.menu.diagram.flowchart_diagram.new");
        UDiagram flowchart = onEdt(() -> editor().getDiagram2());
        // Only a flowchart has the flowchart popup whose items are used below.
        assertTrue(ActivityDiagramUtil.isFlowChart(flowchart));
        clickLater(popupItem("diagramview.popupmenu.flow_chart.diagram_popup",
            "diagramview.popupmenu.insert_flow_from_template"));
        JDialog chooser = topDialog();
        onEdt(() -> {
            JFileChooser files = find(chooser, JFileChooser.class);
            files.setSelectedFile(flow);
            // Acts as the chooser's Open button.
            files.approveSelection();
            return null;
        });
        // The flow is inserted after the chooser closes, so the action is polled for.
        waitFor(() -> actionOf(flowchart) != null);
        IRectPresentation action = (IRectPresentation) onEdt(() -> actionOf(flowchart));

        // A new activity template, made from the flowchart's popup: Add, a file name, Close.
        clickLater(popupItem("diagramview.popupmenu.flow_chart.diagram_popup",
            "diagramview.popupmenu.set_activity_template"));
        JDialog templates = topDialog();
        assertEquals("Set Activity Template", templates.getTitle());
        clickLater(button(templates, "Add"));
        JDialog newFile = topDialogOtherThan(templates);
        onEdt(() -> {
            JFileChooser files = find(newFile, JFileChooser.class);
            files.setSelectedFile(template);
            files.approveSelection();
            return null;
        });
        // Both must hold: the template file written and the chooser gone.
        waitFor(() -> template.exists() && !newFile.isShowing());
        clickLater(button(templates, "Close"));
        waitFor(() -> !templates.isShowing());

        // The inserted action, selected, becomes the template's first element.
        // (Edit > Select All: the action's figure is not drawn yet, so no click reaches it.)
        SwingUtilities.invokeAndWait(menuItem("managementview.menu.edit.select_all")::doClick);
        // Only the inserted action is selected, so the action's popup acts on it.
        assertEquals(1, onEdt(() -> editor().getSelectedObjects().length).intValue());
        clickLater(popupItem("diagramview.popupmenu.flow_action_state_popup",
            "diagramview.popupmenu.insert_activity_template"));
        JDialog select = topDialog();
        assertEquals("Activity Templates", select.getTitle());
        onEdt(() -> { find(select, JList.class).setSelectedIndex(0); return null; });
        clickLater(button(select, "OK"));
        waitFor(() -> !select.isShowing());
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(template)) {
            stored.load(in);
        }
        // The template file counts its elements in element_num and keys each one as element.N,
        // starting from 1.
        assertEquals("1", stored.getProperty("element_num"));
        // The element's name is stored as the model's toString.
        assertEquals(((UPresentation) action).getModel().toString(), stored.getProperty("element.1.name"));
        assertEquals("ActionState", stored.getProperty("element.1.type"));

        // Enter on the flowchart in the structure tree opens it again through the business mode.
        clickLater(menuItem("managementview.menu.window.close_all_editors"));
        // With every editor closed, an editor can only come back through the Enter below.
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().isEmpty());
        TreeHelper tree = (TreeHelper) onEdt(() -> AppContext.sessionManager.getDiagramWindow().getMainViewModel());
        // The main view's private "listeners" field is read by reflection, as nothing else shows
        // which key listener was installed.
        java.lang.reflect.Field modes = unnamed.DiagramObserver.class.getDeclaredField("listeners");
        modes.setAccessible(true);
        KeyListenerBase[] installed = (KeyListenerBase[]) modes.get(onEdt(() -> AppContext.sessionManager.getDiagramWindow().getMainView()));
        assertTrue(installed[0] instanceof BizProjectViewMode);
        onEdt(() -> {
            tree.selectElement(flowchart);
            java.awt.Component view = tree.getComponent();
            // Press and release are both sent, straight to the tree's component, on the event
            // thread.
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        // The reopened editor must show this same diagram object.
        waitFor(() -> editor() != null && editor().getDiagram2() == flowchart);
    }

    @Test(timeout = 60000)
    public void theMindMapPropertyButtonOpensTheStyleTemplatesWhichRefuseAnEmptyName() throws Exception {
        newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        // The mind map editor's popup shows the diagram's property pane, with its button.
        clickLater(popupItem("diagramview.popupmenu.mindmap.diagram_popup",
            "diagramview.popupmenu.open_diagram_property"));
        UDiagram mindMap = onEdt(() -> editor().getDiagram2());
        onEdt(() -> {
            ((TreeHelper) AppContext.sessionManager.getDiagramWindow().getMainViewModel()).selectElement(mindMap);
            return null;
        });
        clickLater(button(frame, "Mind Map Property"));
        JDialog templates = topDialog();
        clickLater(button(templates, "New"));
        JDialog name = topDialogOtherThan(templates);
        onEdt(() -> {
            JTextField field = find(name, JTextField.class);
            field.setText("");
            // Clearing the text and then sending a key release makes the dialog check the empty
            // name.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE,
                KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        assertTrue(text(name).contains("Enter a template name."));
        // With the name empty, OK stays disabled as well as the message being shown.
        assertFalse(button(name, "OK").isEnabled());
        clickLater(button(name, "Cancel"));
        waitFor(() -> !name.isShowing());
        clickLater(button(templates, "Close"));
        waitFor(() -> !templates.isShowing());
    }

    @Test(timeout = 60000)
    public void anActionPlacedFromATemplateKeepsTheProcessLookOfTheActionItWasMadeFrom() throws Exception {
        // A «process» action from the flowchart's Process tool, added to a new template.
        newDiagram("managementview.menu.diagram.flowchart_diagram.new");
        mode("CreateProcessMode");
        click(canvas(), 100, 100);
        IJomtPresentation process = (IJomtPresentation) onEdt(() -> actionOf(editor().getDiagram2()));
        // A file of its own beside the first template, so this template does not replace the
        // first.
        File processes = new File(template.getParentFile(), "Processes.properties");
        addTemplate(processes);
        SwingUtilities.invokeAndWait(menuItem("managementview.menu.edit.select_all")::doClick);
        clickLater(popupItem("diagramview.popupmenu.flow_action_state_popup",
            "diagramview.popupmenu.insert_activity_template"));
        JDialog select = topDialog();
        onEdt(() -> {
            JList list = find(select, JList.class);
            // The last row is the template just added.
            list.setSelectedIndex(list.getModel().getSize() - 1);
            return null;
        });
        clickLater(button(select, "OK"));
        waitFor(() -> !select.isShowing());
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(processes)) {
            stored.load(in);
        }
        // The action's stereotype is kept by name in the template file.
        assertEquals("process", stored.getProperty("element.1.stereotypes"));

        // On a new flowchart, the command that the template's palette entry runs places the element
        // (the palette shows on a business's flowchart only; kept open, as with Shift, it needs none).
        newDiagram("managementview.menu.diagram.flowchart_diagram.new");
        UDiagram chart = onEdt(() -> editor().getDiagram2());
        CreateActivityFromTemplateCommand place = new CreateActivityFromTemplateCommand();
        // The parameter is the template number and the element's index from 1, joined by a comma,
        // e.g. "3,1" for element 1 of template 3.
        place.setParameter(onEdt(() -> ActivityTemplateProperties.getInstance().getTemplateNumber()) + ",1");
        place.setLocation(new Pnt2d(200, 150));
        place.setKeepOpen(true);
        perform(place);
        IJomtPresentation placed = (IJomtPresentation) onEdt(() -> actionOf(chart));
        // The placed action's model has the same toString as the action the template was made
        // from.
        assertEquals(((UPresentation) process).getModel().toString(), ((UPresentation) placed).getModel().toString());
        assertEquals("process", onEdt(() -> placed.getStereotype()));
        // The same notation type is the process look carried over.
        assertEquals(onEdt(() -> process.getNotationType()), onEdt(() -> placed.getNotationType()));
    }

    /** A new activity template of that file, from the flowchart's Set Activity Template: Add, Close. */
    private static void addTemplate(File file) throws Exception {
        clickLater(popupItem("diagramview.popupmenu.flow_chart.diagram_popup",
            "diagramview.popupmenu.set_activity_template"));
        JDialog templates = topDialog();
        clickLater(button(templates, "Add"));
        JDialog newFile = topDialogOtherThan(templates);
        onEdt(() -> {
            JFileChooser files = find(newFile, JFileChooser.class);
            files.setSelectedFile(file);
            files.approveSelection();
            return null;
        });
        // Both must hold: the file written and the chooser gone.
        waitFor(() -> file.exists() && !newFile.isShowing());
        clickLater(button(templates, "Close"));
        waitFor(() -> !templates.isShowing());
    }

    /**
     * The first presentation whose model is an action state, or null when the diagram has none.
     */
    private static Object actionOf(UDiagram diagram) {
        for (Object each : diagram.getPresentations()) {
            if (((UPresentation) each).getModel() instanceof UActionState) {
                return each;
            }
        }
        return null;
    }

    /** The item of the editor's popup menu, as the popup mode shows it. */
    private static JMenuItem popupItem(String popup, String key) throws Exception {
        // The key is the failure message, naming the item that was not found.
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(editorPopup(popup).getSubElements(), key));
        assertNotNull(key, item);
        return item;
    }
}
