/*
 * Shows or hides the boundary outline around mind-map topics inside one store transaction. execute
 * uses the caller-supplied presentations, or the active editor's when none were given. It keeps
 * the non-root topics through filterTopics and isApplicable, then asks shouldShowBoundary for
 * each. A topic that should show a boundary but has none gets a new boundary, linked both ways,
 * added to the store and the diagram and made visible. A topic that should hide one removes it. A
 * mind-map diagram is then re-laid out before commit, and a failure is reported and rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;

public class SetMMBoundaryVisibleCommand extends SetVisibleCommand {
	public void execute() {
		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
		try {
			SimpleUmlUtil.setEntityStore(doc);
			UDiagram d = null;
			DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
			if (editor != null) {
				d = editor.getDiagram2();
				// Presentations set by the caller take precedence; the editor's only fill in when
				// the field is still null.
				if (presentations == null) {
					presentations = editor.getPresentations();
				}
			}
			IMMTopicPresentation[] list = filterTopics(presentations);
			// With nothing applicable the command returns before a transaction is started.
			if (list == null || list.length == 0) {
				return;
			}
			try {
				doc.startTransaction();
				for (int i = 0; i < list.length; i++) {
					IMMTopicPresentation topic = list[i];
					boolean isVisible = shouldShowBoundary(topic);
					IMMBoundaryPresentation boundary = topic.getBoundary();
					// Only the two mismatched cases act; a visible topic that already has a
					// boundary, or a hidden one without, is left untouched.
					if (isVisible && boundary == null) {
						IMMBoundaryPresentation daoBoundary = new MMBoundaryPresentation();
						// The boundary sits three levels deeper than its topic, e.g. a topic at
						// depth 2 gets a boundary at depth 5.
						daoBoundary.setDepth(topic.getDepth() + 3);
						daoBoundary.setTopic(topic);
						topic.setBoundary(daoBoundary);
						doc.addEntity(daoBoundary);
						((SimpleDiagram)SimpleUmlUtil.getSimpleUml(d)).addPresentation(daoBoundary, null);
						// setVisibility goes back through the boundary's topic to
						// MMTopicUtil.setBoundaryVisible.
						setVisibility(daoBoundary, isVisible);
					} else if (! isVisible && boundary != null) {
						boundary.remove();
					}
				}
				// Layout runs inside the transaction, so its changes are committed together with
				// the new or removed boundaries.
				if (MindMapUtil.isMindMap(d)) {
					((UMindMapDiagram)d).startLayout();
				}
				doc.commitTransaction();
			} catch (BadTransactionException e) {
				MessageView.reportException(e);
				doc.rollbackTransaction();
			} catch (RuntimeException e) {
				MessageView.reportException(e);
				doc.rollbackTransaction();
			} finally {
			}
		} catch (Exception e) {
			// Exceptions not handled by the inner catches land here and are only reported; no
			// rollback happens at this level.
			MessageView.reportException(e);
		}
	}
	
	/**
	 * Example: with no explicit value and a boundary currently visible, this returns false, so the
	 * boundary is removed.
	 */
	private boolean shouldShowBoundary(IMMTopicPresentation topic) {
		boolean visible = MMTopicUtil.isBoundaryVisible(topic);
		// with an explicit value use it, otherwise toggle the current state
		return (visibleSpecified ? this.visible : (! visible));
	}
	
	/**
	 * Returns null for null input and an empty array when nothing applies; kept elements must be
	 * MMTopicPresentation instances, because toArray stores them into an array of that class.
	 */
	private IMMTopicPresentation[] filterTopics(
			IUPresentation[] presentations) {
		if (presentations == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < presentations.length; i++) {
			if (isApplicable(presentations[i])) {
				list.add(presentations[i]);
			}
		}
		return (IMMTopicPresentation [])list.toArray(new MMTopicPresentation[0]);
	}

	/**
	 * Root topics are rejected, so the root never gets a boundary.
	 */
	public boolean isApplicable(IUPresentation p) {
        if (p instanceof IMMTopicPresentation) {
        	return ! ((IMMTopicPresentation)p).isRoot();
        } else {
            return false;
        }
    }
	
    /**
     * Reads the boundary's own visible flag; p must be a boundary presentation.
     */
    public boolean getVisibility(IUPresentation p) {
    	return ((IMMBoundaryPresentation)p).isVisible();
    }

    public void setVisibility(IUPresentation p, boolean value) {
    	MMTopicUtil.setBoundaryVisible(
    			((IMMBoundaryPresentation)p).getTopic(), value);
    }
}
