package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteStereotypeFromPropViewCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.AttributePropertyPanel;
import unnamed.CommandDispatcher;
import unnamed.ElementUtil;
import unnamed.ComponentWrapper;
import unnamed.ModelDocument;
import unnamed.PropertyTabPane;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.SearchPanel;
import unnamed.TypeExpressionComboEditor;
import unnamed.ViewPreferences;

/**
 * The commands that menus, popups, tabs and buttons reach, run from their items on projects
 * of a new user's own: colours, layout and automatic diagrams, validation and correction, the
 * search results, UML to ER conversion, referred projects, preferences and external tools,
 * stereotype icons, the debug samples and the version information.
 */
public class ItemCommandsTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        newUserHome();
        startProgram();
        // The message boxes shown: each is noted and answered "No" or closed.
        watchDialogs(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && find((JDialog) window, JOptionPane.class) != null) {
                    alerts.add(labels(window));
                    AbstractButton no = button((JDialog) window, UIManager.getString("OptionPane.noButtonText"));
                    if (no != null) {
                        no.doClick();
                    } else {
                        window.dispose();
                    }
                }
            }
        });
    }

    @After
    public void noOtherAlert() {
        assertNoAlert();
    }

    @Test(timeout = 120000)
    public void thePropertyPaneFollowsTheSelectionAfterTheIconWindowIsClosed() throws Exception {
        newProject();
        twoClassesSelected();
        later(menuItem("managementview.menu.tool.set_stereotype_icon")::doClick);
        JDialog icons = dialog(d -> find(d, JTabbedPane.class) != null && button(d, "Close Property") != null);
        SwingUtilities.invokeAndWait(() -> button(icons, "Close Property").doClick());
        // Class1 alone selected: the pane shows it, no longer Class0.
        click(canvas(), 600, 400, 0, MouseEvent.BUTTON1);
        click(canvas(), 353, 146, 0, MouseEvent.BUTTON1);
        assertSame(onEdt(() -> elementNamed("Class1")),
            onEdt(() -> ((PropertyTabPane) propertyTabs()).getModelElement()));
    }

    @Test(timeout = 120000)
    public void fillLineAndFontColoursFromTheFormatMenuColourTwoFigures() throws Exception {
        newProject();
        List<IUPresentation> classes = twoClassesSelected();
        chooseColour("diagramview.popupmenu.plural_class_select_popup", "diagramview.popupmenu.fill_color",
            new Color(255, 200, 0));
        chooseColour("diagramview.popupmenu.plural_class_select_popup", "diagramview.popupmenu.line_color",
            Color.BLUE);
        clickItem(editorPopup("diagramview.popupmenu.plural_class_select_popup"),
            "diagramview.popupmenu.font_color_red");
        for (IUPresentation each : classes) {
            assertEquals(new Color(255, 200, 0), onEdt(() -> ArrowStyleUtil.getFillColor(each).getColor()));
            assertEquals(Color.BLUE, onEdt(() -> ArrowStyleUtil.getLineColor(each).getColor()));
            assertEquals(Color.RED, onEdt(() -> ArrowStyleUtil.getFontColor(each).getColor()));
        }
        // The first class is drawn in them: its outline in the line colour, its name in the font's.
        click(canvas(), 500, 450, 0, MouseEvent.BUTTON1);
        BufferedImage shot = onEdt(() -> {
            Component canvas = canvas();
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            canvas.paint(g);
            canvas.paint(g);
            g.dispose();
            return image;
        });
        assertEquals(Color.BLUE.getRGB(), shot.getRGB(100, 110));
        List<Integer> name = new ArrayList<>();
        for (int x = 105; x < 150; x++) {
            name.add(shot.getRGB(x, 110));
        }
        assertTrue(name.contains(Color.RED.getRGB()));
    }

    @Test(timeout = 120000)
    public void alignmentSameSizeGivesTwoClassesTheSizeTyped() throws Exception {
        newProject();
        List<IUPresentation> classes = twoClassesSelected();
        later(() -> clickItem(editorPopup("diagramview.popupmenu.plural_class_select_popup"),
            "diagramview.popupmenu.align_size"));
        JDialog dialog = dialog(d -> d instanceof unnamed.AlignSizeDialog);
        SwingUtilities.invokeAndWait(() -> {
            button(dialog, "Align size").doClick();
            List<JTextField> fields = all(dialog, JTextField.class);
            fields.get(0).setText("150");
            fields.get(1).setText("90");
            button(dialog, "OK").doClick();
        });
        for (IUPresentation each : classes) {
            ILabelPresentation label = (ILabelPresentation) each;
            assertEquals(150.0, onEdt(() -> label.getWidth()), 0.0);
            assertEquals(90.0, onEdt(() -> label.getHeight()), 0.0);
        }
    }

    @Test(timeout = 120000)
    public void anAttributesInitialValueSetInItsPaneLeavesTheNextEditFree() throws Exception {
        newProject();
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UClassifier type = classesOf(diagram()).get(0);
        UAttribute attribute = onEdt(() -> (UAttribute) type.getStructuralFeatures().get(0));
        selectInTree(attribute);
        AttributePropertyPanel pane = onEdt(() -> find(frame.getContentPane(), AttributePropertyPanel.class));
        onEdt(() -> {
            pane.initialValueField.setText("10");
            pane.initialValueField.postActionEvent();
            return null;
        });
        assertEquals("10", onEdt(() -> ((SimpleAttribute) SimpleUmlUtil.getSimpleUml(attribute)).getInitialValue()));

        // The next edit: a second attribute added to the class.
        click(canvas, 103, 126);
        perform("CreateAttribute");
        assertEquals(2, onEdt(() -> type.getStructuralFeatures().size()).intValue());
    }

    @Test(timeout = 120000)
    public void aComponentsAndAClasssPanesNameEachTabOnce() throws Exception {
        newProject();
        newDiagram("managementview.menu.diagram.component_diagram");
        mode("CreateComponentMode");
        click(canvas(), 100, 100, 0, MouseEvent.BUTTON1);
        mode("DefaultSelectionMode");
        click(canvas(), 110, 120, 0, MouseEvent.BUTTON1);
        JTabbedPane component = onEdt(() -> propertyTabs());
        List<String> tabs = onEdt(() -> tabTitles(component));
        assertEquals(tabs.toString(), 1, tabs.indexOf("Stereotype"));
        assertEquals(tabs.size(), new HashSet<String>(tabs).size());
        SwingUtilities.invokeAndWait(() -> component.setSelectedIndex(1));

        twoClassesSelected();
        click(canvas(), 103, 126, 0, MouseEvent.BUTTON1);
        List<String> classTabs = onEdt(() -> tabTitles(propertyTabs()));
        assertEquals(classTabs.toString(), classTabs.size(), new HashSet<String>(classTabs).size());
    }

    @Test(timeout = 120000)
    public void layoutAndAutomaticDiagramsFromThePopupMenus() throws Exception {
        newProject();
        twoClassesSelected();
        IRectPresentation second = (IRectPresentation) presentations(onEdt(() -> editor().getDiagram2())).get(2);
        double before = second.getLocation().getY();
        // The canvas popup of the editor: its Paste item keeps its text once it carries the point.
        click(canvas(), 500, 450, 0, MouseEvent.BUTTON1);
        click(canvas(), 500, 450, 0, MouseEvent.BUTTON3);
        JPopupMenu popup = onEdt(() -> showingPopup());
        assertEquals("Paste", onEdt(() -> ((JMenuItem) popup.getComponent(0)).getText()));
        clickItem(popup, "diagramview.popupmenu.auto_layout");
        assertTrue(onEdt(() -> second.getLocation().getY() != before));

        // The project's popup in the structure tree makes a class diagram of its classes and a mind
        // map of its diagrams.
        int editors = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        clickItem(treePopup(), "projectview.popupmenu.auto_create_class_diagram");
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == editors + 1);
        assertEquals(2, classesOf(onEdt(() -> editor().getDiagram2())).size());
        clickItem(treePopup(), "projectview.popupmenu.convert_to_mindmap");
        UMindMapDiagram map = (UMindMapDiagram) onEdt(() -> elementOf(UMindMapDiagram.class));
        assertNotNull(map);
        // One topic for each diagram of the project: the two class diagrams and the mind map.
        assertEquals(3, onEdt(() -> map.getRoot().getChildren().size()).intValue());
        assertTrue(onEdt(() -> ((IMMTopicPresentation) map.getRoot().getChildren().get(0)).getLocation().getX())
            != onEdt(() -> map.getRoot().getLocation().getX()));
    }

    @Test(timeout = 120000)
    public void partialLayoutOfAllLeavesAPlainRectangleAndLineWhereTheyWereDrawn() throws Exception {
        newProject();
        twoClassesSelected();
        mode("CreateRectMode");
        drag(canvas(), 500, 300, 580, 360);
        mode("CreateLineMode");
        drag(canvas(), 500, 450, 600, 480);
        List<IUPresentation> all = presentations(onEdt(() -> editor().getDiagram2()));
        IRectPresentation rect = (IRectPresentation) all.get(3);
        JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation line =
            (JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation) all.get(4);
        String before = onEdt(() -> rect.getLocation() + " " + line.getStartLocation() + " " + line.getEndLocation());
        perform("SelectAll");
        perform("PartialLayout");
        assertEquals(before, onEdt(() -> rect.getLocation() + " " + line.getStartLocation() + " " + line.getEndLocation()));
    }

    @Test(timeout = 120000)
    public void theValidationTabListsAProblemThatCorrectModelMends() throws Exception {
        newProject();
        twoClassesSelected();
        List<UClassifier> classes = classesOf(onEdt(() -> editor().getDiagram2()));
        // Two classes with one ID, as a damaged project file has them.
        inTransaction(() -> classes.get(1).setId(classes.get(0).getId()));
        JTable results = validate();
        assertEquals(1, onEdt(() -> results.getRowCount()).intValue());
        assertTrue(onEdt(() -> results.getValueAt(0, 2).toString()).contains("duplicated ID"));
        // Tool > Model Validation shows the same finding.
        menu("managementview.menu.tool.model_validation");
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains("duplicated ID"));

        menu("managementview.menu.tool.correct_all");
        assertTrue(!onEdt(() -> classes.get(0).getId()).equals(onEdt(() -> classes.get(1).getId())));
        JTable again = validate();
        assertEquals(0, onEdt(() -> again.getRowCount()).intValue());
    }

    @Test(timeout = 120000)
    public void anActorPlacedInTheProgramValidatesWithNoFinding() throws Exception {
        newProject();
        newDiagram("managementview.menu.diagram.usecase_diagram");
        mode("CreateActorMode");
        click(canvas(), 100, 100, 0, MouseEvent.BUTTON1);
        assertNotNull(onEdt(() -> elementNamed("Actor0")));
        JTable results = validate();
        assertEquals(0, onEdt(() -> results.getRowCount()).intValue());
    }

    @Test(timeout = 120000)
    public void aSearchResultIsShownInTheTreeItsDiagramOpenedAndNamesReplaced() throws Exception {
        newProject();
        twoClassesSelected();
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        SearchPanel search = onEdt(() -> AppContext.sessionManager.getDiagramWindow().getPanelModelView().getSearchPanel());
        SwingUtilities.invokeAndWait(() -> projectTabs().setSelectedIndex(projectTabs().indexOfTab("Search")));
        SwingUtilities.invokeAndWait(() -> {
            search.findField.setText("Class");
            search.searchButton.doClick();
        });
        int row = onEdt(() -> rowOf(search.table, "Class0"));
        click(search.table, 5, onEdt(() -> search.table.getCellRect(row, 0, true).y) + 5, 0, MouseEvent.BUTTON3);
        clickItem(onEdt(() -> showingPopup()), "projectview.popupmenu.show_in_structure_tree_from_search");
        assertEquals("Class0", onEdt(() -> AppContext.sessionManager.getDiagramWindow().getSelectedModelElement().getNameString()));

        menu("managementview.menu.window.close_all_editors");
        SwingUtilities.invokeAndWait(() -> projectTabs().setSelectedIndex(projectTabs().indexOfTab("Search")));
        int diagramRow = onEdt(() -> rowOf(search.table, diagram.getNameString()));
        click(search.table, 5, onEdt(() -> search.table.getCellRect(diagramRow, 0, true).y) + 5, 0, MouseEvent.BUTTON3);
        clickItem(onEdt(() -> showingPopup()), "projectview.popupmenu.open_diagram_from_search");
        assertSame(diagram, onEdt(() -> editor().getDiagram2()));

        SwingUtilities.invokeAndWait(() -> search.replaceField.setText("Item"));
        SwingUtilities.invokeAndWait(() -> button(search, "Replace All").doClick());
        List<UClassifier> renamed = classesOf(diagram);
        assertEquals("[Item0, Item1]", onEdt(() -> names(renamed)).toString());
    }

    @Test(timeout = 120000)
    public void toolConvertUmlToErAsksWhatToConvert() throws Exception {
        newProject();
        twoClassesSelected();
        later(menuItem("managementview.menu.tool.convert_uml_to_er")::doClick);
        JDialog dialog = dialog(d -> "Convert UML to ER".equals(d.getTitle()));
        later(() -> button(dialog, "Create").doClick());
        waitFor(() -> elementOf(EREntity.class) != null);
        List<String> entities = onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
                if (each instanceof EREntity) {
                    names.add(((UModelElement) each).getNameString());
                }
            }
            return names;
        });
        assertTrue(entities.toString(), entities.contains("Class0") && entities.contains("Class1"));
    }

    @Test(timeout = 180000)
    public void aReferredProjectIsAddedAndMergedAgain() throws Exception {
        newProject();
        twoClassesSelected();
        List<UClassifier> classes = classesOf(onEdt(() -> editor().getDiagram2()));
        inTransaction(() -> classes.get(0).setName(new UName("Shared")));
        File ref = saveAs("ref.jude");
        newProject();
        File main = saveAs("main.jude");

        // Referring to the project itself is the mistake that the command refuses.
        addReferredProject(main);
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(ResourceManager.getAppMessages().getString("tell_no_self_refer.message")));
        addReferredProject(ref);
        waitFor(() -> classNames().contains("Shared"));
        menu("managementview.menu.file.save");

        // The referred project changes; merged again, the project has the change.
        open(ref);
        List<String> before = onEdt(() -> classNames());
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        menu("managementview.menu.diagram.class_diagram");
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        mode("CreateClassMode");
        click(canvas(), 200, 300, 0, MouseEvent.BUTTON1);
        List<String> added = onEdt(() -> classNames());
        added.removeAll(before);
        assertEquals(1, added.size());
        menu("managementview.menu.file.save");
        open(main);
        assertTrue(!onEdt(() -> classNames()).contains(added.get(0)));
        menu("managementview.menu.file.refer_model.merge");
        waitFor(() -> classNames().contains(added.get(0)));
        // Opening the project asked whether to update its referred projects; it was answered "No".
        String question = ResourceManager.getAppMessages().getString("tell_update_refered_models.message");
        alerts.removeIf(each -> each.contains(question));
    }

    @Test(timeout = 120000)
    public void aPreferenceIsStoredAndAnExternalToolStartsFromItsItem() throws Exception {
        newProject();
        later(menuItem("managementview.menu.tool.system_property")::doClick);
        JDialog preferences = dialog(d -> find(d, JTabbedPane.class) != null && button(d, "OK") != null);
        SwingUtilities.invokeAndWait(() -> {
            find(preferences, JTabbedPane.class).setSelectedIndex(1);
            checkBox(preferences, "Show the alias view in the project view").doClick();
            button(preferences, "OK").doClick();
        });
        // What a restart reads: the user's settings file.
        assertTrue(new ViewPreferences().getBooleanWithDefault("basic.editor.show_alias_view"));
        AppContext.viewPreferences.setValue("basic.editor.show_alias_view", Boolean.FALSE);

        File made = new File(folder.getRoot(), "made by a tool");
        defineTool("Touch", "/usr/bin/touch", "\"" + made.getPath() + "\"");
        SwingUtilities.invokeAndWait(toolItem("Touch")::doClick);
        waitFor(() -> made.exists());
        // A program that is not there gives the command's message.
        defineTool("Missing", new File(folder.getRoot(), "no such tool").getPath(), "");
        SwingUtilities.invokeAndWait(toolItem("Missing")::doClick);
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(ResourceManager.getAppMessages().getString("cannot_run_external_tool.message")));
    }

    @Test(timeout = 120000)
    public void aStereotypeIconIsDefinedAndShownOnAClass() throws Exception {
        newProject();
        twoClassesSelected();
        // Class0 alone selected: a click on empty canvas, then on it.
        click(canvas(), 600, 400, 0, MouseEvent.BUTTON1);
        click(canvas(), 103, 126, 0, MouseEvent.BUTTON1);
        File icon = new File(folder.getRoot(), "dot.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(8, 8, Color.RED.getRGB());
        javax.imageio.ImageIO.write(image, "png", icon);

        later(menuItem("managementview.menu.tool.set_stereotype_icon")::doClick);
        JDialog icons = dialog(d -> find(d, JTabbedPane.class) != null && button(d, "Close Property") != null);
        SwingUtilities.invokeAndWait(() -> find(icons, JTabbedPane.class).setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> button(icons, "Add").doClick());
        waitFor(() -> find(icons, JTable.class).getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> find(icons, JTable.class).setRowSelectionInterval(0, 0));
        later(() -> button(icons, "Edit").doClick());
        JDialog definition = dialog(d -> "Stereotype Definition".equals(d.getTitle()));
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = all(definition, JTextField.class);
            fields.get(0).setText("boundaryX");
            fields.get(1).setText(icon.getPath());
            button(definition, "OK").doClick();
        });
        SwingUtilities.invokeAndWait(() -> button(icons, "Close Property").doClick());

        IUPresentation first = onEdt(() -> (IUPresentation) ((UModelElement) elementNamed("Class0")).getPresentations().get(0));
        inTransaction(() -> ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(first.getModel())).addStereotype("boundaryX"));
        later(() -> clickItem(editorPopup("diagramview.popupmenu.class_popup"), "diagramview.popupmenu.set_custom_icon"));
        JDialog chooser = dialog(d -> "Set Customized Icon".equals(d.getTitle()) && find(d, JTabbedPane.class) == null);
        later(() -> buttonWithCommand(chooser, "0").doClick());
        waitFor(() -> ((IJomtPresentation) first).getIconID() != null);
    }

    @Test(timeout = 120000)
    public void theDebugSampleAndTheVersionInformationOpenFromTheirItems() throws Exception {
        newProject();
        menu("managementview.menu.tool.debug.sequence");
        UDiagram sequence = onEdt(() -> editor().getDiagram2());
        assertTrue(sequence instanceof USequenceDiagram);
        assertTrue(onEdt(() -> sequence.getPresentations().size()) >= 3);

        later(menuItem("managementview.menu.help.version_info")::doClick);
        JDialog version = dialog(d -> "Version Information".equals(d.getTitle()));
        SwingUtilities.invokeAndWait(version::dispose);
    }

    // ---- the user's steps

    /** File > New as JudeTestSupport.newProject, the last test's question dropped from the alerts. */
    static void newProject() throws Exception {
        JudeTestSupport.newProject();
        // The question whether to save the last test's project was answered "No".
        alerts.clear();
    }

    /** A class diagram with two classes, Class0 at (100, 100) and Class1 at (350, 120), both selected. */
    private static List<IUPresentation> twoClassesSelected() throws Exception {
        newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas(), 100, 100, 0, MouseEvent.BUTTON1);
        mode("CreateClassMode");
        click(canvas(), 350, 120, 0, MouseEvent.BUTTON1);
        mode("DefaultSelectionMode");
        click(canvas(), 103, 126, 0, MouseEvent.BUTTON1);
        click(canvas(), 353, 146, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
        assertEquals(2, onEdt(() -> editor().getSelectedObjects().length).intValue());
        List<IUPresentation> classes = presentations(onEdt(() -> editor().getDiagram2()));
        return classes.subList(1, 3);
    }

    private static void chooseColour(String popup, String key, Color colour) throws Exception {
        later(() -> clickItem(editorPopup(popup), key));
        JDialog dialog = dialog(d -> find(d, JColorChooser.class) != null);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JColorChooser.class).setColor(colour);
            button(dialog, UIManager.getString("ColorChooser.okText")).doClick();
        });
        waitFor(() -> !dialog.isShowing());
    }

    private static JTable validate() throws Exception {
        JTabbedPane tabs = onEdt(() -> projectTabs());
        return onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab("Validation"));
            Container tab = (Container) tabs.getSelectedComponent();
            button(tab, "Validate").doClick();
            return find(tab, JTable.class);
        });
    }

    /** Opens the project file; a question whether to update its referred projects is answered "No". */
    private static void open(File project) throws Exception {
        perform("OpenPrjSeq%" + project.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null
            && project.getPath().equals(AppContext.recentHistory.getCurrentProject().doc.getDocumentName()));
        alerts.clear();
    }

    private static void addReferredProject(File project) throws Exception {
        later(menuItem("managementview.menu.file.refer_model.manage")::doClick);
        JDialog referred = dialog(d -> "Referred Model Management".equals(d.getTitle()));
        later(() -> button(referred, "Add").doClick());
        JDialog add = dialog(d -> "Add File".equals(d.getTitle()));
        SwingUtilities.invokeAndWait(() -> find(add, JTextField.class).setText(project.getPath()));
        later(() -> button(add, "OK").doClick());
        waitFor(() -> !add.isShowing());
        later(() -> button(referred, "Close").doClick());
        waitFor(() -> !referred.isShowing());
    }

    private static void defineTool(String name, String program, String arguments) throws Exception {
        later(menuItem("managementview.menu.tool.external_tool.customize")::doClick);
        JDialog tools = dialog(d -> find(d, JList.class) != null && button(d, "Variables...") != null);
        SwingUtilities.invokeAndWait(() -> {
            button(tools, "Add").doClick();
            List<JTextField> fields = all(tools, JTextField.class);
            fields.get(0).setText(name);
            fields.get(1).setText(program);
            fields.get(2).setText(arguments);
            button(tools, "OK").doClick();
        });
    }

    private static JMenuItem toolItem(String name) throws Exception {
        return onEdt(() -> {
            JMenuItem tools = menuItem("managementview.menu.tool.external_tool");
            for (Component each : ((javax.swing.JMenu) tools).getMenuComponents()) {
                if (each instanceof JMenuItem && ((JMenuItem) each).getText().endsWith(" " + name)) {
                    return (JMenuItem) each;
                }
            }
            throw new AssertionError("no tool " + name);
        });
    }

    // ---- popups, menus, dialogs

    /** Right-clicks the project, the first row of the structure tree, and returns its popup. */
    private static JPopupMenu treePopup() throws Exception {
        JTree tree = onEdt(() -> {
            JTabbedPane tabs = projectTabs();
            tabs.setSelectedIndex(0);
            return find((Container) tabs.getSelectedComponent(), JTree.class);
        });
        Rectangle row = onEdt(() -> tree.getRowBounds(0));
        click(tree, row.x + 5, row.y + 5, 0, MouseEvent.BUTTON1);
        click(tree, row.x + 5, row.y + 5, 0, MouseEvent.BUTTON3);
        return onEdt(() -> showingPopup());
    }

    /** The tabs of the project view: structure, map, diagrams, search, validation. */
    private static JTabbedPane projectTabs() {
        Component view = ((ComponentWrapper) AppContext.sessionManager.getDiagramWindow().getWrapper()).getComponent();
        return view instanceof JTabbedPane ? (JTabbedPane) view : find((Container) view, JTabbedPane.class);
    }

    /** The tabs of the property view that show the selected element. */
    private static JTabbedPane propertyTabs() {
        for (PropertyTabPane each : all(frame.getContentPane(), PropertyTabPane.class)) {
            if (each.isShowing()) {
                return each;
            }
        }
        throw new AssertionError("no property tabs");
    }

    private static List<String> tabTitles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    private static void clickItem(JPopupMenu popup, String key) {
        JMenuItem item = ResourceUiFactory.findMenu(popup.getSubElements(), key);
        assertNotNull(key, item);
        popup.setVisible(false);
        if (SwingUtilities.isEventDispatchThread()) {
            item.doClick();
        } else {
            try {
                SwingUtilities.invokeAndWait(item::doClick);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static JPopupMenu showingPopup() {
        for (Window window : Window.getWindows()) {
            JPopupMenu popup = find(window, JPopupMenu.class);
            if (popup != null && popup.isShowing()) {
                return popup;
            }
        }
        throw new AssertionError("no popup menu");
    }

    // ---- the model

    private static void inTransaction(Runnable change) throws Exception {
        onEdt(() -> {
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            doc.startTransaction();
            change.run();
            doc.commitTransaction();
            return null;
        });
    }

    private static List<IUPresentation> presentations(UDiagram diagram) throws Exception {
        return onEdt(() -> new ArrayList<IUPresentation>(diagram.getPresentations()));
    }

    private static Object elementOf(Class<?> kind) {
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (kind.isInstance(each)) {
                return each;
            }
        }
        return null;
    }

    private static Object elementNamed(String name) {
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (each instanceof UClassifier && name.equals(((UModelElement) each).getNameString())) {
                return each;
            }
        }
        return null;
    }

    private static List<String> classNames() {
        List<String> names = new ArrayList<>();
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (each instanceof UClassifier && !(each instanceof UDataType)) {
                names.add(((UModelElement) each).getNameString());
            }
        }
        return names;
    }

    private static int rowOf(JTable table, String name) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(String.valueOf(table.getValueAt(row, 0)))) {
                return row;
            }
        }
        throw new AssertionError("no result " + name);
    }

    // ---- components

    private static JButton buttonWithCommand(Container container, String command) {
        for (JButton each : all(container, JButton.class)) {
            if (command.equals(each.getActionCommand())) {
                return each;
            }
        }
        return null;
    }

    private static JCheckBox checkBox(Container container, String text) {
        for (JCheckBox each : all(container, JCheckBox.class)) {
            if (text.equals(each.getText())) {
                return each;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    @Test(timeout = 120000)
    public void anArgumentWrittenNextToAPlaceholderReachesTheToolAsOneWord() throws Exception {
        newProject();
        File project = saveAs("a project.jude");
        // The tool writes its arguments one per line.
        File words = new File(folder.getRoot(), "words");
        File script = new File(folder.getRoot(), "words.sh");
        java.nio.file.Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + words + ".tmp'"
            + " && mv '" + words + ".tmp' '" + words + "'\n").getBytes());
        script.setExecutable(true);
        defineTool("Words", script.getPath(), "project=${current_project} -v");
        SwingUtilities.invokeAndWait(toolItem("Words")::doClick);
        waitFor(() -> words.exists());
        assertEquals(java.util.Arrays.asList("project=" + project.getPath(), "-v"),
            java.nio.file.Files.readAllLines(words.toPath()));
    }

    @Test(timeout = 120000)
    public void printPreviewFitsADiagramWiderThanThePageOntoItsPage() throws Exception {
        newProject();
        List<IUPresentation> classes = twoClassesSelected();
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        // Class1 far to the right: the diagram is wider than an A4 page at the printing scale.
        inTransaction(() -> ((IJomtPresentation) classes.get(1))
            .setLocation(new JP.co.obnevio.caddies.golf.geom2D.Pnt2d(1500, 120)));
        // File > Print Preview of the diagram, with the Print Config's default "Fit to one page".
        later(menuItem("managementview.menu.file.print_preview")::doClick);
        JDialog chooser = dialog(d -> d instanceof unnamed.ComponentInstanceDialog);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(chooser, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                table.setValueAt(Boolean.valueOf(table.getValueAt(row, 1) == diagram), row, 0);
            }
        });
        later(() -> button(chooser, "OK").doClick());
        JDialog preview = dialog(d -> d instanceof unnamed.PrintPreviewDialog);
        List<unnamed.PreviewPage> pages = onEdt(() -> all(preview, unnamed.PreviewPage.class));
        assertEquals(1, pages.size());
        BufferedImage page = onEdt(() -> {
            unnamed.PreviewPage shown = pages.get(0);
            BufferedImage image = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            shown.paint(g);
            g.dispose();
            return image;
        });
        SwingUtilities.invokeAndWait(() -> button(preview, "Close").doClick());
        // Class1 is drawn on the page's right half, between header and footer: its box's edges
        // are rows of lines there, where the page's frame crosses each row at one point.
        int longest = 0;
        for (int y = page.getHeight() / 5; y < page.getHeight() * 4 / 5; y++) {
            int line = 0;
            for (int x = page.getWidth() / 2; x < page.getWidth(); x++) {
                line += (page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
            }
            longest = Math.max(longest, line);
        }
        assertTrue("longest line " + longest, longest > 4);
    }

    @Test(timeout = 120000)
    public void showNameInOvalWithAnActorAlsoSelectedTogglesTheUseCaseAndClosesItsTransaction()
            throws Exception {
        newProject();
        newDiagram("managementview.menu.diagram.usecase_diagram");
        mode("CreateActorMode");
        click(canvas(), 100, 100, 0, MouseEvent.BUTTON1);
        mode("CreateUseCaseMode");
        click(canvas(), 350, 120, 0, MouseEvent.BUTTON1);
        mode("DefaultSelectionMode");
        perform("SelectAll");
        JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation useCase = onEdt(() -> {
            for (Object each : editor().getPresentations()) {
                if (each instanceof JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation) {
                    return (JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation) each;
                }
            }
            throw new AssertionError("no use case selected");
        });
        boolean inOval = onEdt(() -> useCase.isWithinOvalName());
        perform("SetUseCaseNameInOval");
        assertTrue(!onEdt(() -> doc().isInTransaction()));
        assertEquals(!inOval, onEdt(() -> useCase.isWithinOvalName()));
    }

    @Test(timeout = 120000)
    public void aNamedTaggedValueOfAnActionTogglesAndWithNoActionSelectedNoTransactionStaysOpen()
            throws Exception {
        newProject();
        newDiagram("managementview.menu.diagram.activity_diagram.new");
        mode("CreateActionStateMode");
        click(canvas(), 200, 200, 0, MouseEvent.BUTTON1);
        mode("DefaultSelectionMode");
        perform("SelectAll");
        JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation action = onEdt(() -> {
            for (Object each : editor().getPresentations()) {
                if (each instanceof JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation) {
                    return (JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation) each;
                }
            }
            throw new AssertionError("no action selected");
        });
        inTransaction(() -> new SimpleModelElement(doc(), action.getModel()).setTaggedValue("cost", "3"));
        Object cost = onEdt(() -> SimpleModelElement.getTaggedValue(action.getModel(), "cost"));
        // The tagged value's item in the popup hides a shown value and shows it again.
        perform("ShowTaggedValue%cost");
        assertTrue(onEdt(() -> action.isHidenTaggedValue((JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue) cost)));
        perform("ShowTaggedValue%cost");
        assertTrue(!onEdt(() -> action.isHidenTaggedValue((JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue) cost)));

        // Run with nothing selected, the failure is reported and no transaction stays open.
        click(canvas(), 600, 500, 0, MouseEvent.BUTTON1);
        perform("ShowTaggedValue%cost");
        assertTrue(!onEdt(() -> doc().isInTransaction()));
        assertEquals(1, takeAlerts().size());
    }

    @Test(timeout = 120000)
    public void aTypeFromAPackageShownWithItsPathInTheTypeEditorIsReadBackAsThatType() throws Exception {
        newProject();
        UClassifier[] order = new UClassifier[1];
        inTransaction(() -> order[0] = new SimpleClass(doc())
            .createClass(new SimplePackage(doc()).createPackage(ElementUtil.getCurrentModel(), "shop"), "Order"));
        TypeExpression type = new TypeExpression(order[0], 0);
        assertSame(type, onEdt(() -> {
            TypeExpressionComboEditor editor = new TypeExpressionComboEditor();
            editor.setItem(type);
            return editor.getItem();
        }));
    }

    @Test(timeout = 120000)
    public void theInterfaceStereotypeOfAnInterfaceOnNoDiagramIsRemovedWithNothingSelected() throws Exception {
        newProject();
        newDiagram("managementview.menu.diagram.class_diagram");
        UClassifier[] api = new UClassifier[1];
        inTransaction(() -> {
            api[0] = new SimpleClass(doc()).createClass(ElementUtil.getCurrentModel(), "Api");
            new SimpleModelElement(doc(), api[0]).addStereotype("interface");
        });
        DeleteStereotypeFromPropViewCommand delete = new DeleteStereotypeFromPropViewCommand();
        delete.element = api[0];
        delete.stereotypes = onEdt(() -> new ArrayList<Object>(api[0].getStereotypes())).iterator();
        perform(delete);
        assertTrue(!onEdt(() -> doc().isInTransaction()));
        assertEquals(0, onEdt(() -> api[0].getStereotypes().size()).intValue());
    }

    @Test(timeout = 120000)
    public void aModelNamedAsAPackageIsRefusedAndTheNextClassIsPlaced() throws Exception {
        newProject();
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        // A package with the name that the next model gets.
        String name = ResourceManager.getProjectViewMessages().getString("uml.model.label")
            + AppContext.recentHistory.getCurrentProject().modelNum;
        inTransaction(() -> new SimplePackage(doc()).createPackage(ElementUtil.getCurrentModel(), name));
        mode("CreateModelMode");
        click(canvas, 100, 100, 0, MouseEvent.BUTTON1);
        assertTrue(alert().length() > 0);
        assertTrue(!onEdt(() -> doc().isInTransaction()));
        assertEquals(0, modelsOf(diagram(), JP.co.obnevio.caddies.uml.ModelManagement.UModel.class).size());

        mode("CreateClassMode");
        click(canvas, 350, 120, 0, MouseEvent.BUTTON1);
        assertEquals(1, classesOf(diagram()).size());
    }
}
