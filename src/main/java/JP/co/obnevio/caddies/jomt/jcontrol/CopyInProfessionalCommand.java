/*
 * Copies selected presentations as CopyCommand does, but puts richer content into the container.
 * execute removes parts and ports, and on mind maps also removes edges and boundaries whose topic
 * is not selected. It then prepares the container and chooses one transferable: images with
 * optional text when copy-all is on, RTF and plain text otherwise, and the base transferable in
 * image mode. Text comes from an RTF outline writer and vector images from EMFCopyHelper.
 * filterPresentations puts selected mind-map root topics first, in tree order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.emf.ErrorImageSelection;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.ErrorReporter;
import unnamed.ImageOnlyTransferable;
import unnamed.ImageTransferable;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationUtils;
import unnamed.RichTextTransferable;
import unnamed.RtfTopicOutlineWriter;

public class CopyInProfessionalCommand extends CopyCommand {

    /**
     * Builds EMF image streams from presentations, for the image transferable and for the failure
     * content.
     */
    private EMFCopyHelper emfHelper;

    /**
     * Renders presentations as RTF and plain-text outlines for the text flavours.
     */
    private RtfTopicOutlineWriter transferHelper;

    public CopyInProfessionalCommand() {
        emfHelper = new EMFCopyHelper();
        transferHelper = new RtfTopicOutlineWriter();

    }

    public void execute() {
        PresentationContainer clipboard =
            AppContext.presentationContainer;
        DiagramEditorView diagramEditor =
            AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram diagram = diagramEditor.getDiagram2();
        if ( presentations == null ) {
            if ( null != diagramEditor ) {
                presentations = diagramEditor.getPresentations();
            }
        }
        if ( null == clipboard || null == presentations ||
             0 == presentations.length ) {
            return;
        }

        // Parts and ports are never copied by this command, so they are removed before any other
        // step.
        presentations = removeParts( diagramEditor );

        // On a mind map, edges and boundaries whose topic is not selected are dropped; the
        // selection may end up empty, which the next check catches.
        if ( diagram instanceof UMindMapDiagram ) {
            if ( presentations.length > 0 ) {
                presentations = removeOrphanEdges();
            }
        }

        if ( presentations.length == 0 ) {
            return;
        }

        List activities = IconLoader.findTaggedValues( diagram, "true" );
        for ( int i = 0; i < activities.size(); i++ ) {
            UTaggedValue activity = ( UTaggedValue ) activities.get( i );
            String key = "activity." + activity.getTag().getName();
            if ( IconLoader.getOptionalString( key ) != null ) {
                presentations = includeStateTransitions( presentations );
            }
        }
        clipboard.setMode( 0 );

        if ( prepareCopy( clipboard, diagram ) == null ) {
            return;
        }
        try {
            Transferable transferable = null;
            // Copy-all outside image mode gives images plus text, no copy-all outside image mode
            // gives RTF and plain text, and image mode uses the base transferable.
            if ( AppContext.viewPreferences
                            .getBooleanWithDefault( "basic.transfer.copy_all" ) &&
                 !imageMode ) {
                transferable = createImageTransferable();
            } else if ( !imageMode ) {
                transferable = createTextTransferable();
            } else {
                transferable = super.createTransferable();
            }

            // Only a non-null transferable replaces the container's contents.
            if ( null != transferable ) {
                clipboard.setContents( transferable );
            }
        } catch ( OutOfMemoryError e ) {
            e.printStackTrace();
            setClipboardText( clipboard, "copy_failure.message" );
            int option =
                MessageView.countInfo( "app", "out_of_memory.message" );
            ErrorReporter.debugPrint( "CopyInProfessionalCommand#execute() : exception = " +
                                      e + option );
        } catch ( Exception e ) {
            // Unlike the base command, other failures print the stack trace and put no failure
            // message into the container.
            e.printStackTrace();
        }
    }

    /**
     * Returns the presentations field in its original order, minus every part and port.
     */
    private IUPresentation[] removeParts( DiagramEditorView diagramEditor ) {
        List rtnList = new ArrayList();
        for ( int i = 0; i < presentations.length; i++ ) {
            if ( !( presentations[i] instanceof IPartPresentation ) &&
                 !( presentations[i] instanceof IPortPresentation ) ) {
                rtnList.add( presentations[i] );
            }
        }
        return PresentationUtils.toPresentationArray( rtnList );

    }

    /**
     * Walks the original array while removing from a copy list. An edge stays if some topic in the
     * list reports it as its edge, and a boundary stays if its topic is in the list. Topics are
     * never removed here, so the order of removals does not change the result.
     */
    private IUPresentation[] removeOrphanEdges() {
        List list = new ArrayList( Arrays.asList( presentations ) );
        for ( int i = 0; i < presentations.length; i++ ) {
            IUPresentation presentation = presentations[i];
            if ( presentation instanceof IMMEdgePresentation &&
                 !isEdgeTopicIncluded( list,
                                       ( IMMEdgePresentation )presentation ) ) {
                list.remove( presentation );
            } else if ( presentation instanceof IMMBoundaryPresentation &&
                        !isBoundaryTopicIncluded( list,
                                                  ( IMMBoundaryPresentation )presentation ) ) {
                list.remove( presentation );
            }
        }
        return ( IUPresentation[] )list.toArray( new UPresentation[0] );
    }

    private boolean
        isBoundaryTopicIncluded( List list,
                                 IMMBoundaryPresentation boundaryPresentation ) {
        return list.contains( boundaryPresentation.getTopic() );
    }

    /**
     * Linear scan for a topic whose getEdge equals the given edge.
     */
    private boolean isEdgeTopicIncluded( List list,
                                         IMMEdgePresentation edgePresentation ) {
        Iterator iter = list.iterator();
        while ( iter.hasNext() ) {
            IUPresentation presentation = ( IUPresentation )iter.next();
            if ( presentation instanceof IMMTopicPresentation &&
                 edgePresentation
                     .equals( ( ( IMMTopicPresentation )presentation )
                         .getEdge() ) ) {
                return true;
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * The EMF stream is built unless os.name starts with "Mac OS X", in which case null is passed.
     * Text flavours are added only when at least one presentation is an MMTopicPresentation
     * instance; otherwise the transferable holds the images alone.
     */
    private Transferable createImageTransferable() {
        Image iconImage = createIconImage();
        InputStream emfStream = null;
        if ( !System.getProperty( "os.name" ).startsWith( "Mac OS X" ) ) {
            emfStream = emfHelper.createEMFStream( presentations );
        }
        boolean checkFlag = false;
        for ( int i = 0; i < presentations.length; i++ ) {
            if ( presentations[i] instanceof MMTopicPresentation ) {
                checkFlag = true;
                break;
            }
        }
        if ( checkFlag ) {
            String pt =
                transferHelper.toPlainText( presentations );
            String rt =
                transferHelper.toRtf( presentations );
            return new ImageTransferable( rt, iconImage, emfStream, pt );
        } else {
            return new ImageOnlyTransferable( iconImage, emfStream );
        }
    }

    /**
     * Used when copy-all is off outside image mode; carries the RTF and plain-text outlines of the
     * same presentations.
     */
    private Transferable createTextTransferable() {
        String rtf = transferHelper.toRtf( presentations );
        String pt = transferHelper.toPlainText( presentations );
        return new RichTextTransferable( rtf, pt );
    }

    /**
     * Replaces the base failure content: the container gets an image selection built from an EMF
     * stream of the current presentations, carrying the localized message for key.
     */
    public void setClipboardText( PresentationContainer clip, String key ) {
        String errorMsg = MessageView.getMessage( "app", key );
        InputStream emfStream =
            emfHelper.createEMFStream( presentations );
        ErrorImageSelection errorImg =
            new ErrorImageSelection( emfStream );
        errorImg.setErrorMsg( errorMsg );
        clip.setContents( errorImg );
    }

    /**
     * Leaves non-mind-map input unchanged. For a mind map, topics with no selected ancestor come
     * first in tree order, followed by every other presentation once, in original order. Example:
     * selecting B, A and A's child A1, where A precedes B under their parent, gives A, B, A1.
     */
    public IUPresentation[]
        filterPresentations( UDiagram diagram,
                             IUPresentation[] presentations ) {
        if ( !MindMapUtil.isMindMap( diagram ) ) {
            return presentations;
        }
        List roots = getRootTopics( presentations );
        List sorted = sortByTreeOrder( roots );
        for ( int i = 0; i < presentations.length; i++ ) {
            if ( !sorted.contains( presentations[i] ) ) {
                sorted.add( presentations[i] );
            }
        }
        return ( IUPresentation[] )sorted
            .toArray( new IUPresentation[0] );
    }

    /**
     * Exchange sort: for each pair with i before j, the two swap when isBefore says topics[i]
     * belongs after topics[j]. Pairs without a common parent are never swapped. The casts rely on
     * every root being an IMMTopicPresentation, which getRootTopics ensures.
     */
    private List sortByTreeOrder( List roots ) {
        IUPresentation[] topics =
            ( IUPresentation[] )roots
                .toArray( new IUPresentation[0] );
        for ( int i = 0; i < topics.length - 1; i++ ) {
            for ( int j = i + 1; j < topics.length; j++ ) {
                if ( isBefore( ( IMMTopicPresentation )topics[i],
                               ( IMMTopicPresentation )topics[j] ) ) {
                    IMMTopicPresentation temp =
                        ( IMMTopicPresentation )topics[i];
                    topics[i] = topics[j];
                    topics[j] = temp;
                }
            }
        }
        List result = new ArrayList();
        for ( int i = 0; i < topics.length; i++ ) {
            result.add( topics[i] );
        }
        return result;
    }

    /**
     * True when first lies in a later branch than second under their common parent. The backward
     * loop keeps overwriting, so the shared parent with the lowest index in first's parent list
     * wins. Example: under P with children [C0, C1], a first below C1 and a second below C0 give 1
     * > 0, so the result is true.
     */
    private boolean isBefore( IMMTopicPresentation first,
                              IMMTopicPresentation second ) {
        List firstParents = first.getAllParents();
        List secondParents = second.getAllParents();
        IMMTopicPresentation commonParent = null;
        for ( int i = firstParents.size() - 1; i > -1; i-- ) {
            IMMTopicPresentation parent =
                ( IMMTopicPresentation )firstParents.get( i );
            if ( secondParents.contains( parent ) ) {
                commonParent = parent;
            }
        }
        if ( commonParent == null ) {
            return false;
        }
        IMMTopicPresentation firstChild =
            childOnPathTo( commonParent, first );
        IMMTopicPresentation secondChild =
            childOnPathTo( commonParent, second );
        if ( commonParent.getChildren().indexOf( firstChild ) >
             commonParent.getChildren().indexOf( secondChild ) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Climbs from goal until the current topic's parent is ancestor and returns that child of
     * ancestor; ancestor must lie above goal.
     */
    private IMMTopicPresentation childOnPathTo( IMMTopicPresentation ancestor,
                                                IMMTopicPresentation goal ) {
        IMMTopicPresentation current = goal;
        while ( current.getParent() != ancestor ) {
            current = current.getParent();
        }
        return current;
    }

    /**
     * A topic is a root of the selection when none of its ancestors is selected; non-topic
     * presentations never count as roots.
     */
    private List getRootTopics( IUPresentation[] presentations ) {
        List selectedList = Arrays.asList( presentations );
        List rootList = new ArrayList();
        for ( Iterator iter = selectedList.iterator(); iter.hasNext(); ) {
            IUPresentation aPresentation =
                ( IUPresentation )iter.next();
            if ( aPresentation instanceof IMMTopicPresentation &&
                 !hasSelectedAncestor( ( IMMTopicPresentation )aPresentation,
                                       selectedList ) ) {
                rootList.add( aPresentation );
            }
        }
        return rootList;
    }

    /**
     * Checks each ancestor up to the tree root against the selection, but not the topic itself.
     */
    private boolean hasSelectedAncestor( IMMTopicPresentation presentation,
                                         List selectedList ) {
        IMMTopicPresentation parent = presentation;
        while ( !parent.isRoot() ) {
            parent = parent.getParent();
            if ( selectedList.contains( parent ) ) {
                return true;
            }
        }
        return false;
    }

}
