/*
 * Moves selected mind-map topics and the presentations attached to them by a delta, then
 * reattaches each moved non-root topic under a target topic and lays the diagram out again.
 * execute takes the set presentations, or all presentations of the active editor when none were
 * set, and adds dependent relations and markers. It shifts each item, reparents topics through the
 * active UMindMapDiagram and resizes their subtrees before committing. previousIndex carries the
 * last insertion position across loop iterations, so several topics dropped at one childIndex end
 * up side by side. delta must be set, and target must be set whenever a non-root topic is moved.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.DiagramOption;
import unnamed.PresentationUtils;

/**
 * MMトピックを移動するコマンド。
 */
public class MoveMMtopicCommand extends BaseCommand {
    /**
     * 追加先のインデックス。
     */
    private int childIndex = -1;

    /**
     * 移動対象のプレゼンテーション。
     */
    private List presentations;

    /**
     * 移動量。
     */
    private Vec2d delta;

    /**
     * 親となるtopic。
     */
    private IMMTopicPresentation target;

    /**
     * 左右反転して移動するか否か。
     */
    private boolean reverseSide;

    /**
     * 前回移動済みノードのインデックス。
     */
    private int previousIndex = -1;

    /**
     * When false, execute neither starts, commits nor rolls back a transaction.
     */
    private boolean useTransaction = true;

    public void setReverseSide(boolean flag) {
        reverseSide = flag;
    }

    public void setChildIndex(int index) {
        childIndex = index;
    }

    public void setPresentations(List presentations) {
        this.presentations = presentations;
    }

    public void setDelta(Vec2d point) {
        delta = point;
    }

    public void setTarget(IMMTopicPresentation target) {
        this.target = target;
    }

