/*
 * Folds or unfolds mind-map topics inside one transaction, and lays the diagram out again when
 * something changed. A topic given through setTopic is toggled on its own. Without one, each
 * selected non-root topic that has children is set to one shared state, the opposite of the first
 * such topic's current state. Editing is flagged active for the whole run and cleared in the
 * finally block.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.DiagramOption;

public class OpenCloseMMTopicCommand extends BaseCommand {

    /**
     * When set, this topic is toggled and the editor's selection is ignored.
     */
    private IMMTopicPresentation topic = null;

    public void setTopic(IMMTopicPresentation topic) {
        this.topic = topic;
    }

    public void execute() {
        try {

            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
            Object[] objs = diagramEditor.getSelectedObjects();
            // The command stops only when there is neither a selection nor a set topic. A null
            // selection with a topic set goes on to the topic branch, so the loop never reads a
            // null array.
            if (objs == null || objs.length == 0) {
                if (topic == null) {
                    return;
                }
            }

            AppContext.modelEditorUtils.setActive(true);

            try {
                doc.startTransaction();

                boolean close = false;
                // Counts the topics that changed; a zero count skips the layout.
                int count = 0;

                if (topic != null) {
                    close = topic.isFolded();
                    topic.setFolded(!close);
                    count++;
                } else {
                    for (int i = 0; i < objs.length; i++) {
                        IUPresentation pre = ((PresentationRef) objs[i]).getPresentation();
                        if (pre instanceof IMMTopicPresentation) {
                            IMMTopicPresentation presentation = (IMMTopicPresentation) pre;
                            if (!presentation.isRoot()
                                    && presentation.getChildren().size() != 0) {
                                // The first eligible topic decides the state for all of them. For
                                // example, if A is folded and B is open, close = !true = false, so
                                // both end up open.
                                if (count == 0) {
                                    close = !presentation.isFolded();
                                }
                                presentation.setFolded(close);
                                count++;
                            }
                        }
                    }
                }

                // The layout runs inside the same transaction, so it is committed together with
                // the fold changes.
                if (count > 0) {
                    ((UMindMapDiagram) diagramEditor.getDiagram2())
                            .startLayout();
                }

                DiagramOption selectController = AppContext.sessionManager.getDiagramWindow()
                        .getMainViewModel();
                // The tree's expansion mode is switched to 2 around the commit and restored
                // afterward. If the commit throws, the mode is not restored.
                int bkSelectMode = selectController.getRowOffset();
                selectController
                        .setRowOffset(2);
                doc.commitTransaction();
                selectController.setRowOffset(bkSelectMode);

            } catch (BadTransactionException e) {
                // The error is reported first; the rollback then undoes the fold changes and the
                // layout.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        } finally {
            AppContext.modelEditorUtils.setActive(false);
        }
    }
}
