/*
 * Resets the selected mind-map topics, edges, links and boundaries to default styling by clearing
 * their style maps in one transaction. Topics are also resized and switched back to auto-resize.
 * If at least one element was reset, the mind-map diagram is re-laid out before commit. A bad
 * transaction is reported and rolled back; any other exception is only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class SetMMDefaultStyleCommand extends BaseCommand {

	public void execute() {
        try {
        	EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        	DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            Object[] selected = editor.getSelectedObjects();
            // An empty selection returns before any transaction is opened.
            if (selected == null || selected.length == 0) {
                return;
            }
            try {
                doc.startTransaction();
                int count = 0;
                for (int i = 0; i < selected.length; i++) {
                    // Every selected entry is treated as a PresentationRef.
                    IUPresentation p = ((PresentationRef)selected[i]).getPresentation();
                    if (p instanceof IMMTopicPresentation) {
                        IMMTopicPresentation topic = (IMMTopicPresentation)p;
                        // The style map is cleared first, so the following resize works from the
                        // default style; auto-resize is then re-enabled.
                        topic.clearStyleMap();
                        topic.resize();
                        topic.setAutoResize(true);
        				count++;
                    } else if (p instanceof IMMEdgePresentation) {
                        IMMEdgePresentation edge = (IMMEdgePresentation)p;
                        edge.clearStyleMap();
        				count++;
                    } else if (p instanceof IMMLinkPresentation) {
                        IMMLinkPresentation link = (IMMLinkPresentation)p;
                        link.clearStyleMap();
        				count++;
                    } else if (p instanceof IMMBoundaryPresentation) {
                        IMMBoundaryPresentation boundary = (IMMBoundaryPresentation)p;
                        boundary.clearStyleMap();
        				count++;
                    }
                }
        		// The counter skips layout when nothing matched, e.g. a selection holding only
        		// non-mind-map elements commits with no layout.
        		if (count > 0) {
        			// The editor's diagram is cast to UMindMapDiagram for layout.
        			UDiagram d = editor.getDiagram2();
        			((UMindMapDiagram)d).startLayout();
        		}
                doc.commitTransaction();
            } catch (BadTransactionException e) {
            	MessageView.reportException(e);
	            doc.rollbackTransaction();
            } finally {
            }
        } catch (Exception e) {
        	MessageView.reportException(e);
        }
	}
}
