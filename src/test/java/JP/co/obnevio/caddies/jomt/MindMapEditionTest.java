package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.AddMMUserIconCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.EditMMUserIconCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.CommandDispatcher;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ExtensionPointFigure;
import unnamed.HyperlinkUtil;
import unnamed.MMTopicUtil;
import unnamed.MindmapStyleTemplateDialog;
import unnamed.PresentationRef;
import unnamed.ResourceManager;
import unnamed.TemplateNameDialog;
import unnamed.TopicView;
import unnamed.UserIconDialog;
import unnamed.ViewCanvas;

/**
 * Mind maps, which edition "J" leaves to its popup menu, edited in edition "P" behind the licence
 * check (the edition set by the test's own bundle, no licence file): the root topic drawn and
 * taken by the Topic mode, sub-topics and siblings from the topic's popup, folding, topics turned
 * into classes and the model turned into a mind map, a style template made beside Basic, a user
 * icon renamed twice in its dialog.
 */
public class MindMapEditionTest extends EditionSupport {

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        start("P");
    }

    @Test(timeout = 120000)
    public void topicsAndSubTopicsGrowFromTheDrawnRootAndFold() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());

        // A click beside the root is refused with the code's message; a click on it adds a topic.
        mode("CreateMMTopicMode");
        click(canvas, 700, 600);
        assertTrue(alert().contains(ResourceManager.getAppMessages().getString("topic_invalid.message")));
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));

        // The topic's popup adds a sub-topic and a sibling.
        mode("DefaultSelectionMode");
        popupOn(canvas, topic, "CreateMMTopic");
        popupOn(canvas, topic, "CreateMMBrotherTopic");
        assertEquals(2, onEdt(() -> root.getChildren().size()).intValue());
        IMMTopicPresentation sub = onEdt(() -> (IMMTopicPresentation) topic.getChildren().get(0));
        for (IMMTopicPresentation each : onEdt(() -> allTopics(map))) {
            assertTrue(each.toString(), onEdt(() -> drawn(each)));
        }

        // Folding the topic hides its sub-topic; opening shows it again.
        popupOn(canvas, topic, "OpenCloseMMTopic");
        assertTrue(onEdt(() -> topic.isFolded()));
        assertFalse(onEdt(() -> drawn(sub)));
        popupOn(canvas, topic, "OpenCloseMMTopic");
        assertTrue(onEdt(() -> drawn(sub)));
    }

    @Test(timeout = 120000)
    public void aTopicBecomesAClassAndTheModelAMindMap() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");

        popupOn(canvas, topic, "ConvertToUMLFromDgm%Class");
        UClassifier type = onEdt(() -> {
            for (Object each : ElementUtil.getCurrentModel().getAllOwnedElements()) {
                if (each instanceof UClassifier && topic.getLabel().equals(((UClassifier) each).getNameString())) {
                    return (UClassifier) each;
                }
            }
            return null;
        });
        // The topic links to its class.
        assertEquals(type.getId(), onEdt(() -> ((JP.co.obnevio.caddies.jomt.jmodel.Hyperlink) HyperlinkUtil.getHyperlinks(topic).get(0)).getName()));

        // The project's diagrams as topics of a new mind map.
        List<UMindMapDiagram> before = onEdt(() -> mindMaps());
        perform("ConvertToMindmap");
        List<UMindMapDiagram> after = onEdt(() -> mindMaps());
        after.removeAll(before);
        assertEquals(1, after.size());
        UMindMapDiagram made = after.get(0);
        List<String> labels = new ArrayList<>();
        for (IMMTopicPresentation each : onEdt(() -> allTopics(made))) {
            labels.add(each.getLabel());
        }
        assertTrue(labels.toString(), labels.contains(map.getNameString()));
    }

    @Test(timeout = 120000)
    public void twoClassesDroppedBesideTheRootGoOneToEachSide() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        onEdt(() -> {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            doc.startTransaction();
            List<Object> made = new ArrayList<>();
            for (String name : List.of("Left", "Right")) {
                made.add(ClassifierFactory.createClass(doc, ElementUtil.getCurrentModel(), name));
            }
            doc.commitTransaction();
            // Both classes selected in the Structure tree and dropped on the map beside its root.
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            List<TreePath> paths = new ArrayList<>();
            for (Object each : made) {
                window.getMainViewModel().selectElement(each);
                paths.add(tree().getSelectionPath());
            }
            tree().setSelectionPaths(paths.toArray(new TreePath[0]));
            canvas.getDropTarget().drop(new DropTargetDropEvent(canvas.getDropTarget().getDropTargetContext(),
                    new Point(700, 600), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                public boolean isLocalTransfer() {
                    return true;
                }

                public void dropComplete(boolean success) {
                }
            });
            return null;
        });
        List<String> sides = new ArrayList<>();
        for (Object each : onEdt(() -> map.getRoot().getChildren())) {
            sides.add(((IMMTopicPresentation) each).getPosition());
        }
        Collections.sort(sides);
        assertEquals(List.of("left", "right"), sides);
    }

    @Test(timeout = 120000)
    public void aTemplateMadeInTheStyleDialogIsOfferedBesideBasic() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        assertEquals(List.of("ApplyTemplateFromDgm%0"), templateItems(canvas));

        // The diagram's pane: its Mind Map Property button opens the style templates, whose New
        // makes a template of the shown one under the name typed.
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(map);
            return null;
        });
        leaveOpen.add(MindmapStyleTemplateDialog.class);
        AbstractButton property = onEdt(() -> button(frame, ResourceManager.getProjectViewMessages()
            .getString("projectview.popupmenu.item.mindmap_property.label")));
        later(property::doClick);
        MindmapStyleTemplateDialog styles = dialog(MindmapStyleTemplateDialog.class);
        dialogs.add(dialog -> {
            if (!(dialog instanceof TemplateNameDialog)) {
                return false;
            }
            find(dialog, JTextField.class).setText("Plain");
            button(dialog, ResourceManager.getProjectViewMessages().getString("projectview.button.ok.label")).doClick();
            return true;
        });
        later(button(styles, ResourceManager.getProjectViewMessages().getString("projectview.button.new.label"))::doClick);
        waitFor(() -> MindmapStyleTemplate.getAllTemplates().size() == 2);
        onEdt(() -> {
            button(styles, ResourceManager.getProjectViewMessages().getString("projectview.button.close.label")).doClick();
            return null;
        });

        // The diagram's Change Template now offers it too, and applies it.
        assertEquals(List.of("ApplyTemplateFromDgm%0", "ApplyTemplateFromDgm%1"), templateItems(canvas));
        popup(canvas, 700, 600, "ApplyTemplateFromDgm%1");
    }

    @Test(timeout = 120000)
    public void basicExportedFromTheStyleDialogIsImportedBack() throws Exception {
        exportAndImport(MindmapStyleTemplate.getDefaultTemplate());
    }

    @Test(timeout = 120000)
    public void aMadeTemplateExportedFromTheStyleDialogIsImportedBack() throws Exception {
        MindmapStyleTemplate made = new MindmapStyleTemplate("Mine", MindmapStyleTemplate.getDefaultTemplate());
        made.store();
        try {
            exportAndImport(made);
        } finally {
            made.remove();
        }
    }

    @Test(timeout = 120000)
    public void changeTemplateDrawsEachTopicInTheFillOfItsLevel() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");
        popup(canvas, 700, 600, "ApplyTemplateFromDgm%0");

        BufferedImage shot = onEdt(() -> {
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            // The canvas shows its buffer and then draws its figures into it.
            canvas.paint(g);
            canvas.paint(g);
            g.dispose();
            return image;
        });
        // Inside each topic's frame, left of its text: the fill of its level in the template.
        for (IMMTopicPresentation each : List.of(root, topic)) {
            String fill = onEdt(() -> map.getStyleMapFromKey("topic.fill.color." + each.getTopicIndex()));
            assertEquals(each.getLabel(), Color.decode(fill).getRGB(),
                shot.getRGB((int) each.getLocation().x + 3, center(each)[1]));
        }
    }

    @Test(timeout = 120000)
    public void aSelectedTopicGetsItsOwnPopupAndTwoSelectedTheCommonOne() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        for (int i = 0; i < 2; i++) {
            mode("CreateMMTopicMode");
            click(canvas, center(root)[0], center(root)[1]);
        }
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        IMMTopicPresentation other = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(1));
        mode("DefaultSelectionMode");

        // Two selected topics get the popup that serves several.
        click(canvas, 700, 600);
        click(canvas, center(topic)[0], center(topic)[1]);
        click(canvas, center(other)[0], center(other)[1], InputEvent.SHIFT_DOWN_MASK);
        assertEquals(2, onEdt(() -> editor().getPresentations().length).intValue());
        List<String> items = popup(canvas, center(topic)[0], center(topic)[1], null);
        assertTrue(items.toString(), items.contains("SetMMTopicStyle%line"));
        assertFalse(items.toString(), items.contains("CreateMMTopic"));

        // A click selects the topic alone; its own popup adds a sub-topic.
        click(canvas, 700, 600);
        click(canvas, center(topic)[0], center(topic)[1]);
        assertEquals(1, onEdt(() -> editor().getPresentations().length).intValue());
        popup(canvas, center(topic)[0], center(topic)[1], "CreateMMTopic");
        assertEquals(1, onEdt(() -> topic.getChildren().size()).intValue());
    }

    @Test(timeout = 120000)
    public void anUnderlinedTopicGetsItsOwnPopupAndTwoTheCommonOne() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");
        popupOn(canvas, topic, "CreateMMTopic");
        popupOn(canvas, topic, "CreateMMTopic");
        IMMTopicPresentation sub = onEdt(() -> (IMMTopicPresentation) topic.getChildren().get(0));
        IMMTopicPresentation other = onEdt(() -> (IMMTopicPresentation) topic.getChildren().get(1));
        assertEquals("line", onEdt(() -> MMTopicUtil.getShapeStyle(sub)));

        // Two selected sub-topics get the common popup from a right-click on an underline or on a
        // text, whose middle is 11 above its underline.
        click(canvas, 700, 600);
        click(canvas, underline(sub)[0], underline(sub)[1]);
        click(canvas, underline(other)[0], underline(other)[1], InputEvent.SHIFT_DOWN_MASK);
        List<String> items = popup(canvas, underline(other)[0], underline(other)[1], null);
        assertTrue(items.toString(), items.contains("SetMMTopicStyle%line"));
        assertFalse(items.toString(), items.contains("CreateMMTopic"));
        items = popup(canvas, underline(other)[0], underline(other)[1] - 11, null);
        assertTrue(items.toString(), items.contains("SetMMTopicStyle%line"));
        assertFalse(items.toString(), items.contains("CreateMMTopic"));

        // One gets its own popup, from its underline or its text, which adds a sub-topic.
        click(canvas, 700, 600);
        popup(canvas, underline(sub)[0], underline(sub)[1], "CreateMMTopic");
        popupOn(canvas, sub, "CreateMMTopic");
        assertEquals(2, onEdt(() -> sub.getChildren().size()).intValue());
    }

    @Test(timeout = 120000)
    public void aFoldedTopicHidesTheBranchesOfItsSubTopics() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");
        popupOn(canvas, topic, "CreateMMTopic");
        popupOn(canvas, topic, "CreateMMTopic");
        List<IMMTopicPresentation> subs = onEdt(() -> new ArrayList<>(topic.getChildren()));
        assertEquals(2, subs.size());

        // Folding hides each sub-topic's branch with it; opening shows them again.
        popupOn(canvas, topic, "OpenCloseMMTopic");
        for (IMMTopicPresentation each : subs) {
            assertFalse(each.getLabel(), onEdt(() -> branchDrawn(each)));
        }
        assertTrue(onEdt(() -> branchDrawn(topic)));
        popupOn(canvas, topic, "OpenCloseMMTopic");
        for (IMMTopicPresentation each : subs) {
            assertTrue(each.getLabel(), onEdt(() -> branchDrawn(each)));
        }
    }

    @Test(timeout = 120000)
    public void aTopicDoubleClickedInTheTreeIsSelectedAlone() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        for (int i = 0; i < 2; i++) {
            mode("CreateMMTopicMode");
            click(canvas, center(root)[0], center(root)[1]);
        }
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        IMMTopicPresentation other = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(1));
        mode("DefaultSelectionMode");
        click(canvas, 700, 600);
        click(canvas, center(other)[0], center(other)[1]);

        // A double click on the topic's row in the Structure tree leaves its figure alone selected.
        onEdt(() -> {
            JTree tree = tree();
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            for (int row = 0; row < tree.getRowCount(); row++) {
                Object user = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                if (user instanceof PresentationRef && ((PresentationRef) user).getPresentation() == topic) {
                    Rectangle bounds = tree.getRowBounds(row);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        0, bounds.x + 5, bounds.y + bounds.height / 2, 2, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
        assertEquals(List.of(topic), onEdt(() -> List.of(editor().getPresentations())));
    }

    @Test(timeout = 120000)
    public void aClickOnAFoldedTopicsMarkerKeepsItSelectedAndADoubleClickOpensIt() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");
        popupOn(canvas, topic, "CreateMMTopic");
        popupOn(canvas, topic, "CreateMMTopic");
        popupOn(canvas, topic, "OpenCloseMMTopic");

        // The marker, at the folded topic's outer end, clicked once while the topic is selected.
        int[] marker = onEdt(() -> new int[] {editor().getViewport().toScreenX(topic.getLocation().x + topic.getWidth() + 4),
            editor().getViewport().toScreenY(topic.getLocation().y + topic.getHeight() / 2)});
        click(canvas, marker[0], marker[1]);
        assertEquals(List.of(topic), onEdt(() -> List.of(editor().getPresentations())));

        // A double click on it opens the topic.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, marker[0], marker[1], 2, false, MouseEvent.BUTTON1)));
        assertFalse(onEdt(() -> topic.isFolded()));
    }

    @Test(timeout = 120000)
    public void aFoldedTopicStandsForItsHiddenTopicsWhenTheKeyboardMovesDown() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        IMMTopicPresentation root = onEdt(() -> map.getRoot());
        mode("CreateMMTopicMode");
        click(canvas, center(root)[0], center(root)[1]);
        IMMTopicPresentation topic = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(0));
        mode("DefaultSelectionMode");
        popupOn(canvas, topic, "CreateMMBrotherTopic");
        IMMTopicPresentation next = onEdt(() -> (IMMTopicPresentation) root.getChildren().get(1));
        popupOn(canvas, topic, "CreateMMTopic");
        IMMTopicPresentation sub = onEdt(() -> (IMMTopicPresentation) topic.getChildren().get(0));
        popupOn(canvas, sub, "CreateMMTopic");
        IMMTopicPresentation deep = onEdt(() -> (IMMTopicPresentation) sub.getChildren().get(0));
        popupOn(canvas, next, "CreateMMTopic");
        popupOn(canvas, next, "OpenCloseMMTopic");

        // Moving down from the sub-sub-topic, the last of its branch, the keyboard's move asks the
        // next topic for its first topic at that depth: the folded topic stands for its hidden ones.
        assertSame(next, onEdt(() -> next.getFirstChildWithSameHierarchy(deep.getTopicIndex())));
    }

    @Test(timeout = 120000)
    public void aJpegUserIconKeepsItsPictureWhenTheProjectReadsItBack() throws Exception {
        addJpegUserIcon("icon.jpg");

        // The project keeps the icon in its tagged value; opening it reads the icons back from there.
        MMUserIconManager.instance().initializeMMUserIconInfo(doc());
        List<?> icons = MMUserIconManager.instance().getProjectUserIconInfo().getAllUserIcons();
        UserIcon icon = (UserIcon) icons.get(icons.size() - 1);
        assertNotNull(icon.getThumbnail());
    }

    @Test(timeout = 120000)
    public void aUserIconRenamedAgainWithNoRowSelectedTakesTheNewName() throws Exception {
        addJpegUserIcon("anchor.jpg");
        leaveOpen.add(UserIconDialog.class);
        later(() -> CommandDispatcher.getInstance().execute(new EditMMUserIconCommand()));
        UserIconDialog dialog = dialog(UserIconDialog.class);

        // The last icon's name cell clicked and renamed; the rename clears the selection. Typing
        // goes on in the lead cell, as the table starts an edit for a key typed.
        String label = onEdt(() -> {
            JTable table = dialog.iconTable;
            int row = table.getRowCount() - 1;
            table.changeSelection(row, 1, false, false);
            table.editCellAt(row, 1);
            ((JTextField) table.getEditorComponent()).setText("Anchor");
            table.getCellEditor().stopCellEditing();
            table.editCellAt(table.getSelectionModel().getLeadSelectionIndex(),
                table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
            ((JTextField) table.getEditorComponent()).setText("Harbour");
            table.getCellEditor().stopCellEditing();
            List<?> icons = MMUserIconManager.instance().getSystemUserIconInfo().getAllUserIcons();
            button(dialog, UserIconDialog.translate("projectview.button.close.label")).doClick();
            return ((UserIcon) icons.get(icons.size() - 1)).getIconLabel();
        });
        assertEquals("Harbour", label);
    }

    /** Adds a 20 by 20 JPEG of that file name as a user icon, chosen in the file chooser. */
    private static void addJpegUserIcon(String name) throws Exception {
        File jpeg = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        choose = new File[] {jpeg};
        try {
            perform(new AddMMUserIconCommand());
        } finally {
            choose = null;
        }
    }

    /** Whether a part of the branch from the topic's parent to the topic is drawn. */
    private static boolean branchDrawn(IMMTopicPresentation topic) {
        ExtensionPointFigure branch = (ExtensionPointFigure) editor().getDiagramElement().getViewElement()
            .findFiguresFor((IUPresentation) topic.getEdge()).get(0);
        for (Object each : branch.getDescendants()) {
            if (((ExtensionPointFigure) each).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The template exported to a file from a new mind map's style dialog and that file imported
     * there: the dialog offers one template more, which is then removed again.
     */
    private static void exportAndImport(MindmapStyleTemplate template) throws Exception {
        newDiagram("managementview.menu.diagram.mind_map_diagram.new");
        UMindMapDiagram map = (UMindMapDiagram) diagram();
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(map);
            return null;
        });
        leaveOpen.add(MindmapStyleTemplateDialog.class);
        later(button(frame, ResourceManager.getProjectViewMessages()
            .getString("projectview.popupmenu.item.mindmap_property.label"))::doClick);
        MindmapStyleTemplateDialog styles = dialog(MindmapStyleTemplateDialog.class);
        JComboBox<?> combo = onEdt(() -> find(styles, JComboBox.class));
        int count = onEdt(() -> combo.getItemCount());
        File file = new File(folder.getRoot(), template.getKey() + ".properties");
        choose = new File[] {file};
        try {
            onEdt(() -> {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (template.getKey().equals(((MindmapStyleTemplate) combo.getItemAt(i)).getKey())) {
                        combo.setSelectedIndex(i);
                    }
                }
                return null;
            });
            later(button(styles, ResourceManager.getProjectViewMessages().getString("projectview.button.export.label"))::doClick);
            waitFor(() -> file.exists());
            later(button(styles, ResourceManager.getProjectViewMessages().getString("projectview.button.import.label"))::doClick);
            waitFor(() -> combo.getItemCount() == count + 1 || !alerts.isEmpty());
        } finally {
            choose = null;
        }
        assertNoAlert();
        assertEquals(count + 1, onEdt(() -> combo.getItemCount()).intValue());
        onEdt(() -> {
            ((MindmapStyleTemplate) combo.getItemAt(count)).remove();
            button(styles, ResourceManager.getProjectViewMessages().getString("projectview.button.close.label")).doClick();
            return null;
        });
    }

    /** The items of Change Template in the diagram's popup. */
    private static List<String> templateItems(ViewCanvas canvas) throws Exception {
        List<String> items = new ArrayList<>();
        for (String each : popup(canvas, 700, 600, null)) {
            if (each.startsWith("ApplyTemplateFromDgm")) {
                items.add(each);
            }
        }
        return items;
    }

    private static List<UMindMapDiagram> mindMaps() {
        List<UMindMapDiagram> maps = new ArrayList<>();
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (each instanceof UMindMapDiagram) {
                maps.add((UMindMapDiagram) each);
            }
        }
        return maps;
    }

    private static List<IMMTopicPresentation> allTopics(UMindMapDiagram map) {
        List<IMMTopicPresentation> topics = new ArrayList<>();
        for (Object each : map.getPresentations()) {
            if (each instanceof IMMTopicPresentation) {
                topics.add((IMMTopicPresentation) each);
            }
        }
        return topics;
    }

    /** Whether the topic's shape (its frame, or the line it stands on) is drawn. */
    private static boolean drawn(IMMTopicPresentation topic) {
        TopicView view = (TopicView) editor().getDiagramElement().getViewElement()
            .findFiguresFor((IUPresentation) topic).get(0);
        return view.frame.isVisible() || view.line.isVisible();
    }

    private static int[] center(IMMTopicPresentation topic) throws Exception {
        return onEdt(() -> new int[] {(int) (topic.getLocation().x + topic.getWidth() / 2),
            (int) (topic.getLocation().y + topic.getHeight() / 2)});
    }

    /** The point on the canvas at the middle of the topic's underline. */
    private static int[] underline(IMMTopicPresentation topic) throws Exception {
        return onEdt(() -> new int[] {editor().getViewport().toScreenX(topic.getLocation().x + topic.getWidth() / 2),
            editor().getViewport().toScreenY(topic.getLocation().y + topic.getHeight())});
    }

    /** Right-clicks the topic (nothing else selected) and runs the popup's item. */
    private static void popupOn(ViewCanvas canvas, IMMTopicPresentation topic, String action) throws Exception {
        click(canvas, 700, 600);
        int[] at = onEdt(() -> new int[] {editor().getViewport().toScreenX(topic.getLocation().x + 10),
            editor().getViewport().toScreenY(topic.getLocation().y + topic.getHeight() / 2)});
        popup(canvas, at[0], at[1], action);
    }
}
