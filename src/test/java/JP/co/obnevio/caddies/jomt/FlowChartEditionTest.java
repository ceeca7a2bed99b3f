package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ActivityDiagramUtil;
import unnamed.ArrowStyleUtil;
import unnamed.LineStyleUtil;
import unnamed.ResourceManager;
import unnamed.ViewCanvas;

/**
 * Flowcharts, which edition "J" shows without tools, drawn in edition "P" behind the licence check
 * (the edition set by the test's own bundle, no licence file) with their own mode tool bar:
 * processes, a decision and flows of the flowchart's line kinds. Then sequence diagrams in the
 * same editor: a combined fragment around a message between two interaction uses, dragged up,
 * and a fragment that outgrows the fragments around it.
 */
public class FlowChartEditionTest extends EditionSupport {

    private static final String FLOW = "com.fenralia.judebiz.control.mode.CreateFlowTransition";

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        start("P");
    }

    @Test(timeout = 120000)
    public void processesAndADecisionAreJoinedByFlowsOfTheFlowchartsLineKinds() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.flowchart_diagram.new");
        UDiagram chart = diagram();
        assertTrue(onEdt(() -> ActivityDiagramUtil.isFlowChart(chart)));
        mode("CreateProcessMode");
        click(canvas, 100, 100);
        mode("CreateProcessMode");
        click(canvas, 300, 200);
        mode("CreateDecisionMode");
        click(canvas, 100, 320);
        mode("CreateInitialStateMode");
        click(canvas, 400, 400);
        List<UModelElement> steps = modelsOf(chart, UActionState.class).stream()
            .map(UModelElement.class::cast).collect(java.util.stream.Collectors.toList());
        assertEquals(2, steps.size());
        for (UModelElement each : steps) {
            assertEquals("process", onEdt(() -> each.getStereotypeString()));
        }

        mode(FLOW + "SolidArrowMode");
        drag(canvas, 120, 115, 320, 215);
        mode(FLOW + "Dash1LineMode");
        drag(canvas, 320, 215, 112, 328);
        mode(FLOW + "RailwayMode");
        drag(canvas, 112, 328, 120, 115);
        List<String> kinds = onEdt(() -> {
            List<String> found = new ArrayList<>();
            for (Object each : chart.getPresentations()) {
                if (each instanceof ITransitionPresentation) {
                    found.add(LineStyleUtil.getLineType((ITransitionPresentation) each) + " "
                        + ArrowStyleUtil.getArrowType((ITransitionPresentation) each));
                }
            }
            return found;
        });
        assertEquals(List.of("line endarrow", "dash1 noarrow", "railway noarrow"), kinds);

        // A flow into the start is refused with the code's message.
        mode(FLOW + "SolidArrowMode");
        drag(canvas, 320, 215, 408, 408);
        assertTrue(alert().contains(ResourceManager.getUmlMessages().getString("invalid_transition.message")));
        assertEquals(3, onEdt(() -> chart.getPresentations().stream()
            .filter(ITransitionPresentation.class::isInstance).count()).intValue());
    }

    @Test(timeout = 60000)
    public void aFragmentDraggedUpKeepsTheMessageBetweenItsInteractionUsesWithinThem() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {100, 300}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        for (int x : new int[] {120, 320}) {
            mode("CreateInteractionUseMode");
            drag(canvas, x, 200, x + 70, 260);
        }
        mode("CreateMessageMode");
        drag(canvas, 185, 230, 330, 230);
        mode("CreateCombinedFragmentMode");
        drag(canvas, 60, 170, 480, 300);

        // The fragment, selected by its label, is dragged up past the tops of the interaction uses.
        mode("DefaultSelectionMode");
        click(canvas, 75, 182);
        drag(canvas, 75, 182, 75, 102);
        UDiagram diagram = diagram();
        ILabelPresentation fragment = (ILabelPresentation) modelsOf(diagram, UCombinedFragment.class)
            .get(0).getPresentations().get(0);
        assertTrue(onEdt(() -> fragment.getMinY()) < 170);
        IMessagePresentation message = (IMessagePresentation) modelsOf(diagram, UMessage.class).get(0)
            .getPresentations().get(0);
        double y = onEdt(() -> message.getAllPoints()[0].y);
        for (UInteractionUse use : modelsOf(diagram, UInteractionUse.class)) {
            assertTrue(y >= onEdt(() -> ((ILabelPresentation) use.getPresentations().get(0)).getMinY()));
        }
    }

    @Test(timeout = 60000)
    public void aFragmentThatOutgrowsTheFragmentsAroundItMovesTheMessageBelowThemDown() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.sequence_diagram");
        for (int x : new int[] {60, 200, 340, 480}) {
            mode("CreateClassifierRoleMode");
            click(canvas, x, 100);
        }
        mode("CreateMessageMode");
        dragAt(canvas, 395, 250, 535, 250);
        // Around all four lifelines, around the first two, and a short one at the bottom of that,
        // which is made taller than the drag and so outgrows both.
        for (int[] box : new int[][] {{40, 110, 600, 240}, {90, 125, 300, 230}, {100, 200, 290, 225}}) {
            mode("CreateCombinedFragmentMode");
            dragAt(canvas, box[0], box[1], box[2], box[3]);
        }
        UDiagram diagram = diagram();
        ILabelPresentation outer = (ILabelPresentation) modelsOf(diagram, UCombinedFragment.class)
            .get(0).getPresentations().get(0);
        IMessagePresentation message = (IMessagePresentation) modelsOf(diagram, UMessage.class).get(0)
            .getPresentations().get(0);
        assertTrue(onEdt(() -> message.getAllPoints()[0].y > outer.getMaxY()));
    }

    /** A drag between two points of the diagram, wherever the editor has scrolled it. */
    private static void dragAt(ViewCanvas canvas, double x1, double y1, double x2, double y2)
            throws Exception {
        Point from = onEdt(() -> new Point(editor().getViewport().toScreenX(x1),
            editor().getViewport().toScreenY(y1)));
        Point to = onEdt(() -> new Point(editor().getViewport().toScreenX(x2),
            editor().getViewport().toScreenY(y2)));
        drag(canvas, from.x, from.y, to.x, to.y);
    }
}
