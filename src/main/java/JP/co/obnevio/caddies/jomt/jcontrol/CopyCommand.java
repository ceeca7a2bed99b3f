/*
 * Copies the selected diagram presentations into the application's presentation container. execute
 * uses presentations set beforehand or, if there are none, the active editor's selection. It
 * widens that set with connected transitions when the diagram has a matching activity tag.
 * prepareCopy then fills the container, and a transferable is added as contents in image mode or
 * when the copy-all preference is on. finishCopy makes the actual copies and drops those that
 * depend on presentations left out of the copy.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.AtlieTags;
import unnamed.PresentationContainer;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CopyCommand extends CutCopyCommand {

    /**
     * True only when setParameter received "image" in any letter case; any other value, null
     * included, resets it to false.
     */
    public boolean imageMode = false;

    public void setParameter( String copyMode ) {
        if ( copyMode != null && copyMode.equalsIgnoreCase( "image" ) ) {
            this.imageMode = true;
        } else {
            this.imageMode = false;
        }
    }

    public void execute() {

        PresentationContainer clipboard = AppContext.presentationContainer;
        DiagramEditorView diagramEditor =
            AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram diagram = diagramEditor.getDiagram2();
        // Presentations set before execute take precedence over the editor's selection.
        if ( presentations == null ) {
            if ( null != diagramEditor ) {
                presentations = diagramEditor.getPresentations();
            }
        }
        if ( null == clipboard || null == presentations ||
             0 == presentations.length ) {
            return;
        }
        // Transitions are pulled in once for each tagged value whose tag name has an "activity."
        // key among the optional strings. Repeated calls add nothing twice, because
        // includeStateTransitions skips presentations already listed.
        List activities = IconLoader.findTaggedValues( diagram, "true" );
        for ( int i = 0; i < activities.size(); i++ ) {
            UTaggedValue activity = ( UTaggedValue ) activities.get( i );
            String key = "activity." + activity.getTag().getName();
            if ( IconLoader.getOptionalString( key ) != null ) {
                presentations = includeStateTransitions( presentations );
            }
        }
        clipboard.setMode( 0 );

        // A null result from prepareCopy stops the copy before any contents are set.
        if ( prepareCopy( clipboard, diagram ) == null ) {
            return;
        }
        try {
            // Without the copy-all preference and outside image mode, no transferable is set here.
            if ( AppContext.viewPreferences
                            .getBooleanWithDefault( "basic.transfer.copy_all" )
                || imageMode ) {
                clipboard.setContents( createTransferable() );
            }
        } catch ( OutOfMemoryError e ) {
            // Running out of memory leaves a failure message in the container and shows the user
            // an out-of-memory notice.
            e.printStackTrace();
            setClipboardText( clipboard, "copy_failure.message" );
            int option =
                MessageView.countInfo( "app", "out_of_memory.message" );
            ErrorReporter
                .debugPrint( "CopyCommand#execute() : exception = " + e +
                             option );
        } catch ( Exception e ) {
            // Any other failure only puts the failure message into the container.
            setClipboardText( clipboard, "copy_failure.message" );
        }
    }

    /**
     * The filters run on the copies, so a part counts as an orphan when its container is not among
     * the copies.
     */
    public IUPresentation[] finishCopy( IUPresentation[] pr ) {
        IUPresentation[] copies =
            PresentationUtils.copyDiagramPresentations( pr, true );
        return removeDependentPresentations( copies );
    }

    /**
     * Keeps every input presentation in order. It then appends, without duplicates, the
     * transitions attached to initial and final states and to simulative, activity-instance or
     * process-instance elements, together with those transitions' servers. Example: copying only
     * an initial state also copies its transitions and the presentations at their other ends.
     */
    public IUPresentation[]
        includeStateTransitions( IUPresentation[] presentations ) {
        List pList = new ArrayList();
        List tList = new ArrayList();
        for ( int i = 0; i < presentations.length; i++ ) {
            IUPresentation p = presentations[i];
            pList.add( p );
            if ( p instanceof IInitialStatePresentation ||
                 p instanceof IFinalStatePresentation ) {
                tList.addAll( getTransitions( p ) );
            } else if ( AtlieTags.isSimulative( p.getModel() ) ||
                        AtlieTags.isActivityInstance( p.getModel() ) ||
                        AtlieTags.isProcessInstance( p.getModel() ) ) {
                tList.addAll( getTransitions( p ) );
            }
        }
        Iterator it = tList.iterator();
        while ( it.hasNext() ) {
            Object t = it.next();
            if ( !pList.contains( t ) ) {
                pList.add( t );
            }
        }
        return ( IUPresentation[] )pList
            .toArray( new UPresentation[pList.size()] );
    }

    /**
     * Gathers each transition among p's clients plus all of that transition's servers; the list
     * can hold duplicates, which the caller skips.
     */
    private List getTransitions( IUPresentation p ) {
        List tList = new ArrayList();
        List clients = p.getClients();
        Iterator it = clients.iterator();
        while ( it.hasNext() ) {
            IUPresentation client = ( IUPresentation )it.next();
            if ( !( client instanceof ITransitionPresentation ) ) {
                continue;
            }
            tList.add( client );
            tList.addAll( client.getServers() );
        }
        return tList;

    }

    /**
     * Drops three kinds of copy: action ports or sockets whose transitions reach none of the state
     * kinds listed in hasBlockingServers, joint-table presentations, and parts whose container was
     * not copied. removeAll drops every occurrence, and the rest keep their order.
     */
    private IUPresentation[]
        removeDependentPresentations( IUPresentation[] dPresentations ) {
        List result = new ArrayList();
        List delItems = new ArrayList();
        for ( int i = 0; i < dPresentations.length; i++ ) {
            IUPresentation pp = dPresentations[i];
            result.add( pp );
            if ( pp instanceof IActionStatePresentation ) {
                if ( AtlieTags.isActionPort( pp.getModel() ) ||
                     AtlieTags.isSocket( pp.getModel() ) ) {
                    if ( hasBlockingServers( pp ) ) {
                        delItems.add( pp );
                    }
                }
            } else if ( AtlieTags.isJointTablePresentation( pp ) ) {
                delItems.add( pp );
            } else if ( isOrphanPart( pp, dPresentations ) ) {
                delItems.add( pp );
            }
        }
        result.removeAll( delItems );
        return ( IUPresentation[] )result
            .toArray( new UPresentation[result.size()] );
    }

    /**
     * Returns false as soon as any server of any client is simulative, a process or activity
     * instance, a final state or an initial-state presentation; otherwise true. A presentation
     * with no clients therefore returns true and is dropped.
     */
    private boolean hasBlockingServers( IUPresentation pp ) {
        List clients = pp.getClients();
        for ( Iterator iter = clients.iterator(); iter.hasNext(); ) {
            IUPresentation tran = ( IUPresentation )iter.next();
            List servers = tran.getServers();
            for ( Iterator iterator = servers.iterator(); iterator.hasNext(); ) {
                IUPresentation server = ( IUPresentation )iterator.next();
                if ( AtlieTags.isSimulative( server.getModel() ) ||
                     AtlieTags.isProcessInstance( server.getModel() ) ||
                     AtlieTags.isActivityInstance( server.getModel() ) ||
                     server.getModel() instanceof UFinalState ||
                     server instanceof IInitialStatePresentation ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only part presentations can be orphans, and the container must be one of the objects in the
     * array for the part to stay.
     */
    private boolean isOrphanPart( IUPresentation pp, IUPresentation[] ppa ) {
        List pas = Arrays.asList( ppa );
        if ( pp instanceof IPartPresentation ) {
            IPartPresentation part = ( IPartPresentation )pp;
            if ( !pas.contains( part.getContainer() ) ) {
                return true;
            }
        }
        return false;
    }
}
