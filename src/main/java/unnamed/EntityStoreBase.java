package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateVertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that place state vertices in state chart and activity diagrams: the composite
 * state under a point, the move of a vertex into another composite state, and the move of a
 * vertex between swimlane partitions.
 */
public class EntityStoreBase {

    /**
     * Returns the composite state whose presentation lies frontmost at the point, or the top
     * state of the diagram's state machine when no composite state is there.
     */
    public static UCompositeState findCompositeState(UStateChartDiagram diagram, Pnt2d point) {
        // A null filter means no presentation is left out.
        return findCompositeStateAt(diagram, null, point);
    }

    /**
     * Like findCompositeState, but the presentations in filter (those being moved or pasted)
     * never count as the container. filter may be null.
     */
    public static UCompositeState findCompositeStateAt(UStateChartDiagram diagram, List filter,
            Pnt2d point) {
        ICompositeStatePresentation container = findContainerPresentation(diagram, filter, point);
        if (container != null) {
            // The model of a composite state presentation must be a UCompositeState, or the cast
            // throws.
            return (UCompositeState) container.getModel();
        }
        // The diagram must have a state machine, and its top must be a composite state.
        return (UCompositeState) diagram.getStateMachine().getTop();
    }

    /**
     * Returns the submachine state frontmost at the point, or null when the frontmost composite
     * state there is not a submachine state or there is none.
     */
    public static USubmachineState findSubmachineStateAt(UStateChartDiagram diagram, List filter,
            Pnt2d point) {
        ICompositeStatePresentation container = findContainerPresentation(diagram, filter, point);
        // Only the frontmost composite state is checked, so a submachine state behind another
        // composite state is not returned.
        if (container != null && container.getModel() instanceof USubmachineState) {
            return (USubmachineState) container.getModel();
        }
        return null;
    }

    /**
     * A smaller depth lies nearer the front, and a nested state is always in front of the state
     * that holds it, so the frontmost hit is the innermost one.
     */
    private static ICompositeStatePresentation findContainerPresentation(
            UStateChartDiagram diagram, List filter, Pnt2d point) {
        ICompositeStatePresentation found = null;
        // Any real depth is smaller than this start value, so the first hit is always taken.
        int foundDepth = Integer.MAX_VALUE;
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (!(element instanceof ICompositeStatePresentation)) {
                continue;
            }
            // The filter is checked with contains, which uses equals.
            if (filter != null && filter.contains(element)) {
                continue;
            }
            ICompositeStatePresentation candidate = (ICompositeStatePresentation) element;
            // The comparison is strict, so when two hits share a depth the first one in
            // presentation order wins.
            if (candidate.getRect().contains(point.x, point.y)
                    && candidate.getDepth() < foundDepth) {
                found = candidate;
                foundDepth = candidate.getDepth();
            }
        }
        return found;
    }

    /**
     * Returns the model of each presentation once, in the order of the list. Presentations
     * without a model are left out.
     */
    public static List getModelElements(List presentations) {
        List models = new ArrayList();
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            UModelElement model = ((IUPresentation) iter.next()).getModel();
            // Duplicates are found with equals, and each check scans the whole list, so cost grows
            // with the square of the count.
            if (model != null && !models.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Makes the composite state the container of the vertex, unless it already is.
     */
    public static void changeContainer(EntityStore store, UCompositeState container,
            UStateVertex vertex) {
        // Compared by identity; a vertex already in the container is left as it is.
        if (vertex.getContainer() == container) {
            return;
        }
        // The change goes through a wrapper bound to the store, not onto the vertex directly.
        SimpleStateVertex simpleVertex = new SimpleStateVertex(store, vertex);
        simpleVertex.setContainer(container);
    }

    /**
     * Moves the vertex from its old vertical and horizontal partitions to the new ones. A null
     * new partition, or one equal to the old, leaves that direction unchanged. The presentations
     * and the offset of the move are not read: only the vertex changes partition.
     */
    public static void changePartitions(EntityStore store, List presentations,
            UPartition oldVertical, UPartition oldHorizontal,
            UPartition newVertical, UPartition newHorizontal,
            UStateVertex vertex, Vec2d offset) {
        // The two directions are independent: a skipped vertical move does not stop the horizontal
        // one.
        movePartition(store, oldVertical, newVertical, vertex);
        movePartition(store, oldHorizontal, newHorizontal, vertex);
    }

    private static void movePartition(EntityStore store, UPartition oldPartition,
            UPartition newPartition, UStateVertex vertex) {
        // Compared by identity.
        if (newPartition == null || newPartition == oldPartition) {
            return;
        }
        // With no old partition, the vertex is only added to the new one.
        if (oldPartition != null) {
            // The vertex is removed from the old partition before it is added to the new one.
            new SimplePartition(store, oldPartition).removeContent(vertex);
        }
        new SimplePartition(store, newPartition).addContent(vertex);
    }
}
