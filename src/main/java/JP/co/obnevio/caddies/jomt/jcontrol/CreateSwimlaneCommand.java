/*
 * Adds a swimlane, meaning a new UPartition shown by the given presentation, to an activity
 * diagram. A caller fills the fields through the setters and then calls execute. execute checks
 * the inputs, creates and names the partition, and either lays out the first lane over the
 * diagram's elements or places the lane beside or inside an existing one. It then syncs the lanes
 * around it, shifts lanes for new nesting levels and commits. The insert and fit methods write the
 * lane's location, length and span directly, and partition and partitionName stay on the instance
 * between calls.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.IconLoader;
import unnamed.ResourceManager;
import unnamed.PresentationEdgeScroller;
import unnamed.SwimlaneElement;
import unnamed.SwimlaneUtils;
import unnamed.DiagramEditorView;

/**
 * スイムレーン生成コマンド。
 */
public class CreateSwimlaneCommand extends BaseCommand {
    /** デバッグ中か。 */
    private boolean debug = false;

    /** スイムレーン。 */
    private IUPresentation swimlanePresentation;
    /** 親パーティション。 */
    private IUPresentation parentPresentation;
    /** デフォルトスパン。 */
    private double defaultSpan = 175;
    /** フローチャートか。 */
    private boolean flowchart = false;
    /** 図。 */
    private UDiagram diagram;
    /** パーティション。 */
    private UPartition partition;
    /** パーティション名。 */
    private String partitionName = null;

    /** コマンド実行後、保存するか。 */
    private boolean saveAfter = false;

    /**
     * スイムレーンプレゼンテーションをセットする。
     *
     * @param presentation スイムレーンプレゼンテーション。
     */
    public void setSwimlanePresentation(
            IUPresentation presentation) {
        // execute casts this object to SwimlanePresentation, ISwimlanePresentation and
        // ILabelPresentation, so it must implement all three; a null value makes execute return
        // with no change.
        this.swimlanePresentation = presentation;
    }

    /**
     * 親パーティションプレゼンテーションをセットする。
     *
     * @param presentation 親パーティションプレゼンテーション。
     */
    public void setParentPresentation(
            IUPresentation presentation) {
        // When set, its model is cast to UPartition and used directly as the super partition, so
        // the orientation lookup in execute is skipped.
        this.parentPresentation = presentation;
    }

    /**
     * フローチャートの可否をセットする。
     *
     * @param flowchart true ... フローチャート。
     */
    public void setFlowchart(boolean flowchart) {
        // Only selects which resource label key execute uses when it generates a partition name.
        this.flowchart = flowchart;
    }

    /**
     * ダイアグラムをセットする。
     *
     * @param diagram ダイアグラム。
     */
    public void setDiagram(UDiagram diagram) {
        // execute returns at once unless this is a UActivityDiagram.
        this.diagram = diagram;
    }

    /**
     * コマンド実行後に保存するかどうかのフラグをセットする。
     *
     * @param saveAfter コマンド実行後に保存するかどうかのフラグ。
     */
    public void setSaveAfter(boolean saveAfter) {
        // Passed to AppContext.modeManager.update at the end of a run that reaches that step.
        this.saveAfter = saveAfter;
    }

    public void setDefaultSpan(double defaultSpan) {
        // Used as the span when the measured extent of the first lane is smaller, and when an
        // inserted lane's partition is not a sub partition of the lane it was placed against.
        this.defaultSpan = defaultSpan;
    }

