/*
 * Inserts a new sibling topic next to a selected non-root topic in a mind map, either just after
 * it or, when configured with "previous", just before it. If no diagram is set, execute takes the
 * diagram and the first selected non-root topic from the active editor. It then creates the topic
 * and its connecting edge under the selected topic's parent inside one transaction, re-lays out
 * that side of the map and scrolls the view to the new topic. The label comes from the label field
 * when it is set. Otherwise it is built from a resource string plus the project's running topic
 * counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationEdgeScroller;
import unnamed.DiagramOption;
import unnamed.ResourceManager;

/**
 * トピックを生成するコマンド
 */
public class CreateMMBrotherTopicCommand extends BaseCommand {

    /**
     * Topic the sibling is placed next to; it supplies the parent, the side of the map and the
     * insertion index.
     */
    private IMMTopicPresentation selectedTopic;
    /**
     * Resolved from the active editor on an execute that finds it null, then kept for later calls.
     */
    private UMindMapDiagram diagram;
    private boolean refresh = false;
    private String label = null;
    /**
     * Either "next" or "previous"; only setParameter changes it, and only toward "previous".
     */
    private String direction = "next";

    /**
     * トピックを生成する位置を設定します。 <br>
     * 
     * @param aLabel
     *            "previous":選択トピックの前に生成する
     */
    public void setParameter(String aLabel) {
        // Any other value, including null, leaves the current direction unchanged rather than
        // resetting it to "next".
        if (aLabel!=null && aLabel.equals("previous")) {
            direction = "previous";
        }
    }

    /**
     * トピックを生成します。
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore doc = project.doc;
            // The active editor's selection is read only when no diagram has been set.
            if (diagram == null) {
                DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
                if (view == null) {
                    return;
                }
                UDiagram diag = view.getDiagram2();
                if (!MindMapUtil.isMindMap(diag)) {
                    return;
                }
                diagram = (UMindMapDiagram) diag;
                UPresentation[] prents = view.getPresentations();
                if (prents == null || prents.length == 0) {
                    return;
                }
                // Takes the first non-root topic in selection order, because the sibling is added
                // under the selected topic's parent.
                for (int i = 0; i < prents.length; ++i) {
                    if (prents[i] instanceof IMMTopicPresentation) {
                        if (!((IMMTopicPresentation) prents[i]).isRoot()) {
                            selectedTopic = (IMMTopicPresentation) prents[i];
                            break;
                        }
                    }
                }

            }

            if (selectedTopic == null || doc == null || diagram == null) {
                return;
            }
            // Outside debug mode, the active editor is settled first: a diagram editor validates
            // its selection view, and any other editor is closed.
            if (!AppContext.isDebugMode()) {
                AbstractDiagramView view = AppContext.sessionManager.getActiveEditor();
                if (view != null) {
                    if (view instanceof DiagramEditorView) {
                        ((DiagramEditorView) view).getSelectionModel().validateView();
                    } else {
                        view.onClose();
                    }
                }
            }

            String position = selectedTopic.getPosition();
            // Position and parent are read before the transaction so the new topic takes the
            // selected topic's side and parent.
            IMMTopicPresentation parentTopic = selectedTopic.getParent();
            
            try {
                doc.startTransaction();
                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                IMMTopicPresentation topic = new MMTopicPresentation();
                IMMEdgePresentation edge = new MMEdgePresentation();
                // The parent is marked modified before its child list changes.
                EntityStore.markActiveModified(parentTopic);
                // For example, with the selected topic at index 2 among its siblings, nextIndex is
                // 3; "next" passes 3 and "previous" passes 2 to addChildren.
                int nextIndex = parentTopic.getChildren().indexOf(selectedTopic)+1;
                if (direction.equals("previous")) {
                    parentTopic.addChildren(topic, nextIndex-1);
                } else {
                    parentTopic.addChildren(topic, nextIndex);
                }
                edge.setDiagram(diagram);
                edge.setParentTopic(parentTopic);
                topic.setParent(parentTopic);
                String topicLabel;
                if (label != null) {
                    topicLabel = label;
                } else {
                    // The counter is post-incremented, so a counter of 4 gives this topic the
                    // suffix 4 and leaves the counter at 5.
                    topicLabel = ResourceManager.getInstance().getString(
                            "uml.mmtopic_presentation.label")
                            + project.mmTopicNum++;
                }
                topic.setDiagram(diagram);
                topic.setEdge(edge);
                topic.setText(topicLabel);
                // Depth is one less than the parent's depth; for example, a parent at 10 gives 9.
                topic.setDepth(parentTopic.getDepth() - 1);
                if (!selectedTopic.isRoot()) {
                }
                topic.setPosition(position);
                // Topic and edge are each registered with the document and then attached to the
                // diagram, the topic first.
                doc.addEntity(topic);
                sd.addPresentation(topic, null);
                doc.addEntity(edge);
                sd.addPresentation(edge, null);

                // Only the side of the map given by the selected topic's position is re-laid out.
                diagram.startLayout(position);

                DiagramOption controller = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                // The current row offset is saved so it can be put back after the commit.
                int defaultPolicy = controller.getRowOffset();
                // The tree's expansion mode is switched only while relocating and committing; it
                // is not restored if an exception occurs first.
                controller.setRowOffset(2);
                relocate(topic);
                doc.commitTransaction();
                controller.setRowOffset(defaultPolicy);

                AppContext.modeManager.update(refresh);
            } catch (UMLSemanticsException ex) {
                MessageView.showError("uml", ex.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception _ex) {
            MessageView.reportException(_ex);
        }
    }

    /**
     * Scrolls the active diagram editor so the topic's center, converted to screen coordinates,
     * comes into view; does nothing when there is no active editor.
     */
    private void relocate(IMMTopicPresentation presentation) {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (presentation == null || view == null) {
            return;
        }
        double x = view.getViewport().toScreenX(presentation.getCenterX());
        double y = view.getViewport().toScreenY(presentation.getCenterY());
        new PresentationEdgeScroller(view).scrollToRects(
                new IUPresentation[] { presentation }, x, y);
    }

}
