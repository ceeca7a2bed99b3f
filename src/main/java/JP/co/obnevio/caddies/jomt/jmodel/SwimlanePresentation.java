/*
 * Draws and lays out one lane of an activity diagram's UPartition, and keeps neighbouring, nested
 * and contained elements in step when the lane moves or resizes. Lanes of one level form a doubly
 * linked chain through the previous and next lane fields. A move cascades along that chain, down
 * to the first sub-lane and into the contained state vertices and their transitions.
 * resize(String) computes the span (the cross-lane extent) from the name width, the content bounds
 * and the related lanes. It grows the length (the extent along the lane) to fit the contents, then
 * carries the change up or down the partition tree depending on the mode. The orientation flag
 * decides whether span means height or width, and undo state travels through a Hashtable.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.EntityStore;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;
import unnamed.TextMetrics;

/**
 *
 *  レインPresentationクラス。
 *
 * @see ISwimlanePresentation
 */
public class SwimlanePresentation extends LabelPresentation implements ISwimlanePresentation {

    public static final double DEFAULT_SIZE = 175d;

    /**
     * Floor for getMinSpan, getMinWidth and getMinHeight, and added to the label height in
     * getMinLength.
     */
    public static final double MIN_SIZE = 100d;

    /**
     * Swimlane Presentationのバージョン
     */
    public static final long serialVersionUID = 6563353271834085937L;

    /**
     * 名前領域の上端上マージン
     */
    public static final double NAME_TOP_OFFSET = 10d;

    /**
     * 名前領域の下端上マジン
     */
    public static final double NAME_BOTTOM_OFFSET = 10d;

    /**
     * 本体領域の垂直(上下)マージン
     */
    public static final double INTERNAL_BODYBLOCK_VERTICAL_OFFSET = 10d;

    /**
     * 本体領域の水平(左右)マージン
     */
    public static final double INTERNAL_BODYBLOCK_HORIZON_OFFSET = 10d;

    /**
     * 縦横マージン
     */
    public static final double LINE_OFFSET = 10d;

    /**
     * 右レイン
     */
    private ISwimlanePresentation rightLane = null;

    /**
     * 左レイン
     */
    private ISwimlanePresentation leftLane = null;

    /**
     * 水平方向かの判定フラグ
     */
    private boolean isHorizontal = false;

    /**
     * ネ領域の高さ
     */
    private double nameBlockHeight = 0.0;

    /**
     * 上位パーテーション領域の変更と下位パーテーション領域の変更
     */
    public static final String UPDATE_TO_SUPER = "update to supper";
    /**
     * Mode strings for resize(String), compared with equals. SUPER and BOTH take the children's
     * total span as the span floor, while SUB takes the space the parent leaves after the other
     * related lanes. SUB never calls back upward and SUPER never calls back downward, so one
     * resize cannot bounce between levels forever.
     */
    public static final String UPDATE_TO_SUB = "update to sub";
    public static final String UPDATE_TO_BOTH = "update to both";

    /**
     * When true, span is the height and length is the width, and single-argument moves are clamped
     * to y; when false the axes swap.
     */
    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * Plain assignment with no setChanged call, unlike the lane setters.
     */
    public void setHorizontal(final boolean value) {
        isHorizontal = value;
    }

    /**
     * {@inheritDoc}
     * このクラスではUParition以外のインスタンスは全て無効.
     */
    public boolean isValidModel(final UModelElement me) {
        // The super check is only reached for partitions, so every other element type is rejected
        // before the inherited rules are consulted.
        if (me instanceof UPartition && super.isValidModel(me)) {
            return true;
        }
        return false;
    }

    /**
     * モデルを型変換して返す.
     *
     * @return UPartitionインスタンス
     */
    public UPartition getPartition() {
        // The cast requires the model to be a UPartition, which isValidModel enforces; a null
        // model yields null.
        return (UPartition) getModel();
    }

    /**
     * ラベルを返す。
     *
     * @return 名前
     */
    public String getLabel() {
        // Returns the model name rather than the stored label field.
        return getName();
    }

    /**
     * データベース・テスト専用の名前取得メソッド.
     * 親クラスのgetLabelメソッドをオーバライドで上書きすると問題が起こる為、用意されたもの
     *
     * @return 名前(ラベル)
     */
    public String getLabelForDBTest() {
        // Reads the label field directly, bypassing the getLabel override.
        return label;
    }