    /**
     * スイムレーン生成コマンド。
     */
    public void execute() {
        Project project
          = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = project.doc;

        try {
            // A missing presentation, store or diagram ends the command quietly, before any
            // transaction starts.
            if (swimlanePresentation == null
                || doc == null || diagram == null) {

                return;
            }
            if (!(diagram instanceof UActivityDiagram)) {
                return;
            }
            SimpleActivityDiagram simpleDiagram
                = new SimpleActivityDiagram(
                  doc, diagram);
            UActivityDiagram activityDiagram
                = (UActivityDiagram) diagram;
            // The level counts are read before the change so that adjustLevels can tell whether
            // adding this lane created a new nesting level.
            int verticalMaxLevel
                = activityDiagram.getVerticalMaxLevel();
            int horizontalMaxLevel
                = activityDiagram.getHorizontalMaxLevel();

            // Unless the preference allows crossing lanes, a diagram holds lanes of only one
            // orientation: a horizontal lane is refused when vertical levels exist, and a vertical
            // lane is refused when horizontal levels exist.
            if (!AppContext.viewPreferences.getBooleanWithDefault("jude.activityDiagram.crossSwimlane.support")) {
                if (((SwimlanePresentation) swimlanePresentation).isHorizontal()
                    && verticalMaxLevel > 0) {

                    MessageView.showError("uml", "cannot_cross_partition.message");
                    return;
                }
                if (!((SwimlanePresentation) swimlanePresentation).isHorizontal()
                    && horizontalMaxLevel > 0) {

                    MessageView.showError("uml", "cannot_cross_partition.message");
                    return;
                }
            }

            // Set right after the commit so that a RuntimeException from scrolling or the mode
            // update does not roll back a transaction that is already committed.
            boolean committed = false;
            try {
                if (debug) {
                    System.out.println("[Before]");
                }
                dumpPartitions(activityDiagram);

                // useTransaction is inherited; when it is false, nothing in this method starts,
                // commits or rolls back a transaction.
                if (useTransaction) doc.startTransaction();

                UPartition superPartition = null;
                SimplePartition simplePartition
                    = new SimplePartition(doc);
                partition = null;
                // The super partition is chosen in this order: the given parent's model, then a
                // newly created partition when SwimlaneUtils.hasSameOrientation is false for this
                // lane, then the existing lane found for this orientation.
                if (parentPresentation != null) {
                    superPartition = (UPartition) parentPresentation.getModel();
                } else if (!SwimlaneUtils.hasSameOrientation(activityDiagram, (ISwimlanePresentation) swimlanePresentation)) {
                    superPartition = SwimlaneUtils.createPartition(
                        project, doc, activityDiagram, ((ISwimlanePresentation) swimlanePresentation).isHorizontal());
                } else {
                    superPartition = SwimlaneUtils.findLane(activityDiagram, ((ISwimlanePresentation) swimlanePresentation).isHorizontal());
                }

                partition
                    = simplePartition.createSubPartition(
                        activityDiagram.getActivityGraph(),
                        superPartition);

                // A name is built only when none is stored, and nothing here clears partitionName,
                // so a second execute on the same instance reuses the first name. The counter is
                // per project: with swimlaneNum at 3 the name ends in 3 and the counter becomes 4,
                // even if the transaction is later rolled back.
                if (partitionName == null) {
                    if (!flowchart) {
                        partitionName =
                            ResourceManager.getInstance().getString(
                                "uml.partition.label")
                                + (project.swimlaneNum++);
                    } else {
                        partitionName =
                               ResourceManager.getInstance().getString(
                                 "uml.partition.flowchart.label")
                                   + (project.swimlaneNum++);
                    }
                }
                simplePartition.setName(partitionName);

                ISwimlanePresentation selectedSwimlane
                    = (ISwimlanePresentation) swimlanePresentation;
                // Counted before this lane is added, so a size of zero means the diagram has no
                // lanes yet.
                List swimlanes = SwimlaneUtils.allLanePresentations(activityDiagram);

                // スイムレーンが0のとき
                if (swimlanes.size() == 0) {
                    // The first lane takes in the diagram's elements and sizes itself to them;
                    // later lanes are placed relative to the lane found at the new lane's
                    // location.
                    setupFirstSwimlane(simplePartition, selectedSwimlane, activityDiagram);
                // スイムレーンが1つ以上の時
                } else {
                    insertLane(activityDiagram, partition, selectedSwimlane);
                }
                // The presentation is added to the store before it is linked to the partition;
                // ensureWellFormed may then throw UMLSemanticsException, which rolls the whole
                // change back.
                doc.addEntity(swimlanePresentation);
                simpleDiagram.addPresentation(swimlanePresentation, partition);
                partition.ensureWellFormed();

                ((ILabelPresentation) swimlanePresentation).resize();

                // Only the new lane is passed as the changed lane for the sync of surrounding
                // lanes.
                List swimlaneList = new ArrayList();
                swimlaneList.add(selectedSwimlane);
                SwimlaneUtils.syncLanesAround(activityDiagram, selectedSwimlane, swimlaneList);
                // Compares against the level counts captured before any change was made.
                adjustLevels(activityDiagram, verticalMaxLevel, horizontalMaxLevel, selectedSwimlane);

                if (useTransaction) {
                // Tag profiles are applied only when this command owns the transaction.
                IconLoader.applyJudeTagProfiles(partition);
                    doc.commitTransaction();
                    committed = true;
                }

                // The view is scrolled only after the model change is complete.
                scrollToSwimlane(selectedSwimlane);

                                if (debug) {
                System.out.println("[After]");
                }
                dumpPartitions(activityDiagram);

                AppContext.modeManager.update(saveAfter);
            } catch (UMLSemanticsException ex) {
                // These exception types, and runtime exceptions raised before the commit, abort the
                // transaction. Any other exception goes to the outer handler, which only reports it.
                MessageView.showError("uml", ex.getMessage());
                if (useTransaction) doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                if (useTransaction) doc.rollbackTransaction();
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                if (useTransaction) doc.rollbackTransaction();
            } catch (RuntimeException ex) {
                MessageView.reportException(ex);
                if (useTransaction && !committed) doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * スイムレーン追加で段数が変わった時の位置調整。
     */
    public void adjustLevels(UActivityDiagram activityDiagram, int verticalMaxLevel, int horizontalMaxLevel, ISwimlanePresentation parentPresentation) {
        int activityDiagramverticalMaxLevel = activityDiagram.getVerticalMaxLevel();
        int activityDiagramhorizontalMaxLevel = activityDiagram.getHorizontalMaxLevel();

        // Nothing moves when both counts are unchanged, or when the diagram had no levels in
        // either direction before, shown by both counts being -1.
        if ((verticalMaxLevel == activityDiagramverticalMaxLevel && horizontalMaxLevel == activityDiagramhorizontalMaxLevel)
                || (verticalMaxLevel == -1 && horizontalMaxLevel == -1)) {

            return;
        }
        double orderBarLength = 0.0;

        // The shift unit is the name block height of the lane passed in, which execute supplies as
        // the new lane.
        orderBarLength = parentPresentation.getMyNameBlockHeight();

        if (verticalMaxLevel != activityDiagramverticalMaxLevel) {
            // When the vertical count is above one, both the lanes and the diagram elements shift
            // by one name block; otherwise, with nested horizontal lanes, only the lanes move.
            if (activityDiagramverticalMaxLevel > 1) {
                // スイムレーンが縦方向に追加された時。
                SwimlaneUtils.moveLane(activityDiagram, orderBarLength, true, false);
                // 縦方向上の変更
                SwimlaneUtils.moveElements(activityDiagram, orderBarLength, false);
            } else if (activityDiagramhorizontalMaxLevel > 1) {
                if (verticalMaxLevel == -1) {
                    // Coming from no levels at all, the shift covers every horizontal level but
                    // the first: with a name block of 20 and three horizontal levels, the offset
                    // becomes 20 * 2 = 40.
                    orderBarLength = orderBarLength * (activityDiagramhorizontalMaxLevel - 1);
                }
                SwimlaneUtils.moveLane(
                    activityDiagram, orderBarLength, false, false);
            }
        // 横方向に追加
        } else if (horizontalMaxLevel != activityDiagramhorizontalMaxLevel) {
            if (activityDiagramhorizontalMaxLevel > 1) {
                SwimlaneUtils.moveLane(activityDiagram, orderBarLength, false, false);
                // 縦の列の変更
                SwimlaneUtils.moveElements(activityDiagram, orderBarLength, true);
            } else if (activityDiagramverticalMaxLevel > 1) {
                if (horizontalMaxLevel == -1) {
                    // Mirror of the vertical case: the offset is multiplied by the vertical level
                    // count minus one when there were no levels before.
                    orderBarLength = orderBarLength * (activityDiagramverticalMaxLevel - 1);
                }
                SwimlaneUtils.moveLane(
                    activityDiagram, orderBarLength, true, false);
            }
        }
    }

    /**
     * スイムレーンの向きに応じてレーンを挿入する。
     */
    public void insertLane(
        UActivityDiagram diagram,
        UPartition partition,
        ISwimlanePresentation selectedSwimlane) {

        // The new lane's current location is used as the point at which the existing lane is
        // looked up.
        Pnt2d mousePoint = selectedSwimlane.getLocation();
        if (selectedSwimlane.isHorizontal()) {
            insertHorizontalLane(partition, selectedSwimlane, diagram, mousePoint);
        } else {
            insertVerticalLane(partition, selectedSwimlane, diagram, mousePoint);
        }

    }

    /**
     * 新規作成スイムレーンの設定（座標とサイズ）。
     *
     *@param partition
     *@param selectedSwimlane
     *@param diagram
     */
    public void setupFirstSwimlane(SimplePartition partition,
                                     ISwimlanePresentation selectedSwimlane,
                                     UActivityDiagram diagram){
        double localMaxX = 0.0;
        double localMaxY = 0.0;
        // Here span is the lane's current length along its flow direction; it bounds the elements
        // and is not the value later given to setSpan.
        double span = selectedSwimlane.getLength();//width(current)
        UCompositeState node =
            (UCompositeState) (diagram.getActivityGraph().getTop());
        // Each subvertex must have at least one presentation, and the first one must be an
        // IStateVertexPresentation, or the casts below fail.
        List list = node.getSubvertexes();

        // スイムレーンが0個の時、スイムレーンから独立した要素以外をパーティションに入れる。
        for (int i = 0; i < list.size(); i++) {
            UModelElement subvertex
                = (UModelElement) list.get(i);
            IUPresentation subvertexPresentation =
                (IUPresentation) subvertex.getPresentations().get(0);
            // Only elements whose activity-diagram presentation marks itself as swimlane
            // independent are skipped; all the others become contents of the first partition.
            if (subvertexPresentation.getDiagram() instanceof UActivityDiagram) {
                if (subvertexPresentation instanceof SwimlaneElement) {
                    if (((SwimlaneElement) subvertexPresentation).isSwimlaneIndependent()) continue;
                }
            }
            partition.addContent(subvertex);
            IStateVertexPresentation pre =
                (IStateVertexPresentation) subvertex.getPresentations().get(0);
            // Negative coordinates are moved to zero first, so an element at x -30 moves right by
            // 30.
            if (pre.getLocation().x < 0) pre.move(new Vec2d(-pre.getLocation().x, 0));
            if (pre.getLocation().y < 0) pre.move(new Vec2d(0, -pre.getLocation().y));
            Pnt2d pnt = pre.getLocation();
            double preX = pnt.x + pre.getWidth();
            double preY = pnt.y + pre.getHeight();
            if (selectedSwimlane.isHorizontal()) {
                // maxyの計算
                if (preY > localMaxY)
                localMaxY = preY;
                // An element that runs past the lane length is pulled back by the overflow plus
                // the name block: with span 500, x 450, width 100 and name block 20, preX is 550
                // and the element moves left by 70, to x 380.
                if (preX > span) {
                    pre.move(new Vec2d(0-(preX-span+ selectedSwimlane.getMyNameBlockHeight()), 0));
                }
            } else {
                if (preX > localMaxX)
                localMaxX = preX;
                if (preY > span) {
                    pre.move(new Vec2d(0, 0-(preY-span + selectedSwimlane.getMyNameBlockHeight())));
                }
            }
            // This leaves the lane's depth one above the deepest contained element.
            if (selectedSwimlane.getDepth() <= pre.getDepth()) {
                selectedSwimlane.setDepth(pre.getDepth() + 1);
            }
        }
        // Only the extent across the lane was tracked, localMaxY for a horizontal lane and
        // localMaxX for a vertical one; the other value stays 0.
        fitSwimlane(selectedSwimlane, localMaxX, localMaxY);
    }

    /**
     * Sets the span to the larger of the measured extent and defaultSpan, so an extent of 120
     * gives 175 with the default. It then places the lane so its name block lies before the
     * origin, at minus its height on the x axis for a horizontal lane or on the y axis for a
     * vertical one.
     */
    private void fitSwimlane(ISwimlanePresentation selectedSwimlane,
        double localX,
        double localY) {

        // スイムレーンの向きで分岐
        if (selectedSwimlane.isHorizontal()) {
            if (localY > defaultSpan) {
                selectedSwimlane.setSpan(localY);
            } else {
                selectedSwimlane.setSpan(defaultSpan);
            }
            selectedSwimlane.setLocation(new Pnt2d(0 - selectedSwimlane.getMyNameBlockHeight(), 0));
        } else {
            if (localX > defaultSpan) {
                    selectedSwimlane.setSpan(localX);
            } else {
                selectedSwimlane.setSpan(defaultSpan);
            }
            selectedSwimlane.setLocation(new Pnt2d(0, 0 - selectedSwimlane.getMyNameBlockHeight()));
        }
    }

    /**
     * 縦の時の、スイムレーンの設定。
     *
     *@param partition
     *@param selectedSwimlane
     *@param diagram
     *@param mousePoint
     */
    public void insertVerticalLane(
        UPartition partition,
        ISwimlanePresentation selectedSwimlane,
        UActivityDiagram diagram,
        Pnt2d mousePoint) {
        // Finds the vertical lane under the point; null means there is none there, and the new
        // lane is instead laid out across the whole diagram.
        ISwimlanePresentation newSwimlane = SwimlaneUtils.verticalLaneAt(diagram, mousePoint);

        if (newSwimlane != null) {
            Pnt2d oldPoint;
            double oldX1;
            double oldX2;
            double bodyX;

            UPartition oldPartition = (UPartition) newSwimlane.getModel();

            // Cloned so that changing these coordinates for the new lane leaves the found lane's
            // location untouched.
            oldPoint = (Pnt2d) newSwimlane.getLocation().clone();
            oldX1 = newSwimlane.getMinY();

            // 挟み込むスパンの長さを算出する。
            double dist = SwimlaneUtils.laneThickness(diagram, newSwimlane);

            // The band from oldX1 to oldX2 is one lane thickness deep, starting at the found
            // lane's minimum y.
            oldX2 = oldX1 + dist;
            bodyX = newSwimlane.getMaxX();

            // There are three placements. A point right of the found lane appends after it at its
            // right edge. A point below the band, except in edition J, puts the new lane one
            // thickness lower and moves the found partition's contents into the new partition.
            // Otherwise the half of the lane that holds the point decides before or after.
            if (mousePoint.x > bodyX) {
                newSwimlane.insertNextLane(selectedSwimlane);
                oldPoint.x = newSwimlane.getMaxX();
                selectedSwimlane.setLocation(oldPoint);

            } else if (mousePoint.y > oldX2 && !ResourceManager.getEdition().equals("J")) {
                oldPoint.y += dist;
                selectedSwimlane.setLocation(oldPoint);

                // Contents are copied to an array first because removeAllContents clears the list
                // being read; the old partition is emptied and both are marked modified once, on
                // the first element, so an empty partition is left untouched.
                List oldPartitionList = oldPartition.getContents();
                UModelElement[] modelList = (UModelElement[]) oldPartitionList.toArray(new UModelElement[oldPartitionList.size()]);
                for (int i = 0; i < modelList.length; i++) {
                    if (i == 0) {
                        EntityStore.markActiveModified(oldPartition);
                        oldPartition.removeAllContents();
                        EntityStore.markActiveModified(partition);
                    }
                    partition.addContent(modelList[i]);
                }

            } else {
                // Example: minX 100 and span 200 put the midpoint at 200, so a point at x 150
                // inserts before, and the new lane takes the found lane's old location.
                if (mousePoint.x < newSwimlane.getMinX() + newSwimlane.getSpan() / 2) {
                    newSwimlane.insertPreviousLane(selectedSwimlane);
                    selectedSwimlane.setLocation(oldPoint);

                } else {
                    newSwimlane.insertNextLane(selectedSwimlane);
                    oldPoint.x = newSwimlane.getMaxX();
                    selectedSwimlane.setLocation(oldPoint);
                }
            }
            // The check is against the found lane's own partition, so the span is copied only when
            // the new partition is a sub partition of it and is otherwise set to defaultSpan; the
            // length is copied in both cases.
            if (partition.getSuperPartition().equals(oldPartition)) {
                // 同じ親の下に挿入した場合は隣のレーンと同じ大きさにする。
                selectedSwimlane.setLength(newSwimlane.getLength());
                selectedSwimlane.setSpan(newSwimlane.getSpan());

            } else {
                // 親が異なる場合は既定の幅にする。
                selectedSwimlane.setLength(newSwimlane.getLength());
                selectedSwimlane.setSpan(defaultSpan);
            }
        } else {
            //layout
            selectedSwimlane.setLength(SwimlaneUtils.horizontalSpanTotal(diagram) + selectedSwimlane.getMyNameBlockHeight());
            // With no lane under the point, the length covers the total span of the horizontal
            // lanes plus this lane's name block. The span matches the deepest crossing lane minus
            // that lane's name block, so at least one such lane must exist for get(0).
            ISwimlanePresentation crossSwimlane = (ISwimlanePresentation) SwimlaneUtils.deepestLanes(diagram, !selectedSwimlane.isHorizontal()).get(0);
            selectedSwimlane.setSpan(crossSwimlane.getLength() - crossSwimlane.getMyNameBlockHeight());
            selectedSwimlane.setLocation(new Pnt2d(0, 0 - selectedSwimlane.getMyNameBlockHeight()));
            // Every element already in a horizontal lane also becomes content of the new
            // partition.
            addContents(partition, SwimlaneUtils.horizontalLanesSortedByY(diagram));
        }
    }

    // 各スイムレーンのパーティションの要素を、まだ含まれていなければパーティションに追加する。
    public void addContents(UPartition partition, List swimlanes) {
        // Elements are added in lane order, then in content order; an element that is already
        // present, including one listed by two lanes, is added only once.
        for (int i = 0; i < swimlanes.size(); i++) {
            List partitionList
                = ((UPartition) ((ISwimlanePresentation) swimlanes.get(i)).getModel()).getContents();
            for (int j = 0; j < partitionList.size(); j++) {
                UModelElement element
                    = (UModelElement) partitionList.get(j);
                if (!partition.getContents().contains(element)) {
                    partition.addContent(element);
                }
            }
        }
    }

    /**
     * 横のレーン追加。
     */
    public void insertHorizontalLane(
        UPartition partition,
        ISwimlanePresentation selectedSwimlane,
        UActivityDiagram diagram,
        Pnt2d mousePoint) {
        // Mirror of insertVerticalLane with the axes swapped: the horizontal lane under the point
        // is used, and null leads to a layout across all vertical lanes.
        ISwimlanePresentation newSwimlane =
            SwimlaneUtils.horizontalLaneAt(diagram, mousePoint);
        if (newSwimlane != null) {

            UPartition oldPartition = (UPartition) newSwimlane.getModel();
            Pnt2d oldPoint = (Pnt2d) newSwimlane.getLocation().clone();
            double distanceOldPartitionLeft = newSwimlane.getMinX();

            // 挟み込むスパンの長さを算出する。
            double spanLength = SwimlaneUtils.laneThickness(diagram, newSwimlane);
            // The band runs one lane thickness right of the found lane's minimum x. Outside
            // edition J, a point right of it puts the new lane one thickness further right, and
            // the new partition takes over the found partition's contents.
            double boldDistanceOldPartitionLeft = distanceOldPartitionLeft + spanLength;
            double distanceOldPartitionBottom = newSwimlane.getMaxY();

            if (mousePoint.y > distanceOldPartitionBottom) { // 既存レーンより下の場合は次のレーンとして追加

                newSwimlane.insertNextLane(selectedSwimlane);
                oldPoint.y = newSwimlane.getMaxY();
                selectedSwimlane.setLocation(oldPoint);
            } else if (mousePoint.x > boldDistanceOldPartitionLeft && !ResourceManager.getEdition().equals("J")) {
                // 挟み込む位置より右の場合は既存レーンの要素を新しいパーティションに移す
                oldPoint.x += spanLength;
                selectedSwimlane.setLocation(oldPoint);

                // The array copy is needed because removeAllContents empties the list; the marking
                // happens only when there is at least one element.
                List oldPartitionList = oldPartition.getContents();
                UModelElement[] modelList =
                    (UModelElement[]) oldPartitionList.toArray(
                        new UModelElement[oldPartitionList.size()]);
                for (int i = 0; i < modelList.length; i++) {
                    if (i == 0) {
                        EntityStore.markActiveModified(oldPartition);
                        oldPartition.removeAllContents();
                        EntityStore.markActiveModified(partition);
                    }
                    partition.addContent(modelList[i]);
                }
            } else {
                // The found lane's vertical midpoint decides the placement: a point above it
                // inserts before, and a point at or below it inserts after, at the found lane's
                // bottom edge.
                if (mousePoint.y < newSwimlane.getMinY() + newSwimlane.getSpan() / 2) {
                    newSwimlane.insertPreviousLane(selectedSwimlane);
                    selectedSwimlane.setLocation(oldPoint);
                } else {
                    newSwimlane.insertNextLane(selectedSwimlane);
                    oldPoint.y = newSwimlane.getMaxY();
                    selectedSwimlane.setLocation(oldPoint);
                }
            }

            // As in the vertical case, the span is copied only when the new partition sits under
            // the found lane's partition.
            if (partition.getSuperPartition().equals(oldPartition)) {
                // 同じ親の下に挿入した場合は隣のレーンと同じ大きさにする。
                selectedSwimlane.setLength(newSwimlane.getLength());
                selectedSwimlane.setSpan(newSwimlane.getSpan());
            } else {
                // 親が異なる場合は既定の幅にする。
                selectedSwimlane.setLength( newSwimlane.getLength());
                selectedSwimlane.setSpan(defaultSpan);
            }
        } else { //newSwimlane = null なときlayout
            selectedSwimlane.setLength(SwimlaneUtils.verticalSpanTotal(diagram) + selectedSwimlane.getMyNameBlockHeight());
            // The length covers the total span of the vertical lanes plus this lane's name block,
            // and the span follows the deepest crossing lane, which must exist.
            ISwimlanePresentation crossSwimlane = (ISwimlanePresentation) SwimlaneUtils.deepestLanes(diagram, !selectedSwimlane.isHorizontal()).get(0);
            selectedSwimlane.setSpan(crossSwimlane.getLength() - crossSwimlane.getMyNameBlockHeight());
            selectedSwimlane.setLocation(new Pnt2d(0 - selectedSwimlane.getMyNameBlockHeight(), 0));
            // Every element already in a vertical lane also becomes content of the new partition.
            addContents(partition, SwimlaneUtils.verticalLanesSortedByX(diagram));
        }
    }

    /**
     * 追加されたスイムレーンが見えるようにビューポートをスクロールする.
     *
     * @param selectedSwimlane 追加されたスイムレーン。
     */
    public void scrollToSwimlane(ISwimlanePresentation selectedSwimlane) {
        DiagramEditorView view
            = AppContext.sessionManager.getActiveDiagramEditor();
        // Does nothing when there is no active diagram editor.
        if (selectedSwimlane == null || view == null) { return; }

        // The lane's minimum corner is converted to screen coordinates and given to the scroller
        // as the start point.
        double startElementX = view.getViewport().toScreenX(
            selectedSwimlane.getMinX());
        double startElementY = view.getViewport().toScreenY(
            selectedSwimlane.getMinY());

        PresentationEdgeScroller scroller
            = new PresentationEdgeScroller(view);
        scroller.scrollToRects(
            new IUPresentation[] { selectedSwimlane },
            startElementX, startElementY);
    }

    // デバッグ用メソッド
    public void dumpPartitions(UActivityDiagram diagram) {
        // execute calls this before and after its changes; it prints only when debug is true.
        if (!debug) { return; }

        System.out.println(getClass().getName());
        // 縦方向のもの SubGroup 表示
        dumpPartition(SwimlaneUtils.findLane(diagram, false));
            List verticals = SwimlaneUtils.verticalLanesSortedByX(diagram);
            for (int i = 0; i < verticals.size(); i++) {
            dumpPartition((UPartition) ((ISwimlanePresentation) verticals.get(i)).getModel());
        }
        // 横方向のもの SubGroup 表示
        dumpPartition(SwimlaneUtils.findLane(diagram, true));
        List horizontals = SwimlaneUtils.horizontalLanesSortedByY(diagram);
        for (int i = 0; i < horizontals.size(); i++) {
            dumpPartition((UPartition) ((ISwimlanePresentation) horizontals.get(i)).getModel());
        }
    }

    // デバッグ用メソッド
    public void dumpPartition(UPartition partition) {
        if (partition == null) { return; }
        // Reads the first presentation, so the partition must have at least one.
        ISwimlanePresentation presentation = (ISwimlanePresentation) partition.getPresentations().get(0);
        boolean isHorizontal = presentation.isHorizontal();
        Pnt2d loc = presentation.getLocation();
        double span = presentation.getSpan();
        double length = presentation.getLength();
        double nameblock = presentation.getNameBlockHeight();
        String partitionId = partition.getId();
        String presentationId = presentation.getId();
        ISwimlanePresentation previous = presentation.getPreviousLane();
        ISwimlanePresentation next = presentation.getNextLane();

        UActivityGraph graph = partition.getActivityGraph();
        // Prints one line per partition, tagged H or V, with ids, the activity graph, super and
        // sub partitions, neighboring lanes and geometry.
        if (isHorizontal) {
            System.out.println("["
                + partition.getName() + ":" + partitionId + ":" + presentationId + ":" + "H] " + "act=[" + graph + ":" + graph.getId() + "]"
                + superPartitionInfo(partition)
                + subPartitionInfo(partition)
                + previousLaneInfo(previous)
                + nextLaneInfo(next)
                + " loc=" + loc + "]"
                + " span(height)=" + span
                + " length(width)=" + length
                + " nameBlockHeight=" + nameblock);
        } else {
            System.out.println("["
                + partition.getName() + ":" + partitionId + ":" + presentationId + ":" + "V] " + "act=[" + graph + ":" + graph.getId() + "]"
                + superPartitionInfo(partition)
                + subPartitionInfo(partition)
                + previousLaneInfo(previous)
                + nextLaneInfo(next)
                + " loc=" + loc + "]"
                + " span(width)=" + span
                + " length(height)=" + length
                + " nameBlockHeight=" + nameblock);
        }
    }

    // デバッグ用メソッド
    public String superPartitionInfo(UPartition partition) {
        StringBuffer buffer = new StringBuffer(" Super=[");
        // A partition without a super partition prints an empty Super=[].
        UPartition superPartition = partition.getSuperPartition();
        if (superPartition != null) {
            UActivityGraph graph = superPartition.getActivityGraph();
            buffer.append(superPartition);
            buffer.append(":");
            buffer.append(superPartition.getId());
            buffer.append(" act=");
            buffer.append(graph);
            buffer.append(":");
            buffer.append(graph.getId());
        }
        buffer.append("]");
        return buffer.toString();
    }

    // デバッグ用メソッド
    public String subPartitionInfo(UPartition partition) {
        StringBuffer buffer = new StringBuffer(" Sub=[");
        List contents = partition.getSubGroup();
        // Each sub partition is followed by a comma, including the last one.
        for (int i = 0; i < contents.size(); i++) {
            UPartition subPartition = (UPartition) contents.get(i);
            UActivityGraph graph = subPartition.getActivityGraph();
                buffer.append(subPartition.getName().getName());
            buffer.append(":");
            buffer.append(subPartition.getId());
            buffer.append(" act=");
            buffer.append(graph);
            buffer.append(":");
            buffer.append(graph.getId());
            buffer.append(",");
        }
        buffer.append("]");
        return buffer.toString();
    }

    // デバッグ用メソッド
    public String previousLaneInfo(ISwimlanePresentation previous) {
        StringBuffer buffer = new StringBuffer(" Previous=[");
        // StringBuffer.append writes null for a missing lane, and no id is added in that case.
        buffer.append(previous);
        if (previous != null) {
            buffer.append(":");
            buffer.append(previous.getId());
        }
        buffer.append("]");
        return buffer.toString();
    }

    // デバッグ用メソッド
    public String nextLaneInfo(ISwimlanePresentation next) {
        StringBuffer buffer = new StringBuffer(" Next=[");
        // Same format as previousLaneInfo, for the following lane.
        buffer.append(next);
        if (next != null) {
            buffer.append(":");
            buffer.append(next.getId());
        }
        buffer.append("]");
        return buffer.toString();
    }
}
