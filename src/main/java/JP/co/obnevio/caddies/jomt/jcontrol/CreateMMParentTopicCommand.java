/*
 * Inserts a new topic between a group of selected sibling topics and their common parent in the
 * active mind-map editor. collectTopics accepts the selection only when it holds topics plus
 * optional edges, boundaries and links, no topic is a root and all the topics share one parent.
 * sortTopics then orders them as they appear among that parent's children. execute adds the new
 * topic at the first sibling's index, moves every selected topic under it with its edge
 * reattached, and re-lays out the map. After the commit it reselects the view and scrolls to the
 * topics. The common parent lives in a field that sharesParent fills.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ArrowStyleUtil;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.Paint;
import unnamed.PresentationEdgeScroller;
import unnamed.DiagramOption;
import unnamed.ResourceManager;

/**
 * 選択されたブラザートピックに親トピックを生成するコマンド
 */
public class CreateMMParentTopicCommand extends BaseCommand {

    /**
     * Active editor captured at the start of execute and reused after the commit for reselection
     * and scrolling.
     */
    private DiagramEditorView view;
    /**
     * Common parent of the selection; sharesParent sets it only while it is null.
     */
    private IMMTopicPresentation parentTopic = null;

    /**
     * コマンドを実行します。
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore doc = project.doc;
            // Without an active diagram editor, the next call on view throws and the outer handler
            // reports it.
            view = AppContext.sessionManager.getActiveDiagramEditor();
            UDiagram msd = view.getDiagram2();
            if (!MindMapUtil.isMindMap(msd)) {
                return;
            }
            IMMTopicPresentation topics[] = collectTopics(view
                    .getPresentations());
            // Null means the selection is not a group of non-root siblings, so nothing is changed.
            if (topics == null) {
                return;
            }
            view.onClose();
            try {
                doc.startTransaction();
                // Since topics is sorted by child order, this is the earliest selected sibling's
                // index; for example, selected children at indices 1 and 3 put the new topic at
                // index 1.
                int parentIdx = parentTopic.getChildren().indexOf(topics[0]);
                SimpleDiagram sd = new SimpleDiagram(doc, msd);
                IMMTopicPresentation parent = new MMTopicPresentation();
                IMMEdgePresentation edge = new MMEdgePresentation();
                EntityStore.markActiveModified(parentTopic);
                parentTopic.addChildren(parent, parentIdx);
                edge.setDiagram(msd);
                // The new edge copies the line color of the first selected topic's edge when that
                // edge has one.
                Paint paint = ArrowStyleUtil.getLineColor(topics[0]
                        .getEdge());
                if (paint != null) {
                    ArrowStyleUtil.setLineColor(edge, paint);
                }
                edge.setParentTopic(parentTopic);
                parent.setParent(parentTopic);
                String topicLabel = ResourceManager.getInstance().getString(
                        "uml.mmtopic_presentation.label")
                        + project.mmTopicNum++;
                parent.setDiagram(msd);
                parent.setEdge(edge);
                parent.setText(topicLabel);
                // One less than the parent's depth, the same rule the child and sibling creation
                // commands use.
                parent.setDepth(parentTopic.getDepth() - 1);

                String position = topics[0].getPosition();
                parent.setPosition(position);

                doc.addEntity(parent);
                sd.addPresentation(parent, null);
                doc.addEntity(edge);
                sd.addPresentation(edge, null);

                // 選択されたトピックを子供にさせる。
                for (int i = 0; i < topics.length; i++) {
                    // Topics are appended to the new parent in sorted order, so the moved siblings
                    // keep their relative order. Each one takes the first sibling's side and is
                    // detached from the old parent.
                    topics[i].setPosition(position);
                    parent.addChildren(topics[i]);
                    topics[i].setParent(parent);
                    topics[i].getEdge().setParentTopic(parent);
                    parentTopic.removeChildren(topics[i]);
                    topics[i].setText(topics[i].getText());
                }

                ((UMindMapDiagram) msd).startLayout(false);
                DiagramOption controller = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                // The current row offset is saved, set to 2 for the commit, and put back right
                // after it.
                int defaultPolicy = controller.getRowOffset();
                controller.setRowOffset(2);
                doc.commitTransaction();

                controller.setRowOffset(defaultPolicy);
                // Reselecting the view and scrolling happen after the commit, once the tree's
                // expansion mode has been restored.
                view.setSelected(true);
                relayout(view);
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception _ex) {
            MessageView.reportException(_ex);
        }
    }

    /**
     * Returns null when the selection has no topic, has any presentation other than a topic, edge,
     * boundary or link, contains a root, or spans more than one parent. For example, two sibling
     * topics plus their edges pass.
     */
    private IMMTopicPresentation[] collectTopics(IUPresentation[] presentations) {
        List tpcLst = null;
        for (int j = 0; j < presentations.length; ++j) {
            if (presentations[j] instanceof IMMTopicPresentation) {
                if (tpcLst == null) {
                    tpcLst = new ArrayList();
                }
                tpcLst.add(presentations[j]);
            } else if (!(presentations[j] instanceof IMMEdgePresentation)
                    && !(presentations[j] instanceof IMMBoundaryPresentation)
                    && !(presentations[j] instanceof IMMLinkPresentation)) {
                tpcLst = null;
                break;
            }
        }
        if (tpcLst != null && tpcLst.size() > 0) {
            if (sharesParent(tpcLst)) {
                return sortTopics(tpcLst);
            }
        }

        return null;
    }