    public void execute() {
        try {
        // The outermost try also covers setup so that an OutOfMemoryError anywhere is caught
        // below.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        if (doc == null) {
            return;
        }
        if (presentations == null) {
            // With no presentations set, every presentation of the active editor is moved; without
            // an active editor nothing happens.
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            UPresentation[] payloads = editor.getPresentations();
            presentations = new ArrayList();
            for (int i = 0; i < payloads.length; i++) {
                presentations.add(payloads[i]);
            }
        }

        if ((presentations == null) || presentations.isEmpty()) {
            return;
        }
        // A missing delta ends the command before any transaction starts.
        if (delta == null) {
            return;
        }

        // 両端が移動対象に含まれる関連なども移動対象に加える。
        List moving = withDependents(presentations);

        // The dependent-augmented list is filtered once more, and only the result is moved.
        moving =
            PresentationUtils.removeDanglingRelationsOf(moving);

        try {
            try {
                if (useTransaction) {
                    doc.startTransaction();
                }

                // Counts non-root topics handled, including those whose parent was left unchanged;
                // any count above zero triggers a relayout.
                int topicCount = 0;

                for (Iterator i = moving.iterator(); i.hasNext();) {
                    IUPresentation presentation = (IUPresentation) i.next();
                    // Presentations that are not Jomt presentations are neither moved nor
                    // reparented.
                    if (!(presentation instanceof IJomtPresentation)) {
                        continue;
                    }
                    // Root topics keep their position; edges and every other Jomt presentation are
                    // shifted by delta.
                    if (!(presentation instanceof IMMTopicPresentation)
                        || !((IMMTopicPresentation) presentation).isRoot()) {
                        ((IJomtPresentation) presentation).move(delta);
                    }
                    // Edges are only shifted, never reparented.
                    if (presentation instanceof IMMEdgePresentation) {
                        continue;
                    }

                    // 整理対象。
                    if (presentation instanceof IMMTopicPresentation) {
                        // ROOTノードは整理しない。
                        if (!((IMMTopicPresentation) presentation).isRoot()) {
                            // 移動先の親が自身の子孫の場合は親を変更しない。
                            if (target.getParent() == null
                                || !isDescendantOf(
                                    target,
                                    (IMMTopicPresentation) presentation)) {

                                // Reached when the target has no parent or is not inside the moved
                                // topic's subtree; attaching a topic under its own descendant
                                // would make it its own ancestor. The diagram is read from the
                                // active editor each time and cast to UMindMapDiagram.
                                UMindMapDiagram doc2 =
                                    (UMindMapDiagram) AppContext
                                        .sessionManager
                                        .getActiveDiagramEditor()
                                        .getDiagram2();
                                IMMTopicPresentation parent =
                                    target;

                                // 配置側に応じて親の位置に合わせる。
                                if (shouldAlignToTarget((IMMTopicPresentation) presentation)) {
                                    // A left-side topic, or a right-side topic being flipped, is
                                    // first placed at the parent's location.
                                    alignLocation(presentation, parent);
                                }

                                // -1 means no explicit position, so the overload without an index
                                // is used.
                                if (childIndex == -1) {
                                    doc2.moved(
                                        (IMMTopicPresentation) presentation,
                                        parent);
                                } else {

                                    // previousIndexは最初はセットされない。
                                    // 前回設定したノードのインデックス+1にする。
                                    if (previousIndex != -1) {
                                        // 前ノードよりインデックスが小さいときは追加するとき前ノードとのずれは生じないが、
                                        // 前ノードより大きいときは、ずれを考慮する。
                                        // その判断のため前ノードを求める。

                                        if (parent
                                            .getChildren()
                                            .indexOf(presentation)
                                            < childIndex
                                            && parent
                                                .getChildren()
                                                .indexOf(presentation)
                                                != -1) {
                                            // Example: the first topic landed at index 2, so
                                            // previousIndex is 2. A later topic already at child
                                            // index 0 of the parent, below childIndex 2, is
                                            // inserted at 2. A topic not yet a child of the parent
                                            // is inserted at 3.
                                            childIndex = previousIndex;
                                        } else {
                                            childIndex = previousIndex + 1;
                                        }
                                    }
                                    doc2.moved(
                                        (IMMTopicPresentation) presentation,
                                        parent,
                                        childIndex,
                                        reverseSide);
                                    // Stores where the topic actually ended up, to place the next
                                    // topic after it.
                                    previousIndex = parent.getChildren().indexOf(presentation);
                                }

                                if (presentation instanceof IMMTopicPresentation) {
                                    // Resizes the moved topic and its whole subtree, since their
                                    // sizes may depend on the new parent and side.
                                    resizeSubtree((IMMTopicPresentation) presentation);
                                }
                            }

                            topicCount++;
                        }
                    }
                }

                // 一つでもトピックを移動していたらレイアウトする。
                if (topicCount > 0) {
                    UMindMapDiagram doc2 =
                        (UMindMapDiagram) AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
                    // Layout is started with true only when an explicit child index was used.
                    if (childIndex == -1) {
                        doc2.startLayout(false);
                    } else {
                        doc2.startLayout(true);
                    }
                }

                // トランザクションをコミット。
                // コミット中は一時的にレベルを変更する。
                DiagramOption pref =
                    AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                // The row offset is set to 2 for the commit and the previous value put back right
                // after it.
                int oldLevel = pref.getRowOffset();
                pref.setRowOffset(2);

                if (useTransaction) {
                    doc.commitTransaction();
                }
                pref.setRowOffset(oldLevel);

            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // ロールバックする。
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } finally {
        }

        } catch (OutOfMemoryError ee) {
            // Out-of-memory is shown as an info message and also written to the debug output with
            // the returned count.
            int err = MessageView.countInfo("app", "out_of_memory.message");
            ErrorReporter.debugPrint(
                "MoveMMtopicCommand#execute() : exception = "
                    + ee
                    + String.valueOf(err));
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 指定したノード以下のノードをリサイズする。
     * @param topic
     */
    private void resizeSubtree(IMMTopicPresentation topic) {
        // Auto-resizing topics resize and restart layout on their own side; others are marked
        // changed and only have their height recomputed. Children are then handled recursively,
        // depth first.
        if (topic.getAutoResize()) {
            topic.resize();
            if (topic.getDiagram() != null) {
                ((UMindMapDiagram) topic.getDiagram())
                    .startLayout(topic.getPosition());
            }
        } else {
            topic.setChanged();
            topic.resizeWithAutoHeight();
        }

        for (Iterator i = topic.getChildren().iterator(); i.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) i.next();
            resizeSubtree(child);
        }
    }

    private boolean shouldAlignToTarget(IMMTopicPresentation p) {
        // True for a left topic without reversal or a right topic with reversal; any other
        // position gives false.
        String pos = p.getPosition();
        if (pos.equals("right")) {
            if (reverseSide) {
                return true;
            } else {
                return false;
            }
        } else if (pos.equals("left")) {
            if (reverseSide) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * @param p 移動するプレゼンテーション
     * @param parent 位置を合わせる先の親プレゼンテーション
     */
    private void alignLocation(IUPresentation p, IMMTopicPresentation parent) {
        // A new point is built from the parent's coordinates, so the topic does not hold the
        // parent's point object.
        Pnt2d location = parent.getLocation();
        ((IMMTopicPresentation) p).setLocation(
            new Pnt2d(location.x, location.y));
    }

    /**
     * 移動対象に付随して移動するプレゼンテーションを加えたリストを返す。
     * @param presentations 移動対象のプレゼンテーション
     * @return 付随するプレゼンテーションを加えたリスト
     */
    private List withDependents(List presentations) {
        int i;
        
        // Only the originally passed presentations are scanned for clients; items added here are
        // not scanned themselves.
        List toBeCopied = new ArrayList();
        toBeCopied.addAll(presentations);
        
        for (i = 0; i < presentations.size(); i++) {
            IUPresentation presentation = (IUPresentation) presentations.get(i);
            if (presentation instanceof IRectPresentation) {
                List clients = presentation.getClients();
                for (Iterator iter = clients.iterator(); iter.hasNext();) {
                    IUPresentation client = (IUPresentation) iter.next();
                    if ((client instanceof IBinaryRelationPresentation)
                            && !(client instanceof IMessagePresentation)) {

                        IBinaryRelationPresentation relation
                                = (IBinaryRelationPresentation) client;
                        // A relation is added once, and only when both its ends are already in the
                        // list; messages are excluded.
                        if (!toBeCopied.contains(relation)
                                && toBeCopied.contains(
                                        relation.getSourcePresentation())
                                && toBeCopied.contains(
                                        relation.getTargetPresentation())) {

                            toBeCopied.add(client);
                        }
                       
                    } else if (client instanceof IActivationPresentation) {
                        // Activations follow only horizontal movement; a purely vertical delta
                        // leaves them out.
                        if (delta.x != 0) {
                            toBeCopied.add(client);
                        }
                    } else if (client instanceof ITerminationPresentation) {
                        // Terminations are added whenever their rectangle moves, without a
                        // duplicate check.
                        toBeCopied.add(client);
                    } else {
                        // DO NOTHING
                    }
                }
            }
        }
    
        return toBeCopied;
    }

    /**
     * このノードが指定した親ノードの子孫ノードかどうかを調べる。
     * @param child
     * @param parent
     * @return 指定したノードの子孫の場合にtrue、そうでない場合false
     */
    private boolean isDescendantOf(
        IMMTopicPresentation child,
        IMMTopicPresentation parent) {
        // Walks up the parent chain recursively; reaching a topic without a parent means no match.
        IMMTopicPresentation ancestor = child.getParent();

        if (ancestor == null) {
            return false;
        }

        if (ancestor.equals(parent)) {
            return true;
        } else {
            return isDescendantOf(ancestor, parent);
        }
    }

}
