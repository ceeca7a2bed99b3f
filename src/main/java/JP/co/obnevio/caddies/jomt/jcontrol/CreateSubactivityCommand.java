/*
 * Creates a subactivity state from caller-set fields: the presentation, the diagram, an optional
 * name and an optional containing state. It adds both the state and its shape to the current
 * project's document, and puts the state into the swimlane partitions found at the shape's
 * location. It then applies the default size when that is configured. The new model element is
 * left in subactivityState for the caller. With transactional set to false, the caller must
 * already have a transaction open and is responsible for committing or rolling it back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

public class CreateSubactivityCommand extends BaseCommand {

    public ISubactivityStatePresentation presentation;

    public UDiagram diagram;

    /**
     * Output only: holds the state created by the last successful execute.
     */
    public USubactivityState subactivityState;

    /**
     * When null, a name is generated from a resource label followed by the project's subactivity
     * counter, and that name is stored back here.
     */
    public String stateName = null;

    /**
     * When null, it is filled with the top state of the diagram's state machine, and the value
     * stays in the field for later calls.
     */
    public UCompositeState container = null;

    /**
     * When true (the default) this command opens and ends its own transaction.
     */
    public boolean transactional = true;

    public void execute() {

        Project prj = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = prj.doc;

        try {
            // Returns without reporting anything if a required input is missing or the project has
            // no document.
            if( presentation == null || doc == null || diagram == null ) {
                return;
            }

            try {
                if( this.transactional ) {
                    doc.startTransaction();
                }

                presentation.setBodyColorWithDefault();

                if( container == null ) {
                    // The diagram is treated first as a state chart diagram here and later as an
                    // activity diagram. It must be both kinds for this path to succeed.
                    container = ( UCompositeState ) (( UStateChartDiagram ) diagram ).getStateMachine().getTop();
                }

                SimpleSubactivityState sims = new SimpleSubactivityState( doc );
                subactivityState = sims.createSubactivityState( container, null );

                if( stateName == null ) {
                    // The counter is post-incremented, so it advances only when a name has to be
                    // generated; for example, a counter of 3 yields the label followed by 3 and
                    // leaves the counter at 4.
                    stateName = ResourceManager.getInstance().getString( "uml.sub.Activity.state.label" ) +
                        prj.subactivityStateNum++;
                }
                sims.setName( stateName );

                // The presentation is registered with the document before the diagram links it to
                // the new state.
                doc.addEntity( presentation );

                new SimpleDiagram( doc, diagram ).addPresentation( presentation, subactivityState );

                subactivityState.ensureWellFormed();

                ISwimlanePresentation swimlanepres = null;
                UPartition partition = null;

                // A vertical lane below its header and a horizontal lane at the same point are
                // looked up separately. The state can therefore join none, one or both partitions.
                swimlanepres = SwimlaneUtils.verticalLaneBelowHeader( (UActivityDiagram)diagram,
                                                             presentation.getLocation() );
                if( swimlanepres != null ) {

                    partition = swimlanepres.getPartition();

                    new SimplePartition( doc, partition ).addContent( subactivityState );
                }

                swimlanepres = SwimlaneUtils.horizontalLaneAtPoint( (UActivityDiagram)diagram,
                                                             presentation.getLocation() );
                if( swimlanepres != null ) {

                    partition = swimlanepres.getPartition();

                    new SimplePartition( doc, partition ).addContent( subactivityState );
                }

                DefaultSizeResolver sizeResolver = new DefaultSizeResolver( presentation );
                if( sizeResolver.isDefaultUse() ) {
                    // The presentation is marked as modified before its size and auto-resize
                    // settings change.
                    EntityStore.markActiveModified( presentation );
                    presentation.setAutoResize( false );
                    presentation.setWidth( sizeResolver.getDefaultWidth() );
                    presentation.setHeight( sizeResolver.getDefaultHeight() );
                }
                if( this.transactional ) {
                    doc.commitTransaction();
                }

            } catch( UMLSemanticsException use ) {

                MessageView.showError( "uml", use.getMessage() );
                if( this.transactional ) {
                    doc.rollbackTransaction();
                }

            } catch( BadTransactionException bte ) {

                MessageView.reportException( bte );

                if( this.transactional ) {
                    doc.rollbackTransaction();
                }

            } catch( IllegalModelTypeException ime ) {

                MessageView.reportException( ime );

                if( this.transactional ) {
                    doc.rollbackTransaction();
                }

            } catch( Exception e ) {

                MessageView.reportException( e );

                if( this.transactional ) {
                    doc.rollbackTransaction();
                }

            } finally {
            }
        } catch( Exception ex ) {
            MessageView.reportException( ex );
        }
    }
}
