package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ChangeContainerStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ChangeTaggedValueCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CompositeSimpleStateTransCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.CombinedFragmentPropertyPage;
import unnamed.CommandDispatcher;
import unnamed.DiagramViewPanel;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.TextComponentAdapter;
import unnamed.ViewCanvas;

/**
 * A new user's state chart and sequence diagram, drawn with the mode tool bars and the mouse,
 * saved, closed and opened from the file; then the Structure tree's popup commands.
 */
public class BehaviourDiagramsTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
        watchDialogs();
    }

    @After
    public void noAlert() {
        assertNoAlert();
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
        UTransition named = modelsOf(diagram, UTransition.class).get(0);
        assertEquals("push", named.getTrigger().getNameString());
        assertEquals("n > 0", named.getGuard().getNameString());

        File file = saveAs("states.jude");
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + file.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);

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
        UTransition again = modelsOf(reopened, UTransition.class).get(0);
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
        waitFor(() -> !alerts.isEmpty());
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
    public void aSelectedCombinedFragmentsPaneShowsItsOperator() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateCombinedFragmentMode");
        drag(canvas, 60, 120, 480, 260);
        mode("DefaultSelectionMode");
        click(canvas, 70, 130);
        CombinedFragmentPropertyPage pane = onEdt(() -> find(frame.getContentPane(), CombinedFragmentPropertyPage.class));
        JComboBox operators = onEdt(() -> find(pane, JComboBox.class));
        assertEquals(UInteractionOperator.ALT, onEdt(() -> operators.getSelectedItem()));
        // The unnamed fragment takes another operator from its pane.
        SwingUtilities.invokeAndWait(() -> operators.setSelectedItem(UInteractionOperator.LOOP));
        UCombinedFragment fragment = modelsOf(diagram(), UCombinedFragment.class).get(0);
        assertEquals(UInteractionOperator.LOOP, onEdt(() -> fragment.getOperator()));
        // The editor goes on: the next click selects the first lifeline.
        click(canvas, 155, 300);
        assertEquals(1, onEdt(() -> editor().getSelectedObjects().length).intValue());
    }

    @Test(timeout = 60000)
    public void aReplyIsDrawnFromTheCalledActivationBackToItsSender() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateMessageMode");
        drag(canvas, 155, 150, 355, 150);
        mode("CreateReturnMessageMode");
        drag(canvas, 355, 170, 155, 170);
        List<UMessage> messages = modelsOf(diagram(), UMessage.class);
        assertEquals(2, messages.size());
        // The reply answers the synchronous message, from its receiver back to its sender.
        assertEquals(messages.get(0), messages.get(1).getActivator());
        assertEquals(messages.get(0).getSender(), messages.get(1).getReceiver());
    }

    @Test(timeout = 60000)
    public void theTreesPopupCommandsActOnTheTreesSelection() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UClassifier type = modelsOf(onEdt(() -> editor().getDiagram2()),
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
            find(tree, JTextComponent.class).setText("Account");
            tree.getCellEditor().stopCellEditing();
            return null;
        });
        assertEquals("Account", type.getNameString());
    }

    @Test(timeout = 60000)
    public void f2OnAMessageEditsItsNameAndTheLabelKeepsOneNumberAndOnePairOfBrackets() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateMessageMode");
        drag(canvas, 155, 150, 355, 150);

        // F2 on the selected message, shown "1: " + name + "()", offers its name to edit.
        UMessage message = modelsOf(diagram(), UMessage.class).get(0);
        String name = message.getNameString();
        mode("DefaultSelectionMode");
        click(canvas, 255, 150);
        perform("StartEditingNode");
        onEdt(() -> {
            JTextComponent field = (JTextComponent) ((TextComponentAdapter) editor()
                .getActiveFigure().getEditor()).getComponent();
            field.setText(field.getText().replace(name, "buy"));
            return null;
        });
        perform("DgmEditorPressedEnter");
        assertEquals("buy", message.getNameString());
        assertEquals("1: buy()", onEdt(() -> ((IMessagePresentation) message.getPresentations().get(0))
            .getNamePresentation().getLabel()));
    }

    @Test(timeout = 60000)
    public void aSelectedLifelineDraggedByItsNameOrItsLineMovesSidewaysWithItsMessageAndUndoes() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateMessageMode");
        drag(canvas, 155, 150, 355, 150);
        IJomtPresentation role = (IJomtPresentation) modelsOf(diagram(), UClassifierRole.class).get(1)
            .getPresentations().get(0);
        IMessagePresentation message = (IMessagePresentation) modelsOf(diagram(), UMessage.class).get(0)
            .getPresentations().get(0);
        double x = onEdt(() -> role.getLocation().x);
        double y = onEdt(() -> role.getLocation().y);
        double end = onEdt(() -> message.getPointsForJudge()[1].x);

        // The head is selected by its margin, then dragged by its name: the lifeline moves along x only.
        mode("DefaultSelectionMode");
        click(canvas, 305, 60);
        drag(canvas, 355, 40, 455, 60);
        assertEquals(x + 100, onEdt(() -> role.getLocation().x), 0.0);
        assertEquals(y, onEdt(() -> role.getLocation().y), 0.0);
        assertEquals(end + 100, onEdt(() -> message.getPointsForJudge()[1].x), 0.0);
        // Dragged by its line, the selected lifeline moves on, its message with it.
        drag(canvas, 455, 300, 505, 300);
        double moved = onEdt(() -> role.getLocation().x) - x;
        assertTrue(moved > 100);
        assertEquals(end + moved, onEdt(() -> message.getPointsForJudge()[1].x), 0.0);
        menu("managementview.menu.edit.undo");
        menu("managementview.menu.edit.undo");
        assertEquals(x, onEdt(() -> role.getLocation().x), 0.0);
        assertEquals(end, onEdt(() -> message.getPointsForJudge()[1].x), 0.0);
    }

    @Test(timeout = 120000)
    public void correctAllLeavesATransitionWithNoGuardEffectOrEventAsItIs() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateSimpleStateMode");
            click(canvas, x, 100);
        }
        mode("CreateTransitionMode");
        drag(canvas, 120, 115, 320, 115);
        UTransition plain = modelsOf(diagram(), UTransition.class).get(0);
        assertEquals(null, plain.getGuard());

        menu("managementview.menu.tool.correct_all");
        assertTrue("no empty entity in the store", onEdt(() -> !doc().getAllElements().contains(null)));
        assertEquals(null, plain.getGuard());
        assertEquals(null, plain.getEffect());
        assertEquals(null, plain.getTrigger());
    }

    @Test(timeout = 60000)
    public void cutStatesAfterARectangleLeaveTheirContainer() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        mode("CreateRectMode");
        drag(canvas, 40, 40, 120, 90);
        for (int x : new int[] {200, 350}) {
            mode("CreateSimpleStateMode");
            click(canvas, x, 100);
        }
        UStateChartDiagram diagram = (UStateChartDiagram) diagram();
        List<USimpleState> states = modelsOf(diagram, USimpleState.class);
        assertEquals(2, states.size());

        // The rectangle has no model; the states after it still leave the top state.
        perform("SelectAll");
        perform("Cut");
        List<?> left = onEdt(() -> new java.util.ArrayList<Object>(
            ((UCompositeState) diagram.getStateMachine().getTop()).getSubvertexes()));
        for (USimpleState state : states) {
            assertTrue(left.toString(), !left.contains(state));
        }
    }

    @Test(timeout = 60000)
    public void statesDroppedOnAStateOrMovedByCommandGoIntoTheComposite() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        for (int[] at : new int[][] {{100, 100}, {300, 100}, {300, 300}}) {
            mode("CreateSimpleStateMode");
            click(canvas, at[0], at[1]);
        }
        List<USimpleState> states = modelsOf(diagram(), USimpleState.class);
        USimpleState target = states.get(0);
        String name = target.getNameString();
        Pnt2d inside = onEdt(() -> ((IJomtPresentation) target.getPresentations().get(0)).getLocation());
        inside.x += 5;
        inside.y += 5;
        // The second state dropped on the first: the first becomes a composite holding it.
        CompositeSimpleStateTransCommand drop = new CompositeSimpleStateTransCommand();
        drop.setSelection(new java.util.ArrayList<Object>(states.subList(1, 2)));
        drop.setLocation(inside);
        drop.setOwner(canvas);
        perform(drop);
        UCompositeState composite = states.get(1).getContainer();
        assertEquals(name + "C", composite == null ? null : composite.getNameString());
        // The third state is moved into that composite by its own command.
        ChangeContainerStateCommand move = new ChangeContainerStateCommand();
        move.setVertex(states.get(2));
        move.setOldState(states.get(2).getContainer());
        move.setNewState(composite);
        perform(move);
        assertEquals(composite, states.get(2).getContainer());
        assertTrue(composite.getSubvertexes().contains(states.get(2)));
    }

    @Test(timeout = 60000)
    public void aTaggedValuesTagAndValueAreChangedInOneCommand() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UClassifier type = modelsOf(diagram(), UClassifier.class).get(0);
        UTaggedValue tagged = onEdt(() -> {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            doc.startTransaction();
            SimpleTaggedValue simple = new SimpleTaggedValue(doc);
            UTaggedValue created = simple.createTaggedValue(type);
            simple.setTag("alias");
            simple.setValue("A-1");
            doc.commitTransaction();
            return created;
        });
        ChangeTaggedValueCommand change = new ChangeTaggedValueCommand();
        change.setTaggedValue(tagged);
        change.setTag("code");
        change.setValue("B-2");
        perform(change);
        assertEquals("code", tagged.getTag().toString());
        assertEquals("B-2", tagged.getValue().toString());
    }

    @Test(timeout = 60000)
    public void theInternalEventTabAddsATransitionWithNoDiagramOpen() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.statechart_diagram");
        mode("CreateSimpleStateMode");
        click(canvas, 100, 100);
        USimpleState state = modelsOf(diagram(), USimpleState.class).get(0);
        mode("DefaultSelectionMode");
        click(canvas, 105, 105);
        perform("CreateInternalTransitionFromPropView");
        assertEquals(1, state.getInternalTransition().size());
        // The property view still shows the state when its diagram is closed.
        onEdt(() -> {
            AppContext.sessionManager.closeAllEditors();
            return null;
        });
        perform("CreateInternalTransitionFromPropView");
        assertEquals(2, state.getInternalTransition().size());
    }

    @Test(timeout = 60000)
    public void aStateConversionWithNothingSelectedEndsItsEditAndTheNextEditGoesThrough() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.activity_diagram.new");
        mode("CreateSubActivityStateMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 500, 500);
        // With no state selected each conversion fails, says so and leaves no edit open.
        for (String convert : new String[] {"ConvertSubActivityStateToAction", "ConvertActionToSubActivityState"}) {
            perform(convert);
            alert();
            assertFalse(convert, onEdt(() -> doc().isInTransaction()));
        }
        mode("CreateActionStateMode");
        click(canvas, 300, 100);
        assertEquals(1, modelsOf(diagram(), UActionState.class).size());
    }

    @Test(timeout = 60000)
    public void aSubactivityStateConvertedToAnActionStateKeepsItsNameAndItsTransition() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.activity_diagram.new");
        mode("CreateSubActivityStateMode");
        click(canvas, 100, 100);
        mode("CreateActionStateMode");
        click(canvas, 300, 100);
        mode("CreateTransitionMode");
        drag(canvas, 120, 115, 320, 115);
        String name = modelsOf(diagram(), USubactivityState.class).get(0).getNameString();
        mode("DefaultSelectionMode");
        click(canvas, 105, 105);
        popup(canvas, 105, 105, "ConvertSubActivityStateToAction");
        assertEquals(0, modelsOf(diagram(), USubactivityState.class).size());
        UTransition transition = modelsOf(diagram(), UTransition.class).get(0);
        assertTrue(transition.getSource() instanceof UActionState);
        assertEquals(name, transition.getSource().getNameString());
    }

    @Test(timeout = 60000)
    public void anActionStateInAHorizontalLaneIsConvertedToASubactivityStateInThatLane() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.activity_diagram.new");
        mode("CreateHorizontalSwimlaneMode");
        click(canvas, 100, 100);
        mode("CreateActionStateMode");
        click(canvas, 200, 130);
        mode("DefaultSelectionMode");
        click(canvas, 205, 135);
        popup(canvas, 205, 135, "ConvertActionToSubActivityState");
        assertNoAlert();
        assertEquals(0, modelsOf(diagram(), UActionState.class).size());
        USubactivityState state = modelsOf(diagram(), USubactivityState.class).get(0);
        assertTrue(modelsOf(diagram(), UPartition.class).stream().anyMatch(lane -> lane.getContents().contains(state)));
    }
}
