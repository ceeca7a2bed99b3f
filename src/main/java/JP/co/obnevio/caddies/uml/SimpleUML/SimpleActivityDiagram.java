/*
 * Wraps an activity diagram. Creation builds the diagram and an activity graph for the given
 * element with an empty top composite state, and links graph and diagram both ways. The layout
 * helpers pull swimlane contents that lie left of their lane back to the lane's x. Static helpers
 * shift presentations that float free of swimlanes once they lie past a coordinate limit.
 * Validation checks that sibling swimlanes' previous and next links match their list order, then
 * runs the inherited checks.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;
import unnamed.SwimlaneUtils;

public class SimpleActivityDiagram extends SimpleStateChartDiagram {

    /**
     * Typed view of the current element; setElement updates it only for activity diagrams or null.
     */
    private UActivityDiagram activityDgm = null;

    public SimpleActivityDiagram() {
    }

    public SimpleActivityDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleActivityDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore, diagram);
        setElement(diagram);
    }

    public void setElement(UElement uml) {
        if (uml instanceof UActivityDiagram || uml == null)
            activityDgm = (UActivityDiagram) uml;
        super.setElement(uml);
    }

    /**
     * Returns null when the diagram has no namespace ownership.
     */
    public UNamespace getParentNamespace() {
        UNamespace parent = null;
        UElementOwnership own = activityDgm.getNamespaceOwnership();
        if (own != null)
            parent = own.getNamespace();
        return parent;
    }

    public UDiagram createDiagram(UModelElement element, boolean isNew) {
        UActivityDiagram diagram = new UActivityDiagramImp();
        entityStore.addEntity(diagram);
        setElement(diagram);
        // Only a new diagram gets a frame.
        if (isNew) {
            addNewFrame();
        }
        SimpleActivityGraph simpleActGraph = new SimpleActivityGraph(entityStore);
        // The graph belongs to element, not to the diagram. Its top is a composite state created
        // without a container.
        UActivityGraph actGraph = simpleActGraph.createActivityGraph(element);
        actGraph.setDiagram(diagram);
        UCompositeState composite = new SimpleCompositeState(entityStore).createCompositeState(null);
        simpleActGraph.setTop(composite);
        diagram.setActivityGraph(actGraph);
        return diagram;
    }

    public void adjustStatePosition() {
        // Each lane content's first presentation is taken, so every content needs at least one
        // presentation that is an IJomtPresentation. One lying left of the lane is moved to the
        // lane's x, keeping its y; for example, with the lane at x=100, a state at x=80 moves to
        // x=100. lane.resize() runs after the lane's contents are placed.
        @SuppressWarnings("unchecked") List<ISwimlanePresentation> lanes = SwimlaneUtils.allLanePresentations(activityDgm);
        for (ISwimlanePresentation lane : lanes) {
        	for (UModelElement element : (List<UModelElement>) lane.getPartition().getContents()) {
        		@SuppressWarnings("unchecked") IJomtPresentation p = (IJomtPresentation) element.getPresentations().get(0);
        		if (p.getLocation().x < lane.getLocation().x) {
        			p.setLocation(new Pnt2d(lane.getLocation().x, p.getLocation().y));
        		}
        	}
            lane.resize();
        }
    }
    
    /**
     * Gathers the models of presentations that are state vertices; a model shown by several
     * presentations appears once per presentation.
     */
    private List getAllStateVertexs(){
    	List list= new ArrayList();
        for (Iterator it = activityDgm.getPresentations().iterator(); it.hasNext();) {
            IUPresentation obj = (IUPresentation) it.next();
            if (obj.getModel() instanceof UStateVertex) {
            	list.add(obj.getModel());
            }
        }
        return list;
    }

    public void validate() {
        validateSwimlane();
        super.validate();
    }

    /**
     * Lanes are grouped by container. Walking each group left to right, a lane's previous link
     * must equal the lane before it; walking right to left, its next link must equal the lane
     * after it. For example, with A, B, C: B.previous is A, C.previous is B, B.next is C and
     * A.next is B. The outer ends are not checked.
     */
    private void validateSwimlane() {
        Map lanes = SwimlaneUtils.childLanesMap(activityDgm);
        for (Iterator i = lanes.keySet().iterator(); i.hasNext();) {
            SwimlanePresentation container = (SwimlanePresentation) i.next();
            List list = (List) lanes.get(container);
            SwimlanePresentation previous = null;
            for (int j = 0; j < list.size(); ++j) {
                SwimlanePresentation lane = (SwimlanePresentation) list.get(j);
                if (previous != null)
                    if (!previous.equals(lane.getPreviousLane()))
                        lane.inverseErrorMsg(lane, "previouslane(leftlane)");
                previous = lane;
            }
            SwimlanePresentation next = null;
            for (int j = list.size() - 1; j > -1; --j) {
                SwimlanePresentation lane = (SwimlanePresentation) list.get(j);
                if (next != null)
                    if (!next.equals(lane.getNextLane()))
                        lane.inverseErrorMsg(lane, "nextlane(rightlane)");
                next = lane;
            }
        }
    }
    
    /**
     * Whether the presentation floats independently of the swimlanes.
     */
    private static boolean isFloatingPs(IUPresentation aliveGroup) {
        // Forks and joins are tested first and decide by their own flag, so a fork that is also a
        // line still follows that flag. A label does not float even if it also implements a later
        // type such as rectangle.
        if (aliveGroup instanceof IForkPresentation) {
            return ((IForkPresentation) aliveGroup).isSwimlaneIndependent();
        } else if (aliveGroup instanceof IJoinPresentation) {
            return ((IJoinPresentation) aliveGroup).isSwimlaneIndependent();
        }

        if (aliveGroup instanceof ILinePresentation) {
            return true;
        } else if (aliveGroup instanceof ITextPresentation) {
            return true;
        } else if (aliveGroup instanceof IImagePresentation) {
            return true;
        } else if (aliveGroup instanceof INotePresentation) {
            return true;
        } else if (aliveGroup instanceof ILabelPresentation) {
            return false;
        } else if (aliveGroup instanceof IRectPresentation) {
            return true;
        }
        
        return false;
    }

    /**
     * Every presentation must be an IJomtPresentation. Floating ones with x at or beyond LIMIT_X
     * shift by moveX, keeping y; for example, with LIMIT_X 200 and moveX 50, x=200 becomes 250 and
     * x=199 stays.
     */
    public static void moveFloatingPsToDirectionX(UActivityDiagram activityDgm,
            final double LIMIT_X, double moveX) {
        List alives = activityDgm.getPresentations();
        for (int i = 0; i < alives.size(); ++i) {
            IJomtPresentation aliveGroup = (IJomtPresentation) alives.get(i);
            if (isFloatingPs(aliveGroup)) {
                Pnt2d viewPoint = aliveGroup.getLocation();
                if (LIMIT_X <= aliveGroup.getLocation().x) {
                    aliveGroup.setLocation(new Pnt2d(viewPoint.x + moveX, viewPoint.y));
                }
            }
        }
    }

    /**
     * Same rule on the y axis: floating presentations with y at or beyond LIMIT_Y shift by moveY,
     * keeping x.
     */
    public static void moveFloatingPsToDirectionY(UActivityDiagram activityDgm,
            final double LIMIT_Y, double moveY) {
        List alives = activityDgm.getPresentations();
        for (int i = 0; i < alives.size(); ++i) {
            IJomtPresentation aliveGroup = (IJomtPresentation) alives.get(i);
            if (isFloatingPs(aliveGroup)) {
                Pnt2d viewPoint = aliveGroup.getLocation();
                if (LIMIT_Y <= aliveGroup.getLocation().y) {
                    aliveGroup.setLocation(new Pnt2d(viewPoint.x, viewPoint.y + moveY));
                }
            }
        }
    }
}