    /**
     * パーテーションに要素があるか否かを返す.
     *
     * @return 要素があるならtrue、ないならfalse
     */
    public boolean hasContents() {
        // True as soon as the contents list holds any element, even one that has no presentation.
        if (getPartition().getContents().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 相対座標系で、オフセット分だけ移動する.
     * 他パーテーション、相関、および内包オブジェクト全てを一緒に移動する.
     *
     * @param offset
     *            オフセット
     */
    public void move(final Vec2d offset) {
        // Clamps the offset to the lane's axis by zeroing the other component of the caller's own
        // Vec2d. For a vertical lane, (5,3) becomes (5,0) and is applied, while (0.0000001,8)
        // becomes (0.0000001,0) and counts as no move.
        if (!isHorizontal) {
            offset.y = 0.0d;
            if (Math.abs(offset.x) < 0.000001) {
                return;
            }
        } else {
            offset.x = 0.0d;
            if (Math.abs(offset.y) < 0.000001) {
                return;
            }
        }
        // Full move with contents, the next lanes and the sub-lanes, but not the other
        // presentations of the partition.
        this.move(offset, false, true, false);
    }

    /**
     * オフセット分だけ移動する.
     *
     * @param offset オフセット
     * @param hasOnlySuper 自分が親の場合、親のみ移動するかどうか
     * @param isContentMove 内包物と自分を移動させる場合はtrue
     * @param isMoveRelatedPartition 相関するパーテーションも移動する場合はtrue
     */
    public void move(final Vec2d offset,
            final boolean hasOnlySuper,
            final boolean isContentMove,
            final boolean isMoveRelatedPartition) {
        // setChanged comes first so observers see the change, and the location is shifted in place
        // by the same offset object that is passed down the chain.
        setChanged();
        this.location.add(offset);
        // Every later lane moves by the same offset. With hasOnlySuper the next lane goes through
        // the single-argument move, which clamps the offset again and always moves its contents.
        if (getNextLane() != null) {
            // 次のレイン移動
            if (hasOnlySuper) {
                getNextLane().move(offset);
            } else {
                getNextLane().move(offset, hasOnlySuper, isContentMove, isMoveRelatedPartition);
            }
        }
        // 下位パーテーション移動
        this.moveSubPartitions(offset, hasOnlySuper, isContentMove);
        // 領域内のオブジェクト移動
        if (isContentMove) {
            this.moveContents(offset);
        }
        // 相関移動
        // The related lanes are the other presentations of this lane's partition. Each lane of
        // the chain has its own, so every one is moved once; they move without their related ones.
        if (isMoveRelatedPartition) {
            List related = getPartition().getPresentations();
            for (int i = 0; i < related.size(); i++) {
                if (related.get(i) != this) {
                    ((ISwimlanePresentation) related.get(i)).move(offset, hasOnlySuper, isContentMove, false);
                }
            }
        }
    }

    /**
     * 下位パーテーション移動.
     *
     * @param offset オフセット
     * @param hasOnlySuper
     * @param isContentMove
     */
    private void moveSubPartitions(final Vec2d offset,
            final boolean hasOnlySuper,
            final boolean isContentMove) {
        ISwimlanePresentation targetPresentation = this.getFirstSubSwimlane();
        // 第一個目の子レーンを移動する。
        // 子レーンに変更がある場合、子レーンの子レーンも変更される。
        if (targetPresentation != null) {
            // Related lanes are never moved from here, so the sub-lane does not move this lane's
            // partition presentations again.
            if (hasOnlySuper) {
                targetPresentation.move(offset);
            } else {
                targetPresentation.move(offset, hasOnlySuper, isContentMove, false);
            }
        }
    }

    /**
     * 直下階層の子レーンを返す。
     * 子レーンがなかったら、<code>null</code>を返す。
     * @return 子レーンのプレゼンテーション
     */
    public ISwimlanePresentation getFirstSubSwimlane() {
        // Looks at the first presentation of each sub-partition and returns the first one that has
        // no previous lane, which is the head of a sub-lane chain. Returns null when there are no
        // sub-partitions or none of them heads a chain.
        List subPs = this.getPartition().getSubGroup();
        for (Iterator i = subPs.iterator(); i.hasNext();) {
            UPartition subP = (UPartition) i.next();
            List subPPs = subP.getPresentations();
            if (subPPs.size() > 0) {
                ISwimlanePresentation presentation =
                    (ISwimlanePresentation) subPPs.get(0);
                if (presentation.getPreviousLane() == null) {
                    return presentation;
                }
            }
        }
        return null;
    }

    /**
     * 内包オブジェクト移動.
     * このパーテーションを移動した為に
     * 一緒に移動する必要のある関連遷移(連結線の始点が動くもの)を移動する
     *
     * @param offset オフセット
     */
    private void moveContents(final Vec2d offset) {
        // Only UStateVertex contents are moved; each one also drags the transitions that must
        // follow it.
        List contents = this.getPartition().getContents();
        Iterator ite = contents.iterator();
        while (ite.hasNext()) {
            UModelElement me = (UModelElement) ite.next();
            if (me instanceof UStateVertex) {
                UStateVertex sv = (UStateVertex) me;
                this.movePresentation(sv, offset);
                this.moveIncoming(sv, offset);
                this.moveOutgoing(sv, offset);
            }
        }
    }

    /**
     * 連結線(アークTO)の移動
     *
     * @param vertex 内包状態頂点
     * @param offset オフセット
     */
    private void moveIncoming(final UStateVertex vertex, final Vec2d offset) {
        // An incoming transition moves when its source is in this lane or a later one. For chain
        // A→B with a transition from B to A, A's pass moves it and B's outgoing check does not, so
        // a transition between two lanes moving together shifts once.
        List incomingList = vertex.getIncomings();
        Iterator ite = incomingList.iterator();
        while (ite.hasNext()) {
            UTransition transition = (UTransition) ite.next();
            UStateVertex source = transition.getSource();
            if (this.isMovableTarget(source)) {
                this.movePresentation(transition, offset);
            }
        }
    }

    /**
     * 連結線(アークFROM)の移動
     *
     * @param vertex 内包状態頂点
     * @param offset オフセット
     */
    private void moveOutgoing(final UStateVertex vertex, final Vec2d offset) {
        // Without a next lane there is nothing to do, because a target inside this same lane is
        // already handled by that target's incoming pass.
        if (this.getNextLane() == null) {
            return;
        }
        List outgoingList = vertex.getOutgoings();
        Iterator ite = outgoingList.iterator();
        while (ite.hasNext()) {
            UTransition transition = (UTransition) ite.next();
            UStateVertex target = transition.getTarget();
            if (this.getNextLane().isMovableTarget(target)) {
                this.movePresentation(transition, offset);
            }
        }
    }

    /**
     * 自分or以降のレーンの内包オブジェクトか判断
     *
     * @param sv 内包状態頂点
     * @return 自分or以降のレーンの内包オブジェクトならtrue、それ以外はfalse
     */
    public boolean isMovableTarget(final UStateVertex sv) {
        // Walks the next-lane chain from this lane. For chain A→B→C, A.isMovableTarget(v in C) is
        // true, while C.isMovableTarget(v in A) is false.
        if (this.getPartition().getContents().contains(sv)) {
            return true;
        } else {
            if (this.getNextLane() == null) {
                return false;
            }
            return this.getNextLane().isMovableTarget(sv);
        }
    }

    /**
     * 関連するオブジェクトを移動する.
     *
     * @param me UModelElement
     * @param offset オフセット
     */
    private void movePresentation(final UModelElement me,
            final Vec2d offset) {
        // Moves only the first presentation; an element without presentations is skipped.
        // setChanged is raised on it before the move.
        List plist = me.getPresentations();
        if (plist.size() == 0) {
            return;
        }
        IJomtPresentation ijp = (IJomtPresentation) plist.get(0);
        ijp.setChanged();
        ijp.move(offset);
    }

    /**
     * 内包物のプレゼンテーションのリストを返す。
     *
     * @return 全内包物のプレゼンテーション
     */
    public List getContents() {
        // Collects the first presentation of each contained element and skips elements with a null
        // or empty list. Each first presentation must be an IRectPresentation or the cast fails.
        UPartition partition = this.getPartition();
        List contents = partition.getContents();
        List result = new ArrayList();
        for (Iterator i = contents.iterator(); i.hasNext();) {
            UModelElement me = (UModelElement) i.next();
            List pList = me.getPresentations();
            if (pList != null && pList.size() >= 1) {
                result.add((IRectPresentation) pList.get(0));
            }
        }
        return result;
    }

    /**
     * サイズを自動で調整する。
     */
    public void resize() {
        // Adjusts this lane and propagates both up and down the partition tree.
        this.resize(UPDATE_TO_BOTH);
    }

    /**
     * サイズを自動で調整する。
     *
     * @param mode 上位&下位パーテーションの変更かどうか
     */
    public void resize(final String mode) {

        // A lane without a model has nothing to measure.
        if (model == null) {
            return;
        }

        // 矩形変更指示された場合、最上位のパーテーションが変更される可能性がある
        boolean isTopDimension = ((UPartition) model).getSuperPartition() == null
        && ((UPartition) model).isDimension();

        // While the undo flag is set, the whole diagram's lanes are realigned once, the flag is
        // cleared, and the per-lane computation is skipped.
        if (SwimlaneUtils.getUndoFlag()) {
            SwimlaneUtils.adjustDiagramLanes(this.getDiagram());
            SwimlaneUtils.setUndoFlag(false);
            return;
        }

        // isRecomputeがtrueの時はすりぬける
        if (this.suppressResize) { return; }

        // Total span of all lanes of this orientation, compared again at the end to decide whether
        // the other lanes of that kind must follow.
        double oldTotalSpan = this.getTotalSpan();

        // 名前部のサイズ
        double topNameBlockSize = NAME_TOP_OFFSET + NAME_BOTTOM_OFFSET
                + TextMetrics.getStringWidth(this.getFont(), this.getName());

        // relationBlockSize is the span floor set by neighbouring levels and stays 0 for an
        // unknown mode. The name needs its text width plus 10 on each side, so a name 60 wide
        // needs 80.
        double relationBlockSize = 0.0d;

        // In SUB mode the floor is the room left in the parent. With a parent span of 300 and
        // other related lanes of 100 and 80, this lane gets at least 120.
        if (mode.equals(UPDATE_TO_SUPER) || mode.equals(UPDATE_TO_BOTH)) {
            relationBlockSize = SwimlaneUtils.childrenSpan(this);
        } else if (mode.equals(UPDATE_TO_SUB)) {
            relationBlockSize = SwimlaneUtils.parentSpanOf(this, false);
            List relationPartitionsPresentations =
                SwimlaneUtils.getRelatedLanes(this);
            for (Iterator i = relationPartitionsPresentations.iterator(); i.hasNext();) {
                ISwimlanePresentation p = (ISwimlanePresentation) i.next();
                if (p != this) {
                    relationBlockSize -= p.getSpan();
                }
            }
        }

        // 内容が空の場合
        if (getPartition().getContents().isEmpty()) {
            // With no contents, the span is the name size or MIN_SIZE, whichever is larger. The
            // current span is kept only when there is no relation floor or when the name needs
            // more than the current span. Example: name 80, span 250, floor 120 gives
            // max(80,100)=100 and then 120, so the lane shrinks; with floor 0 it stays at 250.
            double selfSpan = topNameBlockSize;

            if (selfSpan < this.getMinSpan()) {
                selfSpan = this.getMinSpan();
            }
            if (relationBlockSize == 0.0d || selfSpan > this.getSpan()) {
                selfSpan = Math.max(selfSpan, this.getSpan());
            }
            selfSpan = Math.max(selfSpan, relationBlockSize);

            this.setSpan(selfSpan);

            // A top dimension lane is stretched to reach the top lane's far edge. For a vertical
            // lane at x=400 and a top lane at x=100 with span 150, the length becomes 300+150=450.
            if (isTopDimension) {
                ISwimlanePresentation topLane = SwimlaneUtils.getTopLane(this);
                double length = 0.0d;
                if (this.isHorizontal) {
                    length = Math.abs(this.getLocation().getY() - topLane.getLocation().getY());
                } else {
                    length = Math.abs(this.getLocation().getX() - topLane.getLocation().getX());
                }
                this.setLength(length + topLane.getSpan());
            }
        }
        // 中身がある場合
        else {
            // selfSpanの自動調整
            double oldSpan = this.getSpan();
            // The body rectangle is the union of the content bounds and the lane's own bounds.
            // bodyBlockLength is how far it starts before the lane's location on the span axis,
            // which is 0 or more because the own bounds are included.
            Rectangle2d bodyRect = this.getBodyBlockRect();
            double bodyBlockLength = 0.0d;
            double bodyBlockSpan = bodyRect.width;
            if (!this.isHorizontal) {
                bodyBlockLength = this.getLocation().x - bodyRect.getMinX();
            } else {
                bodyBlockLength = this.getLocation().y - bodyRect.getMinY();
                bodyBlockSpan = bodyRect.height;
            }
            double selfSpan = topNameBlockSize;
            selfSpan = Math.max(selfSpan, bodyBlockSpan);
            selfSpan = Math.max(selfSpan, this.getMinSpan());
            selfSpan = Math.max(selfSpan, relationBlockSize);

            Rectangle2d oldRect = this.getBoundsRect();
            // A changed span is stored minus the part of the body that lies before the location.
            // With selfSpan 200 and a body starting 20 before the lane, the span becomes 180. The
            // lanes that lanesBeyond returns for the old bounds, those with a super partition,
            // grow in length by the full span delta.
            if (selfSpan != oldSpan) {
                this.setSpan(selfSpan - bodyBlockLength);
                List supers =
                    SwimlaneUtils.lanesBeyond((UActivityDiagram) this.getDiagram(),
                            !this.isHorizontal, oldRect);
                for (int i = 0; i < supers.size(); i++) {
                    SwimlanePresentation p =
                        (SwimlanePresentation) supers.get(i);
                    double superLength = p.getLength();
                    UPartition sup = (UPartition) p.getModel();
                    if (sup.getSuperPartition() != null) {
                        p.setLength(superLength + (selfSpan - oldSpan));
                    }
                }
            }

            // selfLengthの自動調整
            double oldLength = this.getLength();
            // Same measurement along the length axis: y for vertical lanes, x for horizontal ones.
            // Because the result is a max with the current length, it can only grow.
            double bodyBLockLength = this.getLocation().y - bodyRect.getMinY();
            double bodyBlockLength2 = bodyRect.height;
            if (this.isHorizontal) {
                bodyBlockLength2 = bodyRect.width;
                bodyBLockLength = this.getLocation().x - bodyRect.getMinX();
            }
            double selfLength = this.getLength();
            selfLength = Math.max(selfLength, bodyBlockLength2);
            selfLength = Math.max(selfLength, this.getMinLength());

            // The growth goes to the last deepest lane in position order. Example: old length 300,
            // body extent 360 and a body offset of 10 add 50 to that lane, after which the whole
            // diagram is realigned.
            if (selfLength != oldLength) {
                List partitions = SwimlaneUtils.deepestLanes((UActivityDiagram) this.getDiagram(),
                        this.isHorizontal);
                if (this.isHorizontal) {
                    SwimlaneUtils.sortByMinY(partitions);
                } else {
                    SwimlaneUtils.sortByMinX(partitions);
                }

                if (partitions.size() > 0) {
                    ISwimlanePresentation lastPresentation =
                        (ISwimlanePresentation) partitions.get(partitions.size() - 1);
                    lastPresentation.setLength(
                            lastPresentation.getLength()
                            + (selfLength
                            - bodyBLockLength
                            - oldLength));
                    SwimlaneUtils.adjustDiagramLanes(this.getDiagram());
                }
            }

        }
        // The next lane is pulled or pushed so it starts exactly at this lane's new far edge, and
        // it moves its successors along with it.
        if (this.getNextLane() != null) {
            this.moveNextLane();
        }

        UActivityDiagram dgm =
            (UActivityDiagram) this.getDiagram();
        // Only the last lane of the chain triggers resizing of the lanes of its kind, so a chain
        // does not repeat that work for every lane.
        if (oldTotalSpan != this.getTotalSpan()) {
            ISwimlanePresentation lastPresentation =
                SwimlaneUtils.lastLane(this);
            if (this.equals(lastPresentation)) {
                SwimlaneUtils.resizeLanesOfKind(dgm, lastPresentation);
            }
        }

        // Name-block and tree propagation run only for a named partition whose diagram already
        // lists this presentation.
        if (this.isCompleteModel()) {
            this.changeNameBlockHeight();

            if (mode.equals(UPDATE_TO_BOTH)) {
                this.resizeAllSubPartitions((UPartition) this.getModel());
                this.resizeAllSuperPartitions((UPartition) this.getModel());
            } else if (mode.equals(UPDATE_TO_SUPER)) {
                this.resizeAllSuperPartitions((UPartition) this.getModel());
            } else if (mode.equals(UPDATE_TO_SUB)) {
                this.resizeAllSubPartitions((UPartition) this.getModel());
            }
            // Positions are settled once sizes are final: aligned to the parent, state locations
            // refitted to the new length, and then the diagram lanes realigned.
            SwimlaneUtils.alignToSuperPartition(getPartition());

            // 新しいlengthに応じてstateの位置を調整する。
            SwimlaneUtils.adjustStateLocations(this);

            SwimlaneUtils.adjustDiagramLanes(this.getDiagram());
        }
    }

    /**
     * Only the head of this lane's sub-lane chain is resized; its UPDATE_TO_SUB pass moves its own
     * next lanes and continues one level further down.
     */
    private void resizeAllSubPartitions(final UPartition partition) {
        ISwimlanePresentation firstSubPartitionP =
            this.getFirstSubSwimlane();
        if (firstSubPartitionP != null) {
            firstSubPartitionP.resize(UPDATE_TO_SUB);
        }
    }

    /*
     * 名前付きのモデルがあり、図に登録済みかどうかを返す。
     */
    private boolean isCompleteModel() {
        // False for a missing partition, an empty partition name, a missing diagram, or a diagram
        // that does not list this presentation.
        UPartition partition = (UPartition) this.getModel();
        UActivityDiagram diagram = (UActivityDiagram) this.getDiagram();
        if (partition == null) { return false; }
        if (partition != null && partition.getName().getName().equals("")) {
            return false;
        }
        if (diagram == null) { return false; }
        if (!diagram.getPresentations().contains(this)) { return false; }
        return true;
    }

    private void changeNameBlockHeight() {
        // A top partition only gets its length reset. A leaf deeper than the recorded maximum
        // raises the maximum and resizes all deepest lanes. Any other leaf gets its own name
        // height scaled by (max - level + 1), for example 36 at level 2 under max 3 giving 72, and
        // then updates its ancestors. Non-leaf lower lanes are left alone.
        UPartition thisP = (UPartition) this.getModel();
        if (thisP == null) { return; }

        if (thisP.getSuperPartition() == null) {
            this.changeTopNameBlockHeight();
            return;
        }

        if (thisP.getSubGroup().size() == 0) {
            UActivityDiagram dgm = (UActivityDiagram) this.getDiagram();
            int dgmMaxLevel = this.getDgmMaxLevel(dgm);
            int thisLevel = thisP.getLevel();

            if (thisLevel > dgmMaxLevel) {
                this.setDgmMaxLevel(dgm, thisLevel);
                this.changeAllDeepestPartitionNameBlockHeight(dgm);
            }
            else if (thisLevel < dgmMaxLevel || thisLevel == dgmMaxLevel) {
                this.setNameBlockHeight(
                        this.getMyNameBlockHeight() * (dgmMaxLevel - thisLevel + 1));

                this.changeSuperPartitionNameBlockHeight();
            }
        }
    }

    /**
     * Despite the height wording, this sets the top lane's length to the diagram length computed
     * by SwimlaneUtils.
     */
    private void changeTopNameBlockHeight() {
        UActivityDiagram dgm = (UActivityDiagram) this.getDiagram();
        this.setLength(SwimlaneUtils.getDiagramLength(dgm, this));
    }

    /**
     * Resizes the parent's first presentation in SUPER mode, which climbs one level per call until
     * a partition without a super partition is reached.
     */
    private void resizeAllSuperPartitions(final UPartition partition) {
        UPartition superPartition = partition.getSuperPartition();

        if (superPartition != null) {
            ISwimlanePresentation superP =
                SwimlaneUtils.firstPresentation(superPartition);
            if (superP != null) {
                superP.resize(UPDATE_TO_SUPER);
            }
        }
    }

    /**
     * 親パーテーションのネーム領域の高さを変更する。
     */
    public void changeSuperPartitionNameBlockHeight() {
        // Each ancestor's first presentation gets a name height measured from the ancestor's name
        // in the calling lane's font. The walk then continues from that ancestor until the top.
        UPartition superPartition = ((UPartition) this.getModel()).getSuperPartition();
        if (superPartition == null) { return; }
        ISwimlanePresentation superPresentation =
            SwimlaneUtils.firstPresentation(superPartition);

        if (superPresentation != null) {
            superPresentation.setNameBlockHeight(
                    this.getNameBlockHeight(superPresentation.getName()));
            superPresentation.changeSuperPartitionNameBlockHeight();
        }

    }

    /**
     * The diagram is marked modified in EntityStore before the per-orientation level is written.
     */
    private void setDgmMaxLevel(final UActivityDiagram dgm, final int dgmMaxLevel) {
        EntityStore.markActiveModified(dgm);
        if (this.isHorizontal()) {
            dgm.setHorizontalMaxLevel(dgmMaxLevel);
        } else {
            dgm.setVerticalMaxLevel(dgmMaxLevel);
        }
    }

    private int getDgmMaxLevel(final UActivityDiagram dgm) {
        if (this.isHorizontal()) {
            return dgm.getHorizontalMaxLevel();
        } else {
            return dgm.getVerticalMaxLevel();
        }
    }

    /**
     * Takes the first top partition of this orientation, collects the leaves under each of its
     * sub-partitions, and fully resizes the first presentation of each leaf so all of them pick up
     * the new maximum level.
     */
    private void changeAllDeepestPartitionNameBlockHeight(final UActivityDiagram dgm) {
        UPartition thisPartition = null;
        if (this.isHorizontal()) {
            thisPartition =
                SwimlaneUtils.firstHorizontalPartition(dgm);
        } else {
            thisPartition =
                SwimlaneUtils.firstVerticalPartition(dgm);
        }
        if (thisPartition != null) {
            List subPartitions = thisPartition.getSubGroup();
            for (int i = 0; i < subPartitions.size(); i++) {
                UPartition subP = (UPartition) subPartitions.get(i);
                List deepestPartitions = new ArrayList();
                SwimlaneUtils.collectLeaves(subP, deepestPartitions);
                for (int j = 0; j < deepestPartitions.size(); j++) {
                    SwimlaneUtils.firstPresentation(
                            (UPartition) deepestPartitions.get(j)).resize();
                }
            }
        }
    }

    /**
     * Sums over every lane of this lane's orientation on the diagram, not just this chain.
     */
    private double getTotalSpan() {
        UActivityDiagram dgm = (UActivityDiagram) this.getDiagram();
        if (this.isHorizontal) {
            return SwimlaneUtils.horizontalSpanTotal(dgm);
        } else {
            return SwimlaneUtils.verticalSpanTotal(dgm);
        }
    }

    /**
     * Spanを変更する(保存はしない).<br>
     * 水平パーテーションなら縦幅、垂直パーテーションなら横幅を変更したことになる。
     *
     * @param span
     *            new Span
     */
    public void setSpan(final double span) {
        // For a horizontal lane this passes through the overridden setHeight, which also
        // recomputes a leaf's name height.
        if (this.isHorizontal) {
            this.setHeight(span);
        } else {
            this.setWidth(span);
        }
    }

    /**
     * Lengthを変更する(保存はしない).<br>
     * 水平パーテーションなら横幅、垂直パーテーションなら縦幅を変更したことになる。
     *
     * @param length
     *            new Length
     */
    public void setLength(final double length) {
        // For a vertical lane the length is the height, so the setHeight override also refreshes
        // the name height.
        if (this.isHorizontal) {
            this.setWidth(length);
        } else {
            this.setHeight(length);
        }
    }

    /**
     * {@inheritDoc}
     * サイズ変更後、必要に応じて他のレーンを調整する.
     */
    public void setSize(final double w, final double h) {
        // Snapshots are taken before super.setSize so that only real changes trigger the
        // diagram-wide span resize or the sibling length sync.
        double beforeSpan = this.getTotalSpan();
        double beforeLength = this.getLength();

        super.setSize(w, h);

        if (beforeSpan != this.getTotalSpan()) {
            SwimlaneUtils.resizeLanesOfKind((UActivityDiagram) this.getDiagram(),
                    SwimlaneUtils.lastLane(this));
        }

        if (beforeLength != this.getLength()) {
            SwimlaneUtils.syncSiblingLanes((UActivityDiagram) this.getDiagram(), this);
        }

    }

    /**
     * 次のレーンを移動する
     */
    private void moveNextLane() {
        // The locals shadow the fields. leftLane is the next lane's own previous link, normally
        // this lane. If that link is empty, the next lane is moved to coordinate 0 on the span
        // axis. Otherwise it is moved to previous.location + previous.span; for a vertical
        // previous at x 100 with span 150 and a next lane at 280, the offset is -30.
        ISwimlanePresentation rightLane = this.getNextLane();
        ISwimlanePresentation leftLane =
            rightLane.getPreviousLane();

        if (leftLane == null) {
            Pnt2d loc = rightLane.getLocation();
            if (this.isHorizontal) {
                Vec2d offset = new Vec2d(0.0, -loc.y);
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            } else {
                Vec2d offset = new Vec2d(-loc.x, 0.0);
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            }
        } else {
            if (this.isHorizontal) {
                double offsetLine = leftLane.getLocation().y
                        + leftLane.getSpan() - rightLane.getLocation().y;
                Vec2d offset = new Vec2d(0d, offsetLine);
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            } else {
                double offsetLine = leftLane.getLocation().x
                    + leftLane.getSpan() - rightLane.getLocation().x;
                Vec2d offset = new Vec2d(offsetLine, 0d);
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            }
        }
    }

    /**
     * レインの幅
     *
     * @return 幅
     */
    public double getSpan() {
        // Span is the cross-lane extent: height for horizontal lanes, width for vertical ones.
        if (this.isHorizontal) {
            return this.getHeight();
        } else {
            return this.getWidth();

        }
    }

    /**
     * レインの長さ
     *
     * @return 長さ
     */
    public double getLength() {
        // Length is the extent along the lane: width for horizontal lanes, height for vertical
        // ones.
        if (this.isHorizontal) {
            return this.getWidth();
        } else {
            return this.getHeight();
        }
    }

    /**
     *
     * 最小Span
     *
     * @return ～の最小Span
     */
    public double getMinSpan() {
        return MIN_SIZE;
    }

    /**
     * 最小Length
     *
     * @return ～の最小Length
     */
    public double getMinLength() {
        // Leaves room for the label on top of the MIN_SIZE floor.
        return getLabelHeight() + MIN_SIZE;
    }

    /**
     * 最小の幅
     *
     * @return 幅
     */
    public double getMinWidth() {
        return MIN_SIZE;
    }

    /**
     * 最小の高さ
     *
     * @return 高さ
     */
    public double getMinHeight() {
        return MIN_SIZE;
    }

    /**
     *既定の幅
     *
     *@return 幅
     */
    public double getDefaultWidth() {
        // Width is the length for horizontal lanes and the span for vertical ones.
        if (this.isHorizontal) {
            return this.getDefaultLength();
        } else {
            return this.getDefaultSpan();
        }
    }

    /**
     * {@inheritDoc}
     *
     * 名前領域と本体領域のどちらか大きい長さを返す。
     *
     */
    public double getDefaultSpan() {
        // A name 50 wide needs 70. A content rectangle 200 wide starting 30 before the location
        // needs 170. The result is max(70,170,100)=170. Only the contents are measured here, not
        // the lane's own bounds.
        double nameBlockWidth = NAME_TOP_OFFSET
                + TextMetrics.getStringWidth(this.getFont(), this.getName())
                + NAME_BOTTOM_OFFSET;

        double bodyWidth = 0d;
        double bodyRectLeftOffsetWidth = 0d;
        double width = 0d;
        Rectangle2d bodyRect = this.getInternalBodyBlockRect();

        if (!this.isHorizontal) {
            bodyWidth = bodyRect.getWidth();
            bodyRectLeftOffsetWidth =
                this.getLocation().x - bodyRect.getMinX();
        } else {
            bodyWidth = bodyRect.getHeight();
            bodyRectLeftOffsetWidth =
                this.getLocation().y - bodyRect.getMinY();
        }

        width = Math.max(nameBlockWidth, bodyWidth - bodyRectLeftOffsetWidth);
        width = Math.max(width, this.getMinSpan());

        return width;
    }

    /**
     *既定の高さ
     *
     *@return 高さ
     */
    public double getDefaultHeight() {
        // Height is the span for horizontal lanes and the length for vertical ones.
        if (this.isHorizontal) {
            return this.getDefaultSpan();
        } else {
            return this.getDefaultLength();
        }
    }

    /**
     * {@inheritDoc}
     * 名前領域と本体領域のどちらか大きい幅を返す。
     */
    public double getDefaultLength() {
        // With no visible contents the default is just the minimum length. Otherwise the content
        // rectangle is extended to include the lane's location, and its extent along the lane is
        // raised to at least the diagram length and the minimum.
        UActivityDiagram dgm = (UActivityDiagram) this.getDiagram();
        double dgmLength = SwimlaneUtils.getDiagramLength(dgm, this);

        Rectangle2d bodyRect = this.getInternalBodyBlockRect();
        if (bodyRect.isEmpty()) {
            return this.getMinLength();
        }
        bodyRect.add(this.getLocation());

        double height = 0d;
        if (!this.isHorizontal) {
            height = bodyRect.getHeight();
        } else {
            height = bodyRect.getWidth();
        }

        height = Math.max(dgmLength, height);
        height = Math.max(height, this.getMinLength());
        return height;
    }

    /**
     * <p>自分の名前表示領域の高さを根底的な長さ値を立てて計算する.</p>
     *
     * <p>根底は＋１０，名前範囲の幅，＋１０，の順で構成されている</p>
     *
     * @return 自分の名前領域の高さ
     */
    public double getMyNameBlockHeight() {
        // A null name is measured as "m" so the block still has one line of text height; the
        // result is 10 + text height + 10.
        String name = this.getName();
        if (name == null) {
            name = "m";
        }
        return NAME_TOP_OFFSET
                + TextMetrics.getStringHeight(this.getFont(), name)
                + NAME_BOTTOM_OFFSET;
    }

    /**
     * ネ領域の高さを計算する
     *
     * @param nameStr
     * @return ネ領域の高さ
     */
    public double getNameBlockHeight(final String nameStr) {
        // Same formula for any given name, measured in this lane's font.
        String name = nameStr;
        if (name == null) {
            name = "m";
        }
        return NAME_TOP_OFFSET
                + TextMetrics.getStringHeight(this.getFont(), name)
                + NAME_BOTTOM_OFFSET;
    }

    /**
     * 内部本体の矩形(内包物のプレゼンテーションを囲む矩形)。
     * オブジェクトフロー状態は半分の大きさで計算する。
     *
     * @return 内部本体の矩形
     *
     * @see #getBodyBlockRect()
     */
    private Rectangle2d getInternalBodyBlockRect() {
        // Every presentation of an ordinary content counts. An object flow state counts only
        // through its first presentation, replaced by a detached RectPresentation at the same
        // location with its size halved along the span axis.
        UPartition partition = this.getPartition();

        List contents = partition.getContents();
        List presentations = new ArrayList(contents.size());

        for (Iterator i = contents.iterator(); i.hasNext();) {
            UModelElement me = (UModelElement) i.next();
            if (!(me instanceof UObjectFlowState)) {
                presentations.addAll(me.getPresentations());
            } else {
                if ((me).getPresentations().size() > 0) {
                    IObjectFlowStatePresentation orgPresentation =
                        (IObjectFlowStatePresentation) (me)
                        .getPresentations().get(0);
                    IRectPresentation copyPresentation =
                        new RectPresentation();
                    copyPresentation.setLocation(
                            orgPresentation.getLocation());
                    if (this.isHorizontal) {
                        copyPresentation.setSize(orgPresentation.getWidth(),
                                orgPresentation.getHeight() / 2d);
                    } else {
                        copyPresentation.setSize(orgPresentation.getWidth() / 2d,
                                orgPresentation.getHeight());
                    }
                    presentations.add(copyPresentation);
                }
            }
        }
        return PresentationUtils.unionVisibleBounds(presentations, true);
    }

    /**
     * 本体領域の矩形(内部本体の矩形と自身の矩形を合わせたもの)。
     *
     * @return 本体矩形
     */
    private Rectangle2d getBodyBlockRect() {

        // Adds the lane's own bounds, so the result always covers the lane itself.
        Rectangle2d r = this.getInternalBodyBlockRect();
        r.add(this.getBoundsRect());

        return r;
    }

    /**
     * 前に隣接する入れ替え可能領域を返す。存在しない場合は<code>null</code>を返す。
     *
     * @return 前に隣接する入れ替え可能領域のプレゼンテーション
     */
    public ISwimlanePresentation getPreviousLane() {
        // The previous link is stored in leftLane and the next link in rightLane whatever the
        // orientation.
        return this.leftLane;
    }

    /**
     * 次に隣接する入れ替え可能領域を返す。存在しない場合は<code>null</code>を返す。
     *
     * @return 次に隣接する入れ替え可能領域のプレゼンテーション
     */
    public ISwimlanePresentation getNextLane() {
        return this.rightLane;
    }

    /**
     * 前の入れ替え可能領域を設定する(<b>保存はされない</b>).<br>
     * 周りとのつながりの配慮はしていない.
     *
     * @param presentation
     *            変更する前の入れ替え可能領域のプレゼンテーション
     */
    public void setPreviousLane(final ISwimlanePresentation presentation) {
        // Only this side of the link is changed; the neighbour's back link is left to the caller.
        this.setChanged();
        this.leftLane = presentation;
    }

    /**
     * 次の入れ替え可能領域を設定する(<b>保存はされない</b>).<br>
     * 周りとのつながりの配慮はしていない.
     *
     * @param presentation
     *            変更する次の入れ替え可能領域のプレゼンテーション
     */
    public void setNextLane(final ISwimlanePresentation presentation) {
        this.setChanged();
        this.rightLane = presentation;
    }

    /**
     * 左隣に新しい入れ替え可能領域を追加する(<b>保存はされない</b>).
     *
     * @param presentation
     *            新しい入れ替え可能領域のプレゼンテーション
     */
    public void insertPreviousLane(final ISwimlanePresentation presentation) {

        // Splices into the chain without moving anything. For A↔C, C.insertPreviousLane(B) gives
        // A.next=B, B.prev=A, B.next=C and C.prev=B.
        if (this.leftLane != null) {
            this.leftLane.setNextLane(presentation);
        }
        presentation.setPreviousLane(this.leftLane);
        presentation.setNextLane(this);
        this.setPreviousLane(presentation);
    }

    /**
     * 右隣に新しい入れ替え可能領域を追加する(<b>保存はされない</b>).
     *
     * @param presentation
     *            新しい入れ替え可能領域のプレゼンテーション
     */
    public void insertNextLane(final ISwimlanePresentation presentation) {

        // Mirror of insertPreviousLane: the old next lane, the new lane and this lane are relinked
        // on the right side.
        if (this.rightLane != null) {
            this.rightLane.setPreviousLane(presentation);
        }
        presentation.setNextLane(this.rightLane);
        presentation.setPreviousLane(this);
        this.setNextLane(presentation);
    }

    /**
     * 領域を削除する時に、隣接する入替可能領域と自身との縮約を行う。<br>
     * 次のレーンは自身の幅の分だけ前に移動する。
     *
     */
    public void preRemove() {
        // The next lane and, through its cascade, every later lane shift back by this lane's span
        // together with their contents. The neighbours are then linked to each other and this
        // lane's links are cleared. For a vertical span of 150, a next lane at x 300 moves to 150.
        ISwimlanePresentation rightLane = this.getNextLane();
        ISwimlanePresentation leftLane =
            this.getPreviousLane();

        if (rightLane != null) {
            if (this.isHorizontal) {
                Vec2d offset = new Vec2d(0d, -this.getSpan());
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            } else {
                Vec2d offset = new Vec2d(-this.getSpan(), 0);
                SwimlaneUtils.moveContentsAligned(rightLane, offset, true);
                rightLane.move(offset, false, true, false);
            }
            rightLane.setPreviousLane(leftLane);
            this.setNextLane(null);
        }
        if (leftLane != null) {
            leftLane.setNextLane(rightLane);
            this.setPreviousLane(null);
        }
    }

    /**
     * <p>
     * ダイアグラムのdgmMaxLevelを、最も深いパーテーションのレベルに合わせて変更する
     * </p>
     */
    public void changeDgmMaxLevel() {
        // Recomputes the deepest leaf level under the first top partition of this orientation. It
        // is -1 when there are no leaves and is written only when it differs.
        UActivityDiagram dgm =
            (UActivityDiagram) this.getDiagram();
        if (dgm != null) {
            UPartition firstTopPartition =
                SwimlaneUtils.findLane(dgm, this.isHorizontal());

            List deepestPartitions = new ArrayList();
            if (firstTopPartition != null) {
                SwimlaneUtils.collectLeaves(firstTopPartition,
                        deepestPartitions);
            }

            int dgmMaxLevel = -1;
            for (Iterator i = deepestPartitions.iterator(); i.hasNext();) {
                UPartition p = (UPartition) i.next();
                int level = p.getLevel();
                if (level > dgmMaxLevel) {
                    dgmMaxLevel = level;
                }
            }
            if (dgmMaxLevel == this.getDgmMaxLevel(dgm)) {
                return;
            }
            if (this.isHorizontal()) {
                dgm.setHorizontalMaxLevel(dgmMaxLevel);
            } else {
                dgm.setVerticalMaxLevel(dgmMaxLevel);
            }
        }
    }

    /**
     * <p>
     * 包含物を含めた全部のレヤーをSwimlaneの深度に設定する。
     * </p>
     *
     * @param depth
     *            パーテーション深度
     */
    public void setDepth(final int depth) {
        // Shifts each contained element and its transitions by the same delta, depth - getDepth(),
        // so their layering relative to the lane is kept. super.setDepth runs last because the
        // delta needs the old depth.
        UPartition me = this.getPartition();

        if (!this.isValidModel(me)) { return; }
        List stateVertices = this.resetArray(me);
        Object[] objs = stateVertices.toArray();
        for (int i = 0; i < objs.length; i++) {
            UModelElement mm = (UModelElement) objs[i];
            // A transition can appear twice, as outgoing of one content and incoming of another;
            // only its first occurrence is shifted.
            if (stateVertices.indexOf(mm) != i) {
                continue;
            }
            if (mm.getPresentations() == null
                    || mm.getPresentations().isEmpty()) {
                continue;
            }
            IJomtPresentation p = (IJomtPresentation) mm.getPresentations().get(0);
            p.setDepth(p.getDepth() + depth - this.getDepth());
            p.notifyObservers(null);
        }
        super.setDepth(depth);
    }

    /**
     * 包含物と遷移の要素のリストを返す。
     *
     * @param me 内部PresentationModelあり
     * @return 包含物と遷移の要素のリストを返す
     */
    public List resetArray(final UPartition me) {
        // Returns contents first, then each vertex's outgoing and incoming transitions, possibly
        // with repeats. Every content must be a UStateVertex or the cast throws.
        List result = new ArrayList();
        List contents = me.getContents();

        result.addAll(contents);

        Object[] stateVertices = contents.toArray();
        for (int i = 0; i < stateVertices.length; i++) {
            UStateVertex sv = (UStateVertex) stateVertices[i];
            List transitions = sv.getOutgoings();
            if (!transitions.isEmpty()) {
                result.addAll(transitions);
            }
            transitions = sv.getIncomings();
            if (!transitions.isEmpty()) {
                result.addAll(transitions);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * ネーム領域の高さを登録する処理を追加する.
     */
    public void storeState(final Hashtable table) {

        // 右レーンが存在する
        if (this.rightLane != null) {
            // Explicit existence flags are stored beside the references so restoreState can clear
            // a link that was empty when the state was taken.
            table.put("rightLane", this.rightLane);
            table.put("isRightLaneExist", true);
        }
        // 右レーンが存在しない
        else {
            table.put("isRightLaneExist", false);
        }

        // 左レーンが存在する
        if (this.leftLane != null) {
            table.put("leftLane", this.leftLane);
            table.put("isLeftLaneExist", true);
        }
        // 左レーンが存在しない
        else {
            table.put("isLeftLaneExist", false);
        }

        table.put("isHorizontal", this.isHorizontal);
        table.put("nameBlockHeight", new Double(this.nameBlockHeight));
        super.storeState(table);
    }

    /**
     * {@inheritDoc}
     *
     * ネーム領域の高さを読み出す処理を追加する.
     */
    public void restoreState(final Hashtable table) {
        // A stored reference is applied first, and a false flag then forces the link back to null;
        // keys missing from the table leave fields unchanged.
        this.setChanged();
        Object t = null;

        if ((t = table.get("rightLane")) != null) {
            this.rightLane = (ISwimlanePresentation) t;
        }
        if ((t = table.get("isRightLaneExist")) != null) {
            if (!((Boolean) t).booleanValue()) {
                this.rightLane = null;
            }
        }

        if ((t = table.get("leftLane")) != null) {
            this.leftLane = (ISwimlanePresentation) t;
        }
        if ((t = table.get("isLeftLaneExist")) != null) {
            if (!((Boolean) t).booleanValue()) {
                this.leftLane = null;
            }
        }

        if ((t = table.get("isHorizontal")) != null) {
            this.isHorizontal = ((Boolean) t).booleanValue();
        }
        if ((t = table.get("nameBlockHeight")) != null) {
            this.nameBlockHeight = ((Double) t).doubleValue();
        }

        super.restoreState(table);
    }

    /**
     * 領域を削除する(<b>保存はされない</b>).
     */
    public void remove() {
        // The maximum level is recalculated before unlinking, and preRemove closes the gap left by
        // this lane before the inherited removal.
        this.changeDgmMaxLevel();
        // preRemoveでレーン移動
        this.preRemove();
        super.remove();
    }

    /**
     * The copy starts unlinked so it never joins the original's chain.
     */
    public Object clone() {
        SwimlanePresentation clone = null;

        clone = (SwimlanePresentation) super.clone();

        clone.leftLane = null;
        clone.rightLane = null;

        return clone;
    }

    public void validate(final ModelDocument doc) {
        // Checks the diagram link, then the chain of the top partition, then the inherited rules.
        this.validateDiagram(doc);
        this.validateModel();
        super.validate(doc);
    }

    private void validateModel() {
        // Runs only on the top lane. It gathers the first presentation of each sub-partition,
        // reporting a missing one with its index. It sorts them by position and checks that only
        // the first has no previous link and only the last has no next link.
        if (this.isTop()) {
            List topGroup = ((UPartition) this.model).getSubGroup();

            List presentationList = new ArrayList();
            int subGroupIndex = 0;
            for (Iterator i = topGroup.iterator(); i.hasNext();) {
                UPartition topP = (UPartition) i.next();
                ISwimlanePresentation presentation =
                    SwimlaneUtils.firstPresentation(topP);
                if (presentation == null) {
                    this.errorMsg(this, "model's SubGroup["
                            + subGroupIndex + "]'s presentation is NULL");
                } else {
                    presentationList.add(presentation);
                }
                subGroupIndex++;
            }
            if (this.isHorizontal()) {
                SwimlaneUtils.sortByMinY(presentationList);
            } else {
                SwimlaneUtils.sortByMinX(presentationList);
            }

            for (Iterator i = presentationList.iterator(); i.hasNext();) {
                SwimlanePresentation sm =
                    (SwimlanePresentation) i.next();
                int index = presentationList.indexOf(sm);
                if (sm.getPreviousLane() != null && index == 0) {
                    this.entityErrorMsg(this, "Swimlane");
                }
                if (sm.getPreviousLane() == null && index != 0) {
                    this.entityErrorMsg(this, "Swimlane");
                }
                if (sm.getNextLane() == null
                        && index != presentationList.size() - 1) {
                    this.entityErrorMsg(this, "Swimlane");
                }
                if (sm.getNextLane() != null
                        && index == presentationList.size() - 1) {
                    this.entityErrorMsg(this, "Swimlane");
                }
            }
        }
    }

    /**
     * The diagram must be an entity of the document and must list this presentation among its
     * presentations; a null diagram is not reported.
     */
    private void validateDiagram(final ModelDocument doc) {
        UDiagram dgm = this.getDiagram();
        if (dgm != null) {
            if (!doc.containsEntity((StateEditable) dgm)) {
                this.entityErrorMsg(this, "diagram");
            }

            if (!dgm.getPresentations().contains(this)) {
                this.inverseErrorMsg(this, "diagram");
            }
        }
    }

    /**
     * サポートするKeyがfontなら<code>true</code>それ以外は<code>false</code>を返す。
     *
     * @param key プロパティキー
     */
    public boolean isSupportedStyleKey(final String key) {
        // Only the font style is accepted.
        if (key.equals("font")) {
            return true;
        }
        return false;
    }

    /**
     * レーンの名前表示領域の高さを得る。
     *
     * @return レーンの名前表示領域の高さ
     */
    public double getNameBlockHeight() {
        // Value kept by setNameBlockHeight, the setHeight override and restoreState.
        return this.nameBlockHeight;
    }

    /**
     * 開始点を返す(水平方向の場合はもう少し下がる)
     */
    public Pnt2d getLabelEditerLocation() {
        // Horizontal lanes offset the editor by the default label size. With width 60 and height
        // 20, a location of (0,0) gives (-50,20).
        if (this.isHorizontal) {
            Pnt2d p = super.getLocation();
            p.x = p.x - this.getDefaultLabelWidth() + this.getDefaultLabelHeight() / 2d;
            p.y = p.y + this.getDefaultLabelWidth() / 2d - this.getDefaultLabelHeight() / 2d;
            return p;
        }
        return super.getLocation();
    }

    /**
     * レーンの名前表示領域の高さを設定する。
     *
     * @param height
     *            レーンの名前表示領域の高さ
     */
    public void setNameBlockHeight(final double height) {
        // setChanged fires only on a real change, so repeated equal values do not notify
        // observers.
        if (this.nameBlockHeight != height) {
            this.setChanged();
            this.nameBlockHeight = height;
        }
    }

    /**
     * このSwimlaneの最上位Partitionのdimensionを返す。
     */
    public boolean isDimension() {
        // Reports the dimension flag of the top partition of this orientation, not of this lane's
        // own partition.
        if (this.model != null) {
            UPartition topPartition =
                SwimlaneUtils.findLane(
                        (UActivityDiagram) this.getDiagram(), this.isHorizontal);
            if (topPartition != null) {
                return topPartition.isDimension();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * このSwimlaneの Partitionが連結以後の最上位Partitionであるかどうかを返す。
     *
     * @return 最上位ならtrue、それ以外はfalse
     */
    public boolean isTop() {
        // True only when this partition is the lane that findLane returns for this orientation.
        if (this.model != null) {
            if (((UPartition) this.model).equals(
                    SwimlaneUtils.findLane(
                            (UActivityDiagram) this.getDiagram(), this.isHorizontal))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Pnt2dを再設定する。内包物も移動量に応じて移動する。
     *
     * @param loc
     *            Pnt2d
     */
    public void setLocation(final Pnt2d loc) {
        // The delta is taken before super.setLocation changes the location; contents move first by
        // that delta.
        this.moveSubsWithPartion((UPartition) getModel(),
                loc.x - getLocation().x, loc.y - getLocation().y);
        super.setLocation(loc);
    }

    // 　子に同期
    private void moveSubsWithPartion(final UPartition superPartition, final double x, final double y) {
        // Moves only the first presentation of each content, and along one axis only: x for
        // horizontal lanes, y for vertical ones.
        if (superPartition == null) { return; }
        List contents = superPartition.getContents();
        for (Iterator i = contents.iterator(); i.hasNext();) {
            UModelElement childModel = (UModelElement) i.next();
            List childPresentations = childModel.getPresentations();
            if (childPresentations.isEmpty()) {
                continue;
            }
            JomtPresentation childPresentation =
                (JomtPresentation) childPresentations.get(0);
            if (this.isHorizontal()) {
                childPresentation.setLocation(
                        new Pnt2d(
                                childPresentation.getLocation().x + x
                                , childPresentation.getLocation().y));
            } else {
                childPresentation.setLocation(
                        new Pnt2d(
                                childPresentation.getLocation().x
                                , childPresentation.getLocation().y + y));
            }
        }
    }

    /**
     * Every height change, including those from setSpan and setLength, refreshes a leaf's name
     * height. Below the maximum level it scales by (max - level + 1), for example 30 at level 0
     * under max 2 giving 90; otherwise it uses its own height.
     */
    public void setHeight(final double h) {
        super.setHeight(h);

        UPartition thisP = (UPartition) this.getModel();
        if (thisP == null) { return; }

        if (thisP.getSubGroup().size() == 0) {
            UActivityDiagram dgm = (UActivityDiagram) this.getDiagram();
            int dgmMaxLevel = this.getDgmMaxLevel(dgm);
            int thisLevel = thisP.getLevel();

            if (thisLevel < dgmMaxLevel) {
                this.setNameBlockHeight(
                        this.getMyNameBlockHeight() * (dgmMaxLevel - thisLevel + 1));
            } else {
                this.setNameBlockHeight(this.getMyNameBlockHeight());
            }
        }
    }
}
