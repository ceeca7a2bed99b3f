/*
 * Adds a new child topic and its connecting edge under a parent topic in a mind map, then scrolls
 * to and selects the new topic and keeps it for getCreatedTopic. If no diagram is set, execute
 * takes the diagram from the active editor and uses the first selected topic as the parent. When
 * transaction is off, execute neither starts, commits nor rolls back the transaction, leaving that
 * to the caller. A child of the root is placed left or right by the root's child count and growth
 * direction, while deeper children take their parent's side.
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
import unnamed.CollectionUtils;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationEdgeScroller;
import unnamed.DiagramOption;
import unnamed.ResourceManager;

/**
 * 指定されたトピックに子トピックを生成するコマンド
 */
public class CreateMMTopicCommand extends BaseCommand {

    /**
     * Topic that receives the child; if it is the root, the new topic's side is chosen by count
     * and growth direction.
     */
    private IMMTopicPresentation parentTopic;
    private UMindMapDiagram diagram;
    private boolean refresh = false;
    private String label = null;
    /**
     * Also controls whether the row offset is switched around the commit.
     */
    private boolean transaction = true;

    /**
     * Set only at the end of a fully successful execute; otherwise it stays null or keeps an
     * earlier result.
     */
    private IMMTopicPresentation createdTopic = null;

    /**
     * 親トピックを設定します。<br>
     * 子はその親の下にぶら下がる。
     */
    public void setParentTopic(IMMTopicPresentation e) {
        parentTopic = e;
    }

    /**
     * 生成するトピックのラベルを設定します。
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * マインドマップのダイアグラムを設定します。
     */
    public void setDiagram(UMindMapDiagram d) {
        diagram = d;
    }

    /**
     * コマンド実行後に画面を再描画するフラグを設定します。
     *
     * @param aFlag true:再描画する
     */
    public void setRefresh(boolean aFlag) {
        refresh = aFlag;
    }

    /**
     * トピックを生成します。
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore doc = project.doc;
            // When no diagram was set, a parent given through setParentTopic is replaced by the
            // first selected topic, if the selection has one.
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
                // Unlike the sibling command, this accepts a root topic as the parent.
                for (int i = 0; i < prents.length; ++i) {
                    if (prents[i] instanceof IMMTopicPresentation) {
                        parentTopic = (IMMTopicPresentation) prents[i];

                        break;
                    }
                }
            }

            if (parentTopic == null || doc == null || diagram == null) {
                return;
            }
            // Outside debug mode, a diagram editor validates its selection view and any other
            // active editor is closed before any model change.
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
            try {
                if (transaction) {
                    doc.startTransaction();
                }
                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                IMMTopicPresentation topic = new MMTopicPresentation();
                IMMEdgePresentation edge = new MMEdgePresentation();
                // The parent is marked modified before its child list changes; the overload
                // without an index is used.
                EntityStore.markActiveModified(parentTopic);
                parentTopic.addChildren(topic);
                edge.setDiagram(diagram);
                edge.setParentTopic(parentTopic);
                topic.setParent(parentTopic);
                String topicLabel;
                if (label != null) {
                    topicLabel = label;
                } else {
                    topicLabel = ResourceManager.getInstance().getString(
                            "uml.mmtopic_presentation.label")
                            + project.mmTopicNum++;
                }
                topic.setDiagram(diagram);
                topic.setEdge(edge);
                if (parentTopic.isRoot()) {
                    // Counted after the new topic was added. For example, with "left_and_right"
                    // growth a count of 4 gives left and 5 gives right; any other growth direction
                    // always gives right.
                    int cnt = parentTopic.getAllChildrenTopicNumber();
                    if ((cnt % 2) == 0
                            && MMTopicUtil.getGrowthDirection(diagram.getRoot())
                                    .equals("left_and_right")) {
                        topic.setPosition("left");
                    } else {
                        topic.setPosition("right");
                    }
                    // Depths are reassigned across the whole diagram, but only when the parent is
                    // the root.
                    CollectionUtils.assignMindMapDepths(diagram);
                } else {
                    topic.setPosition(parentTopic.getPosition());
                }
                topic.setText(topicLabel);
                // One less than the parent's depth, set after the reassignment above; for example,
                // a parent at 10 gives 9.
                topic.setDepth(parentTopic.getDepth() - 1);
                doc.addEntity(topic);
                sd.addPresentation(topic, null);
                doc.addEntity(edge);
                sd.addPresentation(edge, null);
                String position = topic.getPosition();
                diagram.startLayout(position);
                if (transaction) {
                    // The previous row offset is saved, 2 is set for the commit, and the saved
                    // value is restored afterwards.
                    DiagramOption controller = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                    int defaultPolicy = controller.getRowOffset();
                    controller.setRowOffset(2);
                    doc.commitTransaction();
                    controller.setRowOffset(defaultPolicy);
                }

                // Refresh, scrolling and selection run in both transaction modes.
                AppContext.modeManager.update(refresh);

                layoutTopic(topic);
                selectTopic(topic);

                createdTopic = topic;
            } catch (UMLSemanticsException ex) {
                // Each handled failure rolls back only when this command opened the transaction;
                // other exceptions fall to the outer handler, which only reports them.
                MessageView.showError("uml", ex.getMessage());
                if (transaction) {
                    doc.rollbackTransaction();
                }

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                if (transaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                if (transaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception _ex) {
            MessageView.reportException(_ex);
        }
    }

    /**
     * Scrolls the active diagram editor to the topic's center in screen coordinates; does nothing
     * when there is no active editor.
     */
    private void layoutTopic(IMMTopicPresentation topic) {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (topic == null || view == null) {
            return;
        }
        double x = view.getViewport().toScreenX(topic.getCenterX());
        double y = view.getViewport().toScreenY(topic.getCenterY());
        new PresentationEdgeScroller(view).scrollToRects(
                new IUPresentation[] { topic }, x, y);
    }

    /**
     * Selects the new topic in the active editor and marks that editor selected; does nothing when
     * there is no editor.
     */
    private void selectTopic(IMMTopicPresentation topic) {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (topic == null || view == null) {
            return;
        }
        view.selectPresentation(topic);
        view.setSelected(true);
    }

    /**
     * Set before execute; false leaves starting, committing and rolling back the transaction to
     * the caller.
     */
    public void setTransaction(boolean transaction) {
        this.transaction = transaction;
    }

    public IMMTopicPresentation getCreatedTopic() {
        return createdTopic;
    }
}
