package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.CoordinateMapper;

/**
 * Figures placed through the modes of the mode tool bar, as a new user places them: each draws
 * its outline in the line colour and is selected by a click inside it; two selected figures get
 * the popup of a multi-selection.
 */
public class FigureDrawingTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        // A blinking caret keeps the event queue busy, and the robot's wait for an idle queue
        // then runs to its limit after each key.
        UIManager.put("TextField.caretBlinkRate", 0);
        UIManager.put("TextArea.caretBlinkRate", 0);
        startWithANewProject();
    }

    @Test(timeout = 120000)
    public void useCaseStateAndActivityFiguresDrawInTheLineColourAndAreSelectedByAClickInside()
            throws Exception {
        placeDrawAndSelect("managementview.menu.diagram.usecase_diagram", "CreateUseCaseMode");
        placeDrawAndSelect("managementview.menu.diagram.statechart_diagram",
            "CreateSimpleStateMode", "CreateInitialStateMode", "CreateFinalStateMode",
            "CreateShallowHistoryMode", "CreateChoiceMode", "CreateJunctionMode", "CreateForkMode");
        placeDrawAndSelect("managementview.menu.diagram.activity_diagram.new",
            "CreateActionStateMode", "CreateFlowFinalNodeMode", "CreateDecisionMode",
            "CreateMergeMode", "CreateJoinMode");
    }

    @Test(timeout = 120000)
    public void lifelinesAndCommunicationRolesDrawTheirHeadsWithTheirNamesAndAreSelectedByAClickInside()
            throws Exception {
        for (String diagram : new String[] {"managementview.menu.diagram.sequence_diagram",
                "managementview.menu.diagram.collaboration_diagram"}) {
            BufferedImage image = placeDrawAndSelect(diagram, "CreateClassifierRoleMode");
            Rectangle head = onEdt(() -> bounds((IRectPresentation) editor().getPresentations()[0]));
            // The name is drawn inside the head, clear of its outline and handles.
            assertTrue(diagram + " name in " + head,
                dark(image, head.x + 6, head.y + 6, head.width - 12, head.height - 12));
        }
    }

    @Test(timeout = 60000)
    public void twoSelectedClassesGetTheMultiSelectionPopup() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        List<IRectPresentation> classes = place(canvas, "CreateClassMode", "CreateClassMode");
        mode("DefaultSelectionMode");
        Rectangle first = onEdt(() -> bounds(classes.get(0)));
        Rectangle second = onEdt(() -> bounds(classes.get(1)));
        // Each class is taken by its body, below its name.
        click(canvas, first.x + 4, first.y + first.height - 4);
        assertEquals("Add Attribute", popupItems(canvas, first).get(0));
        click(canvas, first.x + 4, first.y + first.height - 4);
        click(canvas, second.x + 4, second.y + second.height - 4, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(2, onEdt(() -> editor().getPresentations().length).intValue());

        List<String> items = popupItems(canvas, first);
        assertTrue(items.toString(), items.contains("Alignment"));
        assertTrue(items.toString(), !items.contains("Add Attribute"));
    }

    @Test(timeout = 60000)
    public void aNameTypedOnASelectedClassReplacesItsNameAndIsEditedInItsField() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation type = aClassSelectedFromTheKeyboard(canvas);

        // From the keyboard: the first letter replaces the name and the field takes the keys,
        // BackSpace included; Enter applies the name and gives the canvas the keyboard back.
        press(KeyEvent.VK_C, KeyEvent.VK_U, KeyEvent.VK_X, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_T,
            KeyEvent.VK_ENTER);
        assertEquals("cut", onEdt(() -> type.getModel().getNameString()));
        waitFor(() -> canvas.isFocusOwner());
    }

    @Test(timeout = 60000)
    public void aClassStaysDrawnWhenEscEndsTheEditOfItsName() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation type = aClassSelectedFromTheKeyboard(canvas);
        Rectangle r = onEdt(() -> bounds(type));

        // F2 opens the name in its field and Esc ends the edit: the class shows at once.
        press(KeyEvent.VK_F2, KeyEvent.VK_ESCAPE);
        assertTrue("outline " + r, outlined(picture(canvas), r));
    }

    @Test(timeout = 60000)
    public void theCanvasTakesTheKeyboardBackWhenATakenNameIsRefused() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        List<IRectPresentation> classes = place(canvas, "CreateClassMode", "CreateClassMode");
        mode("DefaultSelectionMode");
        Rectangle first = onEdt(() -> bounds(classes.get(0)));
        Rectangle second = onEdt(() -> bounds(classes.get(1)));
        click(canvas, first.x + 4, first.y + first.height - 4);
        press(KeyEvent.VK_A, KeyEvent.VK_ENTER);
        click(canvas, second.x + 4, second.y + second.height - 4);
        press(KeyEvent.VK_A, KeyEvent.VK_ENTER);

        // The refusal's message is closed from the keyboard; the keys go to the canvas again.
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(
            w -> w.isShowing() && labels(w).contains("Classifier unique name error.")));
        press(KeyEvent.VK_ENTER);
        waitFor(() -> canvas.isFocusOwner());
        click(canvas, second.x + 4, second.y + second.height - 4);
        press(KeyEvent.VK_B, KeyEvent.VK_ENTER);
        assertEquals("b", onEdt(() -> classes.get(1).getModel().getNameString()));
    }

    @Test(timeout = 60000)
    public void f2OnAFlowClickedWhereItCrossesASelectedPartitionEditsTheFlow() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.activity_diagram.new");
        for (int x : new int[] {100, 400}) {
            mode("CreateSwimlaneMode");
            click(canvas, x, 100);
        }
        for (int x : new int[] {40, 600}) {
            mode("CreateActionStateMode");
            click(canvas, x, 200);
        }
        // Drawn in order: the frame, the dimension, Partition0, Partition1 and the two actions.
        List<Object> shown = onEdt(() -> new ArrayList<Object>(diagram().getPresentations()));
        IRectPresentation partition = (IRectPresentation) shown.get(3);
        Rectangle from = onEdt(() -> bounds((IRectPresentation) shown.get(4)));
        Rectangle to = onEdt(() -> bounds((IRectPresentation) shown.get(5)));
        mode("CreateTransitionMode");
        drag(canvas, from.x + 10, from.y + 10, to.x + 10, to.y + 10);

        // The partition is selected by its name, then the flow by a click where it crosses the
        // partition: F2 and the keys edit the flow.
        mode("DefaultSelectionMode");
        Rectangle lane = onEdt(() -> bounds(partition));
        click(canvas, lane.x + lane.width / 2, lane.y + 10);
        click(canvas, lane.x + 20, from.y + from.height / 2);
        press(KeyEvent.VK_F2, KeyEvent.VK_OPEN_BRACKET, KeyEvent.VK_D, KeyEvent.VK_O, KeyEvent.VK_N,
            KeyEvent.VK_E, KeyEvent.VK_CLOSE_BRACKET, KeyEvent.VK_ENTER);
        UTransition flow = modelsOf(diagram(), UTransition.class).get(0);
        assertEquals("Partition1", onEdt(() -> partition.getModel().getNameString()));
        assertEquals("done", onEdt(() -> flow.getGuard().getNameString()));
    }

    @Test(timeout = 60000)
    public void f2OnALineWithNoNameShowsItsNameFieldWithTheKeyboard() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        List<IRectPresentation> classes = place(canvas, "CreateClassMode", "CreateClassMode");
        Rectangle from = onEdt(() -> bounds(classes.get(0)));
        Rectangle to = onEdt(() -> bounds(classes.get(1)));
        mode("CreateAssociationMode");
        drag(canvas, from.x + 10, from.y + 10, to.x + 10, to.y + 10);

        // The unnamed association, selected by a click on its middle: F2 shows the name field
        // there, between the classes, and the field takes the keys.
        mode("DefaultSelectionMode");
        click(canvas, (from.x + from.width + to.x) / 2, from.y + from.height / 2);
        press(KeyEvent.VK_F2, KeyEvent.VK_A);
        JTextField field = onEdt(() -> find((Container) canvas, JTextField.class));
        assertTrue(field != null && onEdt(() -> field.isShowing()
            && field.getX() > from.x + from.width && field.getX() < to.x));
        waitFor(() -> field.isFocusOwner());
        press(KeyEvent.VK_ENTER);
        assertEquals("a", onEdt(() -> modelsOf(diagram(), UAssociation.class).get(0).getNameString()));
    }

    @Test(timeout = 60000)
    public void aClassShowsNoHandlesWhenEnterHasAppliedItsName() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation type = aClassSelectedFromTheKeyboard(canvas);
        press(KeyEvent.VK_F2, KeyEvent.VK_X, KeyEvent.VK_ENTER);
        Rectangle r = onEdt(() -> bounds(type));
        BufferedImage named = picture(canvas);

        // Enter ends the selection: the canvas shows what a click on empty canvas shows.
        assertTrue(onEdt(() -> editor().getDiagramElement().collectSelection().isEmpty()));
        click(canvas, r.x + r.width + 80, r.y + r.height + 80);
        BufferedImage cleared = picture(canvas);
        for (int x = r.x - 6; x <= r.x + r.width + 6; x++) {
            for (int y = r.y - 6; y <= r.y + r.height + 6; y++) {
                assertEquals(x + "," + y, cleared.getRGB(x, y), named.getRGB(x, y));
            }
        }
    }

    @Test(timeout = 60000)
    public void f2AndTypingAfterAClickOnEmptyCanvasEndedAnEditRenameNothing() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation type = aClassSelectedFromTheKeyboard(canvas);
        String name = onEdt(() -> type.getModel().getNameString());
        Rectangle r = onEdt(() -> bounds(type));

        // F2 opens the name; a click on empty canvas ends the edit and clears the selection.
        press(KeyEvent.VK_F2);
        click(canvas, r.x + r.width + 80, r.y + r.height + 80);
        assertTrue(onEdt(() -> editor().getDiagramElement().collectSelection().isEmpty()));
        press(KeyEvent.VK_F2, KeyEvent.VK_H, KeyEvent.VK_ENTER);
        assertEquals(name, onEdt(() -> type.getModel().getNameString()));
    }

    @Test(timeout = 60000)
    public void shiftEnterBreaksTheLineOfANoteEditedInPlace() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        INotePresentation note = (INotePresentation) place(canvas, "CreateNoteMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(note));
        click(canvas, r.x + 4, r.y + r.height - 4);
        waitFor(() -> canvas.isFocusOwner());

        // Shift+Enter adds a line break to the text typed; Enter applies it.
        press(KeyEvent.VK_A);
        shiftEnter();
        press(KeyEvent.VK_B, KeyEvent.VK_ENTER);
        assertEquals("a\nb", onEdt(() -> note.getNoteString()));
    }

    /** Enter pressed and released while Shift is held down. */
    private static void shiftEnter() throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        robot.waitForIdle();
    }

    @Test(timeout = 60000)
    public void includeAndExtendAreDrawnAsDashedArrowsWithTheirKeyword() throws Exception {
        for (String relation : new String[] {"CreateIncludeMode", "CreateExtendMode"}) {
            Component canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
            for (int x : new int[] {40, 340}) {
                mode("CreateUseCaseMode");
                click(canvas, x, 60);
            }
            List<Object> useCases = onEdt(() -> new ArrayList<Object>(diagram().getPresentations()));
            Rectangle from = onEdt(() -> bounds((IRectPresentation) useCases.get(1)));
            Rectangle to = onEdt(() -> bounds((IRectPresentation) useCases.get(2)));
            int y = from.y + from.height / 2;
            mode(relation);
            drag(canvas, from.x + from.width / 2, y, to.x + to.width / 2, y);
            mode("DefaultSelectionMode");
            BufferedImage image = picture(canvas);
            // Between the use cases the line has gaps, and its keyword stands above its middle.
            int dark = 0;
            for (int x = from.x + from.width + 10; x < to.x - 10; x++) {
                dark += dark(image, x, y - 1, 1, 3) ? 1 : 0;
            }
            int between = to.x - from.x - from.width - 20;
            assertTrue(relation + " dashes " + dark + " of " + between, dark > 10 && dark < between - 10);
            int middle = (from.x + from.width + to.x) / 2;
            assertTrue(relation + " keyword", dark(image, middle - 30, y - 16, 60, 10));
        }
    }

    @Test(timeout = 60000)
    public void aLineDraggedByItsMiddleBendsAndByItsEndJoinsTheFigureItIsDroppedOn()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        List<IRectPresentation> placed =
            place(canvas, "CreateClassMode", "CreateClassMode", "CreateClassMode");
        Rectangle from = onEdt(() -> bounds(placed.get(0)));
        Rectangle to = onEdt(() -> bounds(placed.get(1)));
        Rectangle other = onEdt(() -> bounds(placed.get(2)));
        int y = from.y + from.height / 2;
        mode("CreateAssociationMode");
        drag(canvas, from.x + from.width / 2, y, to.x + to.width / 2, y);
        IBinaryRelationPresentation line = (IBinaryRelationPresentation) onEdt(() ->
            diagram().getPresentations().get(diagram().getPresentations().size() - 1));
        mode("DefaultSelectionMode");
        // Pulled by its middle onto the empty canvas below, the line bends there.
        int middle = (from.x + from.width + to.x) / 2;
        drag(canvas, middle, y, middle, y + 150);
        assertEquals(3, onEdt(() -> line.getAllPoints().length).intValue());
        // Its end on the second class, dropped on the third, joins it to the third.
        Point end = onEdt(() -> {
            Pnt2d[] points = line.getOuterPoints();
            Pnt2d last = points[points.length - 1];
            return new Point(editor().getViewport().toScreenX(last.x),
                editor().getViewport().toScreenY(last.y));
        });
        drag(canvas, end.x, end.y, other.x + other.width / 2, other.y + other.height / 2);
        assertEquals(placed.get(2), onEdt(() -> line.getTargetPresentation()));
    }

    @Test(timeout = 60000)
    public void anArtifactIsSelectedByItsBodyAndJoinedToANodeByADependency() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        List<IRectPresentation> placed = place(canvas, "CreateNodeMode", "CreateArtifactMode");
        IRectPresentation node = placed.get(0);
        IRectPresentation artifact = placed.get(1);
        mode("DefaultSelectionMode");
        Rectangle body = onEdt(() -> bounds(artifact));
        // The artifact's body, left of its name label, takes the click.
        click(canvas, body.x + 4, body.y + body.height / 2);
        assertEquals(Arrays.asList(artifact), Arrays.asList(onEdt(() -> editor().getPresentations())));

        Rectangle target = onEdt(() -> bounds(node));
        mode("CreateDependencyMode");
        drag(canvas, body.x + 4, body.y + body.height / 2, target.x + 4, target.y + target.height - 4);
        IBinaryRelationPresentation dependency = (IBinaryRelationPresentation) onEdt(() ->
            diagram().getPresentations().get(diagram().getPresentations().size() - 1));
        List<Object> ends = onEdt(() -> Arrays.asList(dependency.getSourcePresentation(),
            dependency.getTargetPresentation()));
        assertTrue(ends.toString(), ends.containsAll(Arrays.asList(artifact, node)));
    }

    @Test(timeout = 60000)
    public void aSelectedNodeShowsItsHandlesOverItsBody() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        IRectPresentation node = place(canvas, "CreateNodeMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(node));
        // Inside the body, up and right of its bottom-left corner: the top right of that
        // corner's handle.
        assertFalse(dark(picture(canvas), r.x + 2, r.y + r.height - 4, 2, 2));
        click(canvas, r.x + 4, r.y + r.height - 6);
        assertTrue(dark(picture(canvas), r.x + 2, r.y + r.height - 4, 2, 2));
    }

    @Test(timeout = 60000)
    public void aNodeInstanceClickedOnItsBodyShowsItsHandlesOverItsBodyAndMovesByADrag()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        IRectPresentation instance = place(canvas, "CreateNodeInstanceMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(instance));
        // Halfway down, on the left side of the box drawn under its name; the handle at its
        // bottom-left corner shows inside the body.
        int x = r.x + 10;
        int y = r.y + r.height / 2;
        assertFalse(dark(picture(canvas), r.x + 2, r.y + r.height - 4, 2, 2));
        click(canvas, x, y);
        assertTrue(dark(picture(canvas), r.x + 2, r.y + r.height - 4, 2, 2));
        drag(canvas, x, y, x + 60, y + 40);
        assertEquals(new Point(r.x + 60, r.y + 40), onEdt(() -> bounds(instance)).getLocation());
    }

    @Test(timeout = 120000)
    public void selectedSubsystemsArtifactsNodeInstancesAndComponentsInANodeShowTheirHandles()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        IRectPresentation subsystem = place(canvas, "CreateSubsystemMode").get(0);
        mode("DefaultSelectionMode");
        showsHandles(canvas, subsystem);
        // Its bottom-right handle resizes it.
        Rectangle r = onEdt(() -> bounds(subsystem));
        drag(canvas, r.x + r.width, r.y + r.height, r.x + r.width + 40, r.y + r.height + 30);
        assertEquals(new Rectangle(r.x, r.y, r.width + 40, r.height + 30),
            onEdt(() -> bounds(subsystem)));

        canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        List<IRectPresentation> placed = place(canvas, "CreateArtifactMode",
            "CreateNodeInstanceMode");
        mode("DefaultSelectionMode");
        showsHandles(canvas, placed.get(0));
        showsHandles(canvas, placed.get(1));

        // A component in a node, taken after the node.
        canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        IRectPresentation node = place(canvas, "CreateNodeMode").get(0);
        IRectPresentation component = placeIntoNode(canvas, node);
        clickNode(canvas, node);
        showsHandles(canvas, component);
    }

    @Test(timeout = 60000)
    public void aClickOnANodeLeavesTheComponentInsideItDrawnInFront() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        IRectPresentation node = place(canvas, "CreateNodeMode").get(0);
        IRectPresentation component = placeIntoNode(canvas, node);
        clickNode(canvas, node);
        Rectangle inside = onEdt(() -> bounds(component));
        assertTrue(inside.toString(), outlined(picture(canvas), inside));
    }

    @Test(timeout = 60000)
    public void aComponentAndAnArtifactSelectedByADragAroundThemMoveByADragOfABody() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.component_diagram");
        List<IRectPresentation> placed = place(canvas, "CreateComponentMode", "CreateArtifactMode");
        mode("DefaultSelectionMode");
        Rectangle component = onEdt(() -> bounds(placed.get(0)));
        Rectangle artifact = onEdt(() -> bounds(placed.get(1)));
        // A drag from the empty canvas around both selects them.
        drag(canvas, 10, 10, artifact.x + artifact.width + 20, artifact.y + artifact.height + 20);
        List<Object> selected = Arrays.asList(onEdt(() -> editor().getPresentations()));
        assertTrue(selected.toString(), selected.size() == 2 && selected.containsAll(placed));

        // Right of its name, clear of the handles at its corners.
        int x = component.x + component.width - 12;
        int y = component.y + component.height - 8;
        drag(canvas, x, y, x + 60, y + 40);
        assertEquals(new Point(component.x + 60, component.y + 40),
            onEdt(() -> bounds(placed.get(0))).getLocation());
        assertEquals(new Point(artifact.x + 60, artifact.y + 40),
            onEdt(() -> bounds(placed.get(1))).getLocation());
    }

    @Test(timeout = 60000)
    public void aComponentInstanceSelectedByADragAroundItMovesByADragOfItsBody() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        IRectPresentation instance = place(canvas, "CreateComponentInstanceMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(instance));
        drag(canvas, 10, 10, r.x + r.width + 20, r.y + r.height + 20);
        assertEquals(Arrays.asList(instance), Arrays.asList(onEdt(() -> editor().getPresentations())));

        // Right of its name, clear of the handles at its corners.
        int x = r.x + r.width - 12;
        int y = r.y + r.height - 8;
        drag(canvas, x, y, x + 60, y + 40);
        assertEquals(new Point(r.x + 60, r.y + 40), onEdt(() -> bounds(instance)).getLocation());
    }

    @Test(timeout = 60000)
    public void afterSelectAllOnAUseCaseDiagramWithASubsystemAClickSelectsTheSubsystem()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        IRectPresentation subsystem = place(canvas, "CreateSubsystemMode").get(0);
        mode("DefaultSelectionMode");
        perform("SelectAll");
        assertEquals(Arrays.asList(subsystem), Arrays.asList(onEdt(() -> editor().getPresentations())));

        // A click on the empty canvas and then one on the subsystem's body, near its corner.
        click(canvas, 400, 400);
        Rectangle r = onEdt(() -> bounds(subsystem));
        click(canvas, r.x + r.width - 6, r.y + r.height - 6);
        assertEquals(Arrays.asList(subsystem), Arrays.asList(onEdt(() -> editor().getPresentations())));
    }

    @Test(timeout = 60000)
    public void aUseCasePlacedAcrossASubsystemsEdgeLeavesNoPreviewAndTheOthersSelectedAndMoved()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        List<IRectPresentation> placed = place(canvas, "CreateUseCaseMode", "CreateSubsystemMode");
        Rectangle s = onEdt(() -> bounds(placed.get(1)));
        // The pointer enters the canvas, moves over the subsystem and is released near its right
        // edge: the new use case sticks out past it and the subsystem grows to hold it.
        mode("CreateUseCaseMode");
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas,
            MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, s.x, s.y - 20, 0, false)));
        drag(canvas, s.x, s.y - 20, s.x + s.width - 40, s.y + s.height - 40);
        assertTrue(onEdt(() -> bounds(placed.get(1))).width > s.width);

        BufferedImage image = picture(canvas);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                assertTrue("preview at " + x + "," + y, (image.getRGB(x, y) & 0xffffff) != 0x008080);
            }
        }
        mode("DefaultSelectionMode");
        showsHandles(canvas, placed.get(0));
        Rectangle r = onEdt(() -> bounds(placed.get(0)));
        drag(canvas, r.x + r.width - 6, r.y + r.height - 12, r.x + r.width - 6, r.y + r.height + 68);
        assertEquals(new Point(r.x, r.y + 80), onEdt(() -> bounds(placed.get(0))).getLocation());
    }

    @Test(timeout = 60000)
    public void aUseCaseClickedOnItsNameShowsItsHandlesMovesByADragFromItAndAClickMoreEditsIt()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        IRectPresentation useCase = place(canvas, "CreateUseCaseMode").get(0);
        mode("DefaultSelectionMode");
        click(canvas, 400, 400);
        Rectangle r = onEdt(() -> bounds(useCase));
        // At its centre, on its name; the handle at its bottom-right corner shows.
        int x = r.x + r.width / 2;
        int y = r.y + r.height / 2;
        assertFalse(dark(picture(canvas), r.x + r.width - 4, r.y + r.height - 4, 9, 9));
        click(canvas, x, y);
        assertEquals(Arrays.asList(useCase), Arrays.asList(onEdt(() -> editor().getPresentations())));
        assertTrue(dark(picture(canvas), r.x + r.width - 4, r.y + r.height - 4, 9, 9));
        drag(canvas, x, y, x + 60, y + 40);
        assertEquals(new Point(r.x + 60, r.y + 40), onEdt(() -> bounds(useCase)).getLocation());

        // A click on the name of the selected use case opens the name in its field.
        click(canvas, x + 60, y + 40);
        assertTrue(onEdt(() -> editor().getActiveFigure() != null));
    }

    @Test(timeout = 60000)
    public void aNameTypedRightAfterPlacingAClassDoesNotRenameTheClassSelectedBefore()
            throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation selected = aClassSelectedFromTheKeyboard(canvas);
        String name = onEdt(() -> selected.getModel().getNameString());

        mode("CreateClassMode");
        click(canvas, 300, 300);
        press(KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_ENTER);
        assertEquals(name, onEdt(() -> selected.getModel().getNameString()));
    }

    @Test(timeout = 60000)
    public void theEndOfASelectedLineOnAUseCaseOrARoleJoinsTheFigureItIsDroppedOn()
            throws Exception {
        for (String[] kind : new String[][] {
                {"usecase_diagram", "CreateActorMode", "CreateUseCaseMode", "CreateAssociationMode"},
                {"collaboration_diagram", "CreateClassifierRoleMode", "CreateClassifierRoleMode",
                    "CreateLinkMode"}}) {
            Component canvas = newDiagram("managementview.menu.diagram." + kind[0]);
            List<IRectPresentation> placed = place(canvas, kind[1], kind[2], kind[2]);
            Rectangle from = onEdt(() -> bounds(placed.get(0)));
            Rectangle to = onEdt(() -> bounds(placed.get(1)));
            Rectangle other = onEdt(() -> bounds(placed.get(2)));
            int y = to.y + to.height / 2;
            mode(kind[3]);
            drag(canvas, from.x + from.width / 2, y, to.x + to.width / 2, y);
            IBinaryRelationPresentation line = (IBinaryRelationPresentation) onEdt(() ->
                diagram().getPresentations().get(diagram().getPresentations().size() - 1));
            mode("DefaultSelectionMode");
            click(canvas, (from.x + from.width + to.x) / 2, y);
            // The selected line's end, on the outline of the second figure, dropped on the third.
            Point end = onEdt(() -> {
                Pnt2d[] points = line.getOuterPoints();
                Pnt2d last = points[points.length - 1];
                return new Point(editor().getViewport().toScreenX(last.x),
                    editor().getViewport().toScreenY(last.y));
            });
            drag(canvas, end.x, end.y, other.x + other.width / 2, other.y + other.height / 2);
            assertEquals(kind[0], placed.get(2), onEdt(() -> line.getTargetPresentation()));
        }
    }

    @Test(timeout = 60000)
    public void aTextGivenARectangleBorderIsOutlinedInItsLineColour() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation text = place(canvas, "CreateTextMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(text));
        popup(canvas, r.x + r.width / 2, r.y + r.height / 2, "SetTextStyle%border_rect");
        click(canvas, r.x + r.width + 80, r.y + r.height + 80);
        assertTrue("outline " + r, outlined(picture(canvas), r));
    }

    @Test(timeout = 60000)
    public void aRectangleIsOutlinedInASolidLine() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateRectMode");
        drag(canvas, 60, 60, 260, 160);
        IRectPresentation rect = (IRectPresentation) onEdt(() ->
            diagram().getPresentations().get(diagram().getPresentations().size() - 1));
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(rect));
        BufferedImage image = picture(canvas);
        // Its top edge, clear of the corners, has no gaps.
        for (int x = r.x + 10; x < r.x + r.width - 10; x++) {
            assertTrue("top at " + x, dark(image, x, r.y - 1, 1, 3));
        }
    }

    @Test(timeout = 60000)
    public void aForkGivenALineColourDrawsItsBarInThatColour() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        IRectPresentation fork = place(canvas, "CreateForkMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(fork));
        click(canvas, r.x + r.width / 2, r.y + r.height / 2);
        perform("SetColor%line|255,0,0");
        click(canvas, r.x + r.width + 80, r.y + r.height + 80);
        int rgb = picture(canvas).getRGB(r.x + r.width / 2, r.y + r.height / 2) & 0xffffff;
        assertEquals(Integer.toHexString(rgb), 0xff0000, rgb);
    }

    @Test(timeout = 60000)
    public void aPanOfTheViewIsToldToTheEditorsListeners() throws Exception {
        newDiagram("managementview.menu.diagram.class_diagram");
        List<String> told = new ArrayList<>();
        onEdt(() -> {
            editor().addChangeListener(e -> told.add(e.getPropertyName()));
            editor().getViewport().translate(40, 0);
            return null;
        });
        assertTrue(told.toString(), told.contains("camera"));
    }

    @Test(timeout = 60000)
    public void aDiagramHiddenByItsViewPairIsNotDrawnUntilShownAgain() throws Exception {
        Component canvas = newDiagram("managementview.menu.diagram.class_diagram");
        IRectPresentation type = place(canvas, "CreateClassMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(type));
        onEdt(() -> {
            editor().getDiagramElement().setVisible(false);
            editor().repaintView();
            return null;
        });
        assertFalse("outline " + r, outlined(picture(canvas), r));
        onEdt(() -> {
            editor().getDiagramElement().setVisible(true);
            editor().repaintView();
            return null;
        });
        assertTrue("outline " + r, outlined(picture(canvas), r));
    }

    /** A class placed and selected by a click on its body; the canvas has the keyboard. */
    private static IRectPresentation aClassSelectedFromTheKeyboard(Component canvas) throws Exception {
        IRectPresentation type = place(canvas, "CreateClassMode").get(0);
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(type));
        click(canvas, r.x + 4, r.y + r.height - 4);
        waitFor(() -> canvas.isFocusOwner());
        return type;
    }

    /** Each key pressed and released on the real keyboard, in turn. */
    private static void press(int... keys) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        for (int key : keys) {
            robot.keyPress(key);
            robot.keyRelease(key);
            robot.waitForIdle();
        }
    }

    /**
     * A click inside the figure, near its bottom-right corner, selects it and shows the handle at
     * that corner: the picture changes around the corner.
     */
    private static void showsHandles(Component canvas, IRectPresentation p) throws Exception {
        Rectangle r = onEdt(() -> bounds(p));
        BufferedImage before = picture(canvas);
        click(canvas, r.x + r.width - 6, r.y + r.height - 6);
        assertEquals(Arrays.asList(p), Arrays.asList(onEdt(() -> editor().getPresentations())));
        BufferedImage after = picture(canvas);
        int changed = 0;
        for (int x = r.x + r.width - 4; x <= r.x + r.width + 4; x++) {
            for (int y = r.y + r.height - 4; y <= r.y + r.height + 4; y++) {
                changed += before.getRGB(x, y) != after.getRGB(x, y) ? 1 : 0;
            }
        }
        assertTrue(r + " changed " + changed, changed > 6);
    }

    /**
     * Makes the node 200 by 130 by its bottom-right handle and places a component inside it, as
     * a press, a move and a release of the mouse do.
     */
    private static IRectPresentation placeIntoNode(Component canvas, IRectPresentation node)
            throws Exception {
        clickNode(canvas, node);
        Rectangle r = onEdt(() -> bounds(node));
        drag(canvas, r.x + r.width, r.y + r.height, r.x + 200, r.y + 130);
        List<Object> before = onEdt(() -> new ArrayList<Object>(diagram().getPresentations()));
        mode("CreateComponentMode");
        drag(canvas, r.x + 30, r.y + 60, r.x + 30, r.y + 60);
        List<Object> added = onEdt(() -> new ArrayList<Object>(diagram().getPresentations()));
        added.removeAll(before);
        IRectPresentation component = (IRectPresentation) added.get(0);
        assertEquals(node, onEdt(() -> ((IJomtPresentation) component).getContainer()));
        return component;
    }

    /** Selects the node by a click near its bottom-right corner, clear of what it holds. */
    private static void clickNode(Component canvas, IRectPresentation node) throws Exception {
        mode("DefaultSelectionMode");
        Rectangle r = onEdt(() -> bounds(node));
        click(canvas, r.x + r.width - 10, r.y + r.height - 10);
        assertEquals(Arrays.asList(node), Arrays.asList(onEdt(() -> editor().getPresentations())));
    }

    /** The canvas painted into a picture. */
    private static BufferedImage picture(Component canvas) throws Exception {
        return onEdt(() -> {
            BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            // As in placeDrawAndSelect, the second paint shows the figures.
            canvas.paint(g);
            canvas.paint(g);
            g.dispose();
            return shot;
        });
    }

    /**
     * Opens a diagram of the menu's kind, places one figure with each mode and checks each
     * figure's outline and its selection by a click at its centre; returns the picture drawn.
     */
    private static BufferedImage placeDrawAndSelect(String diagramMenu, String... modes)
            throws Exception {
        Component canvas = newDiagram(diagramMenu);
        List<IRectPresentation> placed = place(canvas, modes);
        mode("DefaultSelectionMode");
        BufferedImage image = onEdt(() -> {
            BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            // The canvas shows its buffer and then draws its figures into it: the second paint
            // shows them.
            canvas.paint(g);
            canvas.paint(g);
            g.dispose();
            return shot;
        });
        for (int i = 0; i < placed.size(); i++) {
            IRectPresentation each = placed.get(i);
            Rectangle r = onEdt(() -> bounds(each));
            assertTrue(modes[i] + " outline " + r, outlined(image, r));

            click(canvas, r.x + r.width / 2, r.y + r.height / 2);
            assertEquals(modes[i], Arrays.asList(each),
                Arrays.asList(onEdt(() -> editor().getPresentations())));
        }
        return image;
    }

    /** Whether each side of the bounds has a pixel in the line colour near its middle. */
    private static boolean outlined(BufferedImage image, Rectangle r) {
        return dark(image, r.x - 2, r.y + r.height / 3, 5, r.height / 3 + 1)
            && dark(image, r.x + r.width - 3, r.y + r.height / 3, 5, r.height / 3 + 1)
            && dark(image, r.x + r.width / 3, r.y - 2, r.width / 3 + 1, 5)
            && dark(image, r.x + r.width / 3, r.y + r.height - 3, r.width / 3 + 1, 5);
    }

    private static boolean dark(BufferedImage image, int x0, int y0, int w, int h) {
        for (int x = Math.max(x0, 0); x < Math.min(x0 + w, image.getWidth()); x++) {
            for (int y = Math.max(y0, 0); y < Math.min(y0 + h, image.getHeight()); y++) {
                int rgb = image.getRGB(x, y);
                if (((rgb >> 16) & 0xff) < 100 && ((rgb >> 8) & 0xff) < 100 && (rgb & 0xff) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Places a figure with each mode, four to a row, and returns their presentations. */
    private static List<IRectPresentation> place(Component canvas, String... modes)
            throws Exception {
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        List<IRectPresentation> placed = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            List<Object> before = onEdt(() -> new ArrayList<Object>(diagram.getPresentations()));
            mode(modes[i]);
            click(canvas, 40 + 130 * (i % 4), 60 + 110 * (i / 4));
            List<Object> added = onEdt(() -> new ArrayList<Object>(diagram.getPresentations()));
            added.removeAll(before);
            assertEquals(modes[i], 1, added.size());
            placed.add((IRectPresentation) added.get(0));
        }
        return placed;
    }

    /** The bounds of the presentation on the canvas. */
    private static Rectangle bounds(IRectPresentation p) {
        CoordinateMapper view = editor().getViewport();
        Pnt2d at = p.getLocation();
        int x = view.toScreenX(at.x);
        int y = view.toScreenY(at.y);
        return new Rectangle(x, y, view.toScreenX(at.x + p.getWidth()) - x,
            view.toScreenY(at.y + p.getHeight()) - y);
    }

    /** Right-clicks in the figure and returns the texts of the popup shown, which is closed. */
    private static List<String> popupItems(Component canvas, Rectangle at) throws Exception {
        click(canvas, at.x + 4, at.y + at.height - 4, 0, MouseEvent.BUTTON3);
        return onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                for (JPopupMenu popup : popups(window)) {
                    for (MenuElement item : popup.getSubElements()) {
                        texts.add(((JMenuItem) item.getComponent()).getText());
                    }
                    popup.setVisible(false);
                }
            }
            return texts;
        });
    }

    private static List<JPopupMenu> popups(Container container) {
        List<JPopupMenu> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (child instanceof JPopupMenu && child.isShowing()) {
                found.add((JPopupMenu) child);
            } else if (child instanceof Container) {
                found.addAll(popups((Container) child));
            }
        }
        return found;
    }
}
