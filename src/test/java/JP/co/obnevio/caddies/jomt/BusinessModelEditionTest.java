package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;
import com.fenralia.judebiz.view.BizStructureTreeModel;
import com.fenralia.judebiz.view.RiskControlMatrixCommonTableModel;

import unnamed.AppContext;
import unnamed.BusinessRoleTable;
import unnamed.ElementUtil;
import unnamed.ExtensionPointFigure;
import unnamed.OrganizationPanel;
import unnamed.ResourceManager;
import unnamed.TemplateSelectDialog;
import unnamed.ViewCanvas;

/**
 * Business modelling, edition "B", behind the licence check: the program starts as edition "J"
 * and the test lays edition B's own resources (JudePropB) over it, with no licence file. The
 * first organization, a business, its roles and its risk control matrix are made from the
 * Structure tree's popups and the property views; a flowchart of the business gets risks from its
 * actions' popup, which the matrix then lists.
 */
public class BusinessModelEditionTest extends EditionSupport {

    private static final String BIZ = "com.fenralia.judebiz.control.";

    private static File template;

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        start("B");
        // One activity template of the user, still without elements.
        String home = System.getProperty("user.home");
        template = new File(home, "Purchase.properties");
        Files.write(template.toPath(), "template_name=Purchase\nelement_num=0\n".getBytes("ISO-8859-1"));
        Files.write(new File(home, "ActivityTemplateProp.properties").toPath(),
            ("template_num=1\ntemplate.1.enable=true\ntemplate.1.file="
                + template.getPath().replace("\\", "/") + "\n").getBytes("ISO-8859-1"));
    }

    @Test(timeout = 120000)
    public void organizationBusinessRolesAndMatrixFromTheTreeAndTheViews() throws Exception {
        assertTrue(onEdt(() -> tree().getModel() instanceof BizStructureTreeModel));
        Business business = newBusiness();
        Organization organization = onEdt(() -> business.getOrganization());
        assertTrue(treeLabels().containsAll(List.of(organization.getNameString(), business.getNameString())));

        // The organization's view lists the business; the business's view adds a role.
        selectInTree(organization);
        assertEquals(1, onEdt(() -> find(frame.getContentPane(), OrganizationPanel.class).table
            .getRowCount()).intValue());
        selectInTree(business);
        BusinessRoleTable roles = onEdt(() -> find(frame.getContentPane(), BusinessRoleTable.class));
        onEdt(() -> {
            button(roles, ResourceManager.getInstance().getString("projectview.button.add.label")).doClick();
            return null;
        });
        assertEquals(1, onEdt(() -> business.getRoles().size()).intValue());
        assertEquals(1, onEdt(() -> roles.table.getRowCount()).intValue());

        // One risk control matrix a business: a second is refused with the code's message.
        treePopup(business, BIZ + "CreateRiskControlMatrixFromPrj");
        assertTrue(treeLabels().toString(), onEdt(() -> matrixOf(business)) != null);
        treePopup(business, BIZ + "CreateRiskControlMatrixFromPrj");
        assertTrue(alert().contains(ResourceManager.getAppMessages().getString("already_has_rcm.message")));
    }

    @Test(timeout = 120000)
    public void aFlowchartsActionsGetRisksThatTheMatrixLists() throws Exception {
        Business business = newBusiness();
        ViewCanvas canvas = newFlowchart(business);
        mode("CreateProcessMode");
        click(canvas, 100, 100);
        USimpleState process = modelsOf(diagram(), USimpleState.class).get(0);

        // Add Risk on the action; Remove Risk then offers it.
        mode("DefaultSelectionMode");
        popup(canvas, 110, 110, BIZ + "CreateRiskForSimpleState");
        List<?> risks = onEdt(() -> SimpleRisk.getRisksFromSimpleState(process));
        assertEquals(1, risks.size());
        List<String> items = popup(canvas, 110, 110, null);
        assertTrue(items.toString(), items.contains(BIZ + "DeleteRiskFromSimpleState%risk0"));

        // The business's matrix lists the action's risk.
        treePopup(business, BIZ + "CreateRiskControlMatrixFromPrj");
        RiskControlMatrix matrix = onEdt(() -> matrixOf(business));
        treePopup(matrix, BIZ + "mode.BizOpenDiagramsFromPrj");
        JTable table = onEdt(() -> {
            for (CommonTable each : all(frame, CommonTable.class)) {
                if (((RiskControlMatrixCommonTableModel) each.getModel()).modelElement == matrix) {
                    return each;
                }
            }
            return null;
        });
        assertEquals(1, onEdt(() -> table.getRowCount()).intValue());
        assertEquals(((UModelElement) risks.get(0)).getNameString(), onEdt(() -> table.getValueAt(0, 1)));

        // Removed from the action's popup, the risk is gone.
        popup(canvas, 110, 110, BIZ + "DeleteRiskFromSimpleState%risk0");
        assertEquals(0, onEdt(() -> SimpleRisk.getRisksFromSimpleState(process).size()).intValue());
    }

    @Test(timeout = 120000)
    public void aClickedProcessActionGetsItsOwnPopup() throws Exception {
        ViewCanvas canvas = newFlowchart(newBusiness());
        mode("CreateProcessMode");
        click(canvas, 100, 100);
        // A click on the action's name selects one figure of it, which shows its handles; a
        // right-click then gives the action's own popup.
        mode("DefaultSelectionMode");
        click(canvas, 185, 125);
        List<?> selected = onEdt(() -> editor().getSelectionModel().getItemsAt(1));
        assertEquals(1, selected.size());
        assertTrue(onEdt(() -> ((ExtensionPointFigure) selected.get(0)).isActive()));
        List<String> items = popup(canvas, 185, 125, null);
        assertTrue(items.toString(), items.contains(BIZ + "CreateRiskForSimpleState"));
    }

    @Test(timeout = 120000)
    public void anActionAddedToATemplateIsPlacedFromTheFlowchartsPalette() throws Exception {
        Business business = newBusiness();
        ViewCanvas canvas = newFlowchart(business);
        mode("CreateProcessMode");
        click(canvas, 100, 100);
        String name = onEdt(() -> modelsOf(diagram(), USimpleState.class).get(0).getNameString());
        mode("DefaultSelectionMode");
        dialogs.add(dialog -> {
            if (!(dialog instanceof TemplateSelectDialog)) {
                return false;
            }
            find(dialog, JList.class).setSelectedIndex(0);
            button(dialog, "OK").doClick();
            return true;
        });
        popup(canvas, 110, 110, BIZ + "InsertActivityTemplate");
        assertTrue(dialogs.isEmpty());

        // A new flowchart's palette has the template's element; it places the action.
        ViewCanvas next = newFlowchart(business);
        UDiagram chart = diagram();
        onEdt(() -> {
            for (JToggleButton each : all(editor().getToolBar(), JToggleButton.class)) {
                each.doClick();
            }
            return null;
        });
        click(next, 200, 150);
        List<USimpleState> placed = modelsOf(chart, USimpleState.class);
        assertEquals(1, placed.size());
        assertEquals(name, onEdt(() -> placed.get(0).getNameString()));
    }

    @Test(timeout = 120000)
    public void aFlowFromATemplateWhoseFileIsNotChosenPastesNothing() throws Exception {
        ViewCanvas canvas = newFlowchart(newBusiness());
        mode("CreateProcessMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 110, 110);
        menu("managementview.menu.edit.copy");
        // The template's file chooser is cancelled: the copied action is not pasted.
        dialogs.add(dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            if (chooser == null) {
                return false;
            }
            chooser.cancelSelection();
            return true;
        });
        popup(canvas, 400, 300, BIZ + "InsertFlowFromTemplate");
        assertTrue(dialogs.isEmpty());
        assertEquals(1, modelsOf(diagram(), USimpleState.class).size());
    }

    private static ViewCanvas newFlowchart(Business business) throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        treePopup(business, BIZ + "CreateFlowChartFromPrj");
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return onEdt(() -> canvasOf(editor()));
    }

    /** The first organization from the project's popup, a business from the organization's. */
    private static Business newBusiness() throws Exception {
        int count = onEdt(() -> ElementUtil.getCurrentModel().getAllOwnedElements().size());
        treePopup(ElementUtil.getCurrentModel(), BIZ + "CreateOrganizationFromPrj");
        Organization organization = onEdt(() -> (Organization) ElementUtil.getCurrentModel()
            .getAllOwnedElements().get(count));
        treePopup(organization, BIZ + "CreateBusinessFromPrj");
        return onEdt(() -> (Business) organization.getBusinesses().get(0));
    }

    private static RiskControlMatrix matrixOf(Business business) {
        for (Object each : business.getAllOwnedElements()) {
            if (each instanceof RiskControlMatrix) {
                return (RiskControlMatrix) each;
            }
        }
        return null;
    }

    /** Right-clicks the element's node in the Structure tree and runs the popup's item. */
    private static void treePopup(UModelElement element, String action) throws Exception {
        selectInTree(element);
        Rectangle row = onEdt(() -> tree().getPathBounds(tree().getSelectionPath()));
        popup(tree(), row.x + 10, row.y + row.height / 2, action);
    }
}
