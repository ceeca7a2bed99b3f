/*
 * Lets activity diagrams or action states dropped onto an activity diagram become subactivity
 * states, reusing the submachine-state creation flow of its parent class. canExecute vets the
 * target diagram and the dropped elements. filterElement builds the model state, names it and
 * records the swimlane partitions found at the drop location. placePresentation runs later and
 * uses those recorded partitions to pull the new shape inside the leftmost vertical lane or the
 * topmost horizontal lane. removeCreatedElement is a hook that does nothing here.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState;

import java.util.Collection;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.ModelDocument;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

public class CreateSubactivityStateCommand extends CreateSubmachineStateCommand {

    /**
     * Set by filterElement and read by placePresentation, so filterElement must run first for
     * swimlane alignment to happen.
     */
    private UPartition swimlanePartition = null;
    private UPartition secondSwimlanePartition = null;

    /**
     * Refuses flowchart diagrams as targets, and non-activity diagrams. Within an activity diagram
     * it rejects the drop when any dropped element is the target diagram itself, which also shows
     * an error, or is a flowchart diagram.
     */
    public boolean canExecute() {
        if( isNestedDiagram( diagram ) ) {
            return false;
        }

        if( diagram instanceof UActivityDiagram ) {
            for( UModelElement me : (Collection<UModelElement>) elements ) {
                if( me == diagram ) {
                    MessageView.showError( "uml", "subactivity_state_forbid_to_self.message" );
                    return false;
                }
                if( me instanceof UDiagram ) {
                    if(isNestedDiagram((UDiagram)me)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for anything other than an activity diagram or action state, so such elements
     * produce no state. A dropped activity diagram supplies its activity graph to the new state,
     * while an action state supplies none.
     */
    public UModelElement filterElement(final UModelElement me) {

        if( (!(me instanceof UActivityDiagram)) && (!(me instanceof UActionState)) ) {
            return null;
        }

        if( container == null ) {
            container = ( UCompositeState ) (( UStateChartDiagram ) diagram ).getStateMachine().getTop();
        }

        Project prj = AppContext.recentHistory.getCurrentProject();
        ModelDocument doc = prj.doc;

        SimpleSubactivityState sims = new SimpleSubactivityState( doc );
        UActivityGraph graph = null;
        if(me instanceof UActivityDiagram) {
            graph = ( ( UActivityDiagram ) me ).getActivityGraph();
        }
        USubactivityState subactivityState = sims.createSubactivityState( container, graph );

        // The label is overwritten by the dropped element's name whenever they differ. A preset
        // label therefore survives only if it already equals that name.
        if( label == null || (!label.equals(me.getNameString())) ) {
            label = me.getNameString();
        }
        // An element with an empty name falls back to the resource label plus the project counter,
        // which is then incremented.
        if( label.equals("")) {
            label = ResourceManager.getInstance().getString( "uml.sub.Activity.state.label" ) +
                prj.subactivityStateNum++;
        }
        sims.setName( label );

        subactivityState.ensureWellFormed();

        // Partitions are kept in fields so placePresentation can align the shape with those
        // swimlanes afterwards.
        ISwimlanePresentation swimlanepres =
            SwimlaneUtils.verticalLaneBelowHeader( ( UActivityDiagram )diagram,location );
        if( swimlanepres != null ) {
            swimlanePartition = swimlanepres.getPartition();
            new SimplePartition( doc, swimlanePartition ).addContent( subactivityState );
        }

        ISwimlanePresentation swimlanepres2 =
            SwimlaneUtils.horizontalLaneAtPoint( ( UActivityDiagram )diagram,location );
        if( swimlanepres2 != null ) {
            secondSwimlanePartition = swimlanepres2.getPartition();
            new SimplePartition( doc, secondSwimlanePartition ).addContent( subactivityState );
        }

        // Runs only after the state and its partition memberships exist, so an override that
        // removes the source element does so once the replacement is complete.
        removeCreatedElement(me);
        return subactivityState;
    }

    public void removeCreatedElement(final UModelElement me) {
    }

    public IJomtPresentation createPresentation(final UDiagram dgm, final UModelElement me) {
        IJomtPresentation pres = null;
        if( me instanceof USubactivityState ) {
            pres = createSubactivityStatePresentation();
        }
        if( pres == null ) {
            return null;
        }
        // The depth is set to one less than the number of presentations currently on the diagram.
        pres.setDepth( PresentationUtils.countPresentations( dgm ) - 1 );
        return pres;
    }

    public ISubactivityStatePresentation createSubactivityStatePresentation() {
        return new SubactivityStatePresentation();
    }

    public void placePresentation(IJomtPresentation pres) {
        super.placePresentation(pres);

        if( !(pres instanceof ISubactivityStatePresentation) ) {
            return;
        }
        ISubactivityStatePresentation subPresentation =
            ( ISubactivityStatePresentation )pres;
        // Adjusts only when the leftmost vertical lane is the first presentation of the recorded
        // partition. A shape left of that lane is moved right until its left edge matches; for
        // example, a lane at x 100 and a shape at 80 gives a move of 20.
        if( swimlanePartition != null ) {
            ISwimlanePresentation sp =
                (ISwimlanePresentation)SwimlaneUtils.verticalLanesSortedByX((UActivityDiagram)diagram).get(0);
            if( sp == swimlanePartition.getPresentations().get(0) &&
                    subPresentation.getMinX() < sp.getMinX() ) {
                subPresentation.move( new Vec2d( sp.getMinX() - subPresentation.getMinX(), 0.0 ) );
            }
            if( sp == swimlanePartition.getPresentations().get(0) &&
                    subPresentation.getMinY() < sp.getMinY() ) {
              double vx = 15.0;
              double vy = 35.0;
              // A shape above the lane's top is moved down so that its top ends 35 below the
              // lane's top.
              subPresentation.move( new Vec2d( 0.0, sp.getMinY() - subPresentation.getMinY() +
                                               vy) );
            }
        }
        // Here the topmost horizontal lane is compared with the second partition. A shape sticking
        // out left or above is moved by the negative of its own location, which puts that
        // coordinate of its location at 0.
        if( secondSwimlanePartition != null ) {
            ISwimlanePresentation sp =
                (ISwimlanePresentation)SwimlaneUtils.horizontalLanesSortedByY((UActivityDiagram)diagram).get(0);
            if( sp == secondSwimlanePartition.getPresentations().get(0) &&
                    subPresentation.getMinX() < sp.getMinX() ) {
                subPresentation.move( new Vec2d( 0.0 -
                                                 subPresentation.getLocation().getX(), 0.0 ) );
            }
            if( sp == secondSwimlanePartition.getPresentations().get(0) &&
                    subPresentation.getMinY() < sp.getMinY() ) {
              subPresentation.move( new Vec2d( 0.0, 0.0 -
                                               subPresentation.getLocation().getY() ) );
            }
        }

        // Called after any moves so the containing shape can adapt to the new position.
        subPresentation.resizeContainer();
    }

    private boolean isNestedDiagram(UDiagram dgm) {
        return ActivityDiagramUtil.isFlowChart( dgm );
    }
}