    /**
     * Clears each topic's fixed horizontal position, then orders the array by index in the
     * parent's child list with a pairwise swap sort; for example, topics at child indices 4, 1 and
     * 3 end up ordered 1, 3, 4.
     */
    private IMMTopicPresentation[] sortTopics(List tpcLst) {
        IMMTopicPresentation[] topics = new IMMTopicPresentation[tpcLst.size()];
        for (int i = 0; i < tpcLst.size(); ++i) {
            IMMTopicPresentation topic = (IMMTopicPresentation) tpcLst.get(i);
            topic.setFixHorizontalPosition(false);
            topics[i] = topic;
        }
        List children = parentTopic.getChildren();
        for (int i = 0; i < topics.length - 1; ++i) {
            for (int j = i + 1; j < topics.length; ++j) {
                int idxFir = children.indexOf(topics[i]);
                int idxSec = children.indexOf(topics[j]);
                if (idxFir > idxSec) {
                    IMMTopicPresentation swapTmp = topics[i];
                    topics[i] = topics[j];
                    topics[j] = swapTmp;
                }
            }
        }
        return topics;
    }

    /**
     * Stops at the first root or at the first topic whose parent differs from the recorded one;
     * when no parent is recorded yet, the first topic checked defines it.
     */
    private boolean sharesParent(List tpcLst) {
        for (Iterator iter = tpcLst.iterator(); iter.hasNext();) {
            IMMTopicPresentation tp = (IMMTopicPresentation) iter
                    .next();
            if (tp.isRoot()) {
                return false;
            }
            if (parentTopic == null) {
                parentTopic = tp.getParent();
            } else if (tp.getParent() != parentTopic) {
                return false;
            }

        }
        return true;
    }

    /**
     * The scroll anchor is the center of the last topic in the view's presentation array, or the
     * model origin if there is none, converted to screen coordinates. The scroll then covers every
     * presentation in the view.
     */
    private void relayout(DiagramEditorView view) {
        if (view == null) {
            return;
        }
        double x = 0;
        double y = 0;
        UPresentation[] prents = view.getPresentations();
        for (int i = 0; i < prents.length; ++i) {
            if (prents[i] instanceof IMMTopicPresentation) {
                x = ((IMMTopicPresentation) prents[i]).getCenterX();
                y = ((IMMTopicPresentation) prents[i]).getCenterY();
            }
        }
        CoordinateMapper mapper = view.getViewport();
        x = mapper.toScreenX(x);
        y = mapper.toScreenY(y);

        new PresentationEdgeScroller(view).scrollToRects(prents, x, y);

    }
}
