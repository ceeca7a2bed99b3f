package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState;

import java.util.Collection;

import unnamed.AppContext;
import unnamed.DefaultSizeResolver;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;

/**
 * Turns state chart diagrams dropped onto another state chart diagram into submachine states.
 * canExecute vets the target and the dropped elements, filterElement builds and names the model
 * state, and createPresentation builds a sized shape for it. Activity diagrams are excluded on
 * both sides. The container field is shared with subclasses and defaults to the target's top
 * state.
 */
public class CreateSubmachineStateCommand
    extends CreateModelPresentationCommand {

    public UCompositeState container = null;

    /**
     * Accepts only state chart diagrams that are not activity diagrams, and refuses with an error
     * message when any dropped element is the target diagram itself.
     */
    public boolean canExecute() {
        if( diagram instanceof UStateChartDiagram &&
            !( diagram instanceof UActivityDiagram ) ) {
            for( UModelElement me : (Collection<UModelElement>) elements ) {
                if( me == diagram ) {
                    MessageView.showError( "uml", "submachinestate_forbid_to_self.message" );
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public UModelElement filterElement(final UModelElement me) {

        // Null tells the caller that the element yields no model element. This happens for
        // anything that is not a state chart diagram, or is an activity diagram.
        if( !(me instanceof UStateChartDiagram) ||
            me instanceof UActivityDiagram ) {
            return null;
        }

        if( container == null ) {
            container = ( UCompositeState ) (( UStateChartDiagram ) diagram ).getStateMachine().getTop();
        }

        Project prj = AppContext.recentHistory.getCurrentProject();
        ModelDocument doc = prj.doc;

        SimpleSubmachineState sims = new SimpleSubmachineState( doc );
        // The new state refers to the state machine of the dropped diagram and sits inside the
        // container, which by default is the target diagram's top state.
        USubmachineState submachineState = sims.createSubmachineState(
            container, (( UStateChartDiagram ) me ).getStateMachine() );

        // Every new state gets a generated name here, and the project's submachine counter
        // advances once per created state.
        sims.setName( ResourceManager.getInstance().getString( "uml.submachine_state.label" ) +
                     prj.submachineStateNum++ );

        submachineState.ensureWellFormed();

        return submachineState;
    }

    public IJomtPresentation createPresentation(final UDiagram dgm, final UModelElement me) {
        IJomtPresentation pres = null;

        if( me instanceof USubmachineState ) {
            pres = createSubmachineStatePresentation();
            DefaultSizeResolver sizeResolver = new DefaultSizeResolver( pres );
            ISubmachineStatePresentation subPres =
                (ISubmachineStatePresentation)pres;
            // With a default size configured, that size is used. Otherwise the shape is
            // auto-resized once to fit its content, and auto-resize is then switched off so that
            // size stays fixed.
            if( sizeResolver.isDefaultUse() ) {
                subPres.setAutoResize( false );
                subPres.setWidth( sizeResolver.getDefaultWidth() );
                subPres.setHeight( sizeResolver.getDefaultHeight() );
            } else {
                subPres.setAutoResize( true );
                subPres.resize();
                subPres.setAutoResize( false );
            }
        }

        if( pres == null ) {
            return null;
        }

        // The depth is one less than the number of presentations already on the diagram.
        pres.setDepth( PresentationUtils.countPresentations( dgm ) - 1 );
        return pres;
    }

    private ISubmachineStatePresentation createSubmachineStatePresentation() {
        return new SubmachineStatePresentation();
    }
}
