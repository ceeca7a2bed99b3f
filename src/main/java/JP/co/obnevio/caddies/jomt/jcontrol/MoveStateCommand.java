/*
 * Moves a selection of state-chart or activity-diagram presentations by an offset inside one
 * transaction on the current project's document, and reparents each moved state vertex into the
 * target composite state. The caller sets the presentations, the offset, and a target composite
 * state or a drop location before calling execute. execute does nothing when the list is empty or
 * when both the target and the location are null. It first drops vertices that sit inside other
 * selected vertices, then widens the set to every presentation of the selected model elements,
 * notes and related lines. On activity diagrams it checks the move against the swimlane headers
 * and may enlarge the offset so the content lands inside the lanes. After the move it changes
 * containers and partitions, then resizes the target's presentation and every swimlane.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.EntityStoreBase;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.SwimlaneElement;
import unnamed.SwimlaneUtils;

public class MoveStateCommand extends BaseCommand {
	
    /**
     * Presentations the user selected. The diagram of the first one is used as the diagram for the
     * whole move.
     */
    private List presentations;
    private Pnt2d location;
    /**
     * Offset applied to every moved presentation. alignToSwimlanes changes this Vec2d in place
     * with set, so the caller's object sees the enlarged offset.
     */
    private Vec2d offset;
    /**
     * New container for the moved vertices. It may be null when only a location was given, and is
     * then passed to changeContainer as it is.
     */
    private UCompositeState compositeState;
    private EntityStore transaction;

    /**
     * Partitions of the vertical and horizontal lanes found at the drop location. Each stays unset
     * when no lane of that direction is found there.
     */
    private UPartition firstPartition;
    private UPartition lastPartition;
    /**
     * True when hasMixedVertexLanes reports mixed lanes for the selection. The offset is then not
     * snapped to the lanes, and no partitions are changed.
     */
    private boolean allSwimlaneIndependent = false;
    /**
     * Everything that is actually moved: the widened and filtered set, plus any directly selected
     * rectangle or line presentations.
     */
    private List movedPresentations;

    public void setPresentations(List presentations) {
        this.presentations = presentations;
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void setOffset(Vec2d offset) {
        this.offset = offset;
    }

    public void setCompositeState(UCompositeState compositeState) {
        this.compositeState = compositeState;
    }

    public void execute() {
    	
        // Guard: an empty or null selection, or a move with neither a target state nor a location,
        // ends the command with no transaction started.
        if (!(presentations == null || presentations.isEmpty())) {
            if (!(compositeState == null && location == null)) {
            	
                // The cast expects the selection to live on a state-chart diagram; activity
                // diagrams are handled as that type too.
                UStateChartDiagram stateDgm = (UStateChartDiagram) 
                								((IUPresentation) presentations.get(0)).getDiagram();

                transaction = AppContext.recentHistory.getCurrentProject().doc;
                // The trimmed list keeps only the outermost selected vertices, so a vertex whose
                // ancestor vertex is also selected is not reparented on its own.
                List presentations2 = removeNestedVertices(presentations);
                List parents = EntityStoreBase.getModelElements(presentations2);

                // Every presentation of each selected model element is moved, not just the one
                // that was clicked, so all views of an element shift together.
                movedPresentations = new ArrayList();
                for (Iterator iter = parents.iterator(); iter.hasNext();) {
                    UModelElement parent = (UModelElement) iter.next();
                    movedPresentations.addAll(parent.getPresentations());
                }

                // Notes are taken from the trimmed selection itself and added to the moved set.
                for (Iterator iter = presentations2.iterator(); iter.hasNext();) {
                    IUPresentation presentation =  (IUPresentation) iter.next();
                    if (presentation instanceof INotePresentation) {
                        movedPresentations.add(presentation);
                    }
                }

                // The set passes through the relation helpers and is then trimmed of nested
                // vertices a second time, because widening to every presentation of an element can
                // bring nested vertices back in.
                movedPresentations = filterPresentations(movedPresentations);
                movedPresentations = PresentationUtils.removeDanglingRelationsOf(movedPresentations);
                movedPresentations = removeNestedVertices(movedPresentations);

                // Selected rectangles and lines are added back if the filtering above dropped
                // them. The contains check stops them from being added twice.
                for (int i = 0; i < presentations2.size(); i++) {
                    IUPresentation presentation = (IUPresentation) presentations2.get(i);
                    if ((presentation instanceof IRectPresentation || presentation instanceof ILinePresentation)
                        && !movedPresentations.contains(presentation)) {
                        movedPresentations.add(presentation);
                    }
                }
               
                // The full selection is checked here, not the trimmed list.
                allSwimlaneIndependent = computeSwimlaneIndependence(presentations);
                
                if (stateDgm instanceof UActivityDiagram) {
                    // The corner is built from the smallest x and the smallest y of the selected
                    // vertices. With no vertices it stays at Double.MAX_VALUE in both axes.
                    Pnt2d point = getMinCorner();
                    
                    // The move is cancelled, with nothing changed, only when lane-bound content is
                    // moved, the diagram has vertical lanes, and the shifted corner falls left of
                    // or above the lane headers.
                    if (!(requiresSwimlaneCheck(movedPresentations))
                        || SwimlaneUtils.firstVerticalPresentation((UActivityDiagram) stateDgm) == null
                        || !isOutsideSwimlaneBounds(point, (UActivityDiagram) stateDgm)) {
                        
                        // The lanes are looked up at the drop location, which is null when only a
                        // target state was set.
                        ISwimlanePresentation xLane = SwimlaneUtils.verticalLaneBelowHeader((UActivityDiagram) stateDgm,
                        																  location);
                        ISwimlanePresentation yLane = SwimlaneUtils.horizontalLaneAtPoint((UActivityDiagram) stateDgm,
                        																  location);
                        if (!(xLane == null && yLane == null)) {
                            // Snapping is skipped for a mixed-lane selection, so the user's offset
                            // is kept exactly.
                            if (!allSwimlaneIndependent) {
                                alignToSwimlanes(xLane, yLane, point);
                            }
                            if (xLane != null) {
                            	firstPartition = xLane.getPartition();
                            }
                            if (yLane != null) {
                            	lastPartition = yLane.getPartition();
                            }
                        }
                    }else{
                    	return;
                    }
                }
                
                try {
                	// From here on, all moves, reparenting and resizes belong to one transaction,
                	// committed together or rolled back on BadTransactionException.
                	transaction.startTransaction();
                    for (Iterator iter = movedPresentations.iterator(); iter.hasNext();) {
                        movePresentation((IJomtPresentation) iter.next(), offset);
                    }
                    for (Iterator iter = presentations2.iterator(); iter.hasNext();) {
                        Object presentation = iter.next();
                        // Only vertices change container; notes, lines and other rectangles are
                        // only moved.
                        if (presentation instanceof IStateVertexPresentation) {
                            UStateVertex vertex = (UStateVertex)
                            					  ((IStateVertexPresentation) presentation).getModel();
                            EntityStoreBase.changeContainer(transaction, compositeState, vertex);
                            
                            // Partitions are updated only on an activity diagram, only when the
                            // selection is not mixed-lane, and only when the vertex is not itself
                            // lane-independent. The two partitions are read after the vertex has
                            // been moved and reparented.
                            if (!((presentation instanceof SwimlaneElement
                                  && ((SwimlaneElement) presentation).isSwimlaneIndependent())
                                  || (!(stateDgm instanceof UActivityDiagram) || allSwimlaneIndependent))) {
                                UPartition partition = SwimlaneUtils.verticalPartitionContaining((UActivityDiagram) stateDgm, vertex);
                                UPartition partition2 = SwimlaneUtils.horizontalPartitionContaining((UActivityDiagram) stateDgm, vertex);
                                EntityStoreBase.changePartitions(transaction, presentations, partition, partition2, firstPartition,
                                    lastPartition, vertex, offset);
                            }
                        }
                    }
                    // When a target state is set and it has a container, its first presentation
                    // is resized to fit the moved children.
                    if (compositeState != null && compositeState.getContainer() != null) {
                        ICompositeStatePresentation presentation = (ICompositeStatePresentation) 
                        										   compositeState.getPresentations().get(0);
                       
                        // The presentation is marked as modified before resize changes its bounds.
                        EntityStore.markActiveModified(presentation);
                        presentation.resize();
                    }
                    // Every swimlane on the diagram is resized after the move, whether or not it
                    // held moved content.
                    List diagramPresentations = stateDgm.getPresentations();
                    for (int i = 0; i < diagramPresentations.size(); i++) {
                        if (diagramPresentations.get(i) instanceof ISwimlanePresentation) {
                            ((ISwimlanePresentation) diagramPresentations.get(i)).resize();
                        }
                    }
                    transaction.commitTransaction();					
                } catch (BadTransactionException e) {
                    // The error is shown first; the rollback then undoes every move and container
                    // change made so far.
                    MessageView.reportException(e);
                    transaction.rollbackTransaction();
                } catch (OutOfMemoryError e) {
                    // Out-of-memory is only counted as a message and written to the debug log.
                    int errcode = MessageView.countInfo("app", "out_of_memory.message");
                    ErrorReporter.debugPrint("MoveStateCommand#execute() : exception = "
                        + e + errcode);
                }
            }
        }
    }

    /**
     * Returns true at the first state vertex, or at the first swimlane element that is not
     * lane-independent. An independent swimlane element is skipped even if it is also a vertex,
     * and an empty list gives false.
     */
    private boolean requiresSwimlaneCheck(List list) {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            IUPresentation presentation = (IUPresentation) iter.next();
            if (presentation instanceof SwimlaneElement) {
                if (!((SwimlaneElement) presentation).isSwimlaneIndependent()) {
                    return true;
                }
            } else if (presentation instanceof IStateVertexPresentation) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to PresentationUtils.connectedRelationsOf; execute calls it on the widened set
     * before dangling relations are removed.
     */
    public List filterPresentations(List list) {
        return PresentationUtils.connectedRelationsOf(list);
    }

    /**
     * Reads the diagram from the first entry of the presentations field, not from the list
     * argument. Any diagram that is not an activity diagram counts as not mixed.
     */
    private boolean computeSwimlaneIndependence(List list) {
    	
        UStateChartDiagram dgm = (UStateChartDiagram)
        					   ((IUPresentation) presentations.get(0)).getDiagram();
        if (!(dgm instanceof UActivityDiagram)) {
            return false;
        }
        return SwimlaneUtils.hasMixedVertexLanes(list, (UActivityDiagram) dgm);
    }

    /**
     * Pushes the offset right or down just enough to put the corner on the lane's left or top
     * edge. For example, corner x 30, offset x -50 and lane x 10 give 30 - 50 = -20, below 10, so
     * dx = -50 + (10 - (-20)) = -20 and the corner lands on 10. The y step keeps any dx already
     * adjusted.
     */
    private void alignToSwimlanes(ISwimlanePresentation xLane, ISwimlanePresentation yLane, Pnt2d point) {
    	
        double x = point.x;
        double y = point.y;
        double dx = offset.x;
        double dy = offset.y;
        
        if (xLane != null && x + offset.x < xLane.getLocation().x) {
            dx = offset.x + (xLane.getLocation().x - (x + offset.x));
            offset.set(dx, dy);
        }
        if (yLane != null && y + offset.y < yLane.getLocation().y) {
            dy = offset.y + (yLane.getLocation().y - (y + offset.y));
            offset.set(dx, dy);
        }
    }

    /**
     * Tests whether the shifted corner falls left of the vertical header edge or above the
     * horizontal one. If exactly one edge is negative, it is raised to 0. For example, minX -1 and
     * minY 40 give minX 0, so a corner at (20, 50) with offset (-30, 0) reaches x = -10 and counts
     * as outside.
     */
    private boolean isOutsideSwimlaneBounds(Pnt2d point, UActivityDiagram diagram) {
    	
        double dx = offset.x;
        double dy = offset.y;
        
        double minX = SwimlaneUtils.verticalHeaderRight(diagram);
        double minY = SwimlaneUtils.horizontalHeaderBottom(diagram);
        
        if (minX < 0 && minY >= 0) {
            minX = 0;
        }
        if (minX >= 0 && minY < 0) {
            minY = 0;
        }
        if (point.x + dx < minX || point.y + dy < minY) {
            return true;
        }
        return false;
    }

    /**
     * x and y are minimised separately, so the result need not be any one vertex's location.
     */
    private Pnt2d getMinCorner() {
    	
        List vertices = getStateVertexPresentations();
        double x = Double.MAX_VALUE;
        double y = Double.MAX_VALUE;
        
        for (int i = 0; i < vertices.size(); i++) {
            IJomtPresentation presentation = (IJomtPresentation) vertices.get(i);
            if (!(presentation instanceof IBinaryRelationPresentation)) {
            	
                Pnt2d location = presentation.getLocation();
                if (location.x < x) {
                    x = location.x;
                }
                if (location.y < y) {
                    y = location.y;
                }
            }
        }
        return new Pnt2d(x, y);
    }

    /**
     * Keeps the selection's state-vertex presentations in their original order.
     */
    private List getStateVertexPresentations() {
    	
        List vertices = new ArrayList();
        Object[] presentations2 = presentations.toArray();
        
        for (int i = 0; i < presentations2.length; i++) {
            IJomtPresentation presentation = (IJomtPresentation) presentations2[i];
            if (presentation instanceof IStateVertexPresentation) {
                vertices.add(presentation);
            }
        }
        return vertices;
    }

    /**
     * Works on a copy, so removals do not disturb the loop over the original list. Each vertex's
     * ancestors are checked through their first presentation. The walk stops at the ancestor that
     * has no container, so the outermost container is never compared. For example, with R holding
     * A, A holding B and B holding C, for C the check covers B and A but not R.
     */
    private List removeNestedVertices(List list) {
    	
        List filtered = new ArrayList(list);
        
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object entry = iter.next();
            
            if (entry instanceof IStateVertexPresentation) {
                IStateVertexPresentation vertexPresentation = (IStateVertexPresentation) entry;
                UStateVertex vertex = (UStateVertex) vertexPresentation.getModel();
                
                for (UStateVertex parent = vertex.getContainer(); parent
                    .getContainer() != null; parent = parent.getContainer()) {
                    if (list.contains((IStateVertexPresentation) parent
                        .getPresentations().get(0))) {
                        filtered.remove(vertexPresentation);
                        break;
                    }
                }
            }
        }
        return filtered;
    }


    /**
     * The offset is passed as is, so every presentation in the set moves by the same vector.
     */
    private void movePresentation(IJomtPresentation presentation, Vec2d offset) {
        presentation.move(offset);
    }
}
