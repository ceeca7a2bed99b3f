/*
 * Wraps a run of selected swimlanes in a new enclosing swimlane whose model is a new super
 * partition of their partitions. execute filters and validates the selection, orders it along the
 * lanes' axis, fills gaps from the lane chain, and sizes the new lane from the first lane and the
 * summed spans. Inside one model transaction it splices the new lane into the previous/next chain
 * in place of the run, creates and names the super partition, shifts the run by the name block
 * height and re-levels the diagram. Any of the three caught model exceptions rolls that
 * transaction back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

/**
 * 親スイムレーンを作成するコマンドクラスです。
 */
public class CreateParentSwimlaneCommand extends CreateSwimlaneCommand {

    /** 長さ　０ */
    public final double zeroSpan = 0;

    /**
     * 親スイムレーンを作成します。
     */
    @Override
    public void execute() {
        // The outer catch reports any exception not handled by the inner one, including any raised
        // before the transaction opens.
        try {
            // プロジェクト取得
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore doc = project.doc;
            if (doc == null) {
                return;
            }
            // アクティブな図を取得
            DiagramEditorView editor =
                AppContext.sessionManager.getActiveDiagramEditor();
            // getDiagram2 is only called when an editor exists; with no editor or no diagram there
            // is nothing to act on.
            UDiagram diagram = editor != null ? editor.getDiagram2() : null;
            if (editor == null || diagram == null) {
                return;
            }
            // 選択している図部品を取得
            UPresentation[] presens = editor.getPresentations();
            // An empty selection ends the command silently, before any validation message can be
            // shown.
            if (presens == null || presens.length == 0) {
                return;
            }
            // スイムレーン部品リストを作成
            List swimlanes = toSwimlanePresentations(presens);
            // 選択対象か判定
            if (isInvalidSelection(swimlanes)) {
                // isInvalidSelection has already shown an error where one applies; an empty
                // swimlane list returns with no message.
                return;
            }
            // スイムレーン部品をソート
            sortSwimlanes(swimlanes);
            // スイムレーン部品のリストとしてスイムレーン部品を取得
            List lanes = collectLanesInChain(swimlanes);
            // パーティションのリストを取得
            List partitions = toPartitions(lanes);
            // After sorting, index 0 holds the lane with the smallest min Y (horizontal) or min X
            // (vertical), so its location and orientation seed the new lane.
            ISwimlanePresentation leftend =
                (ISwimlanePresentation) lanes.get(0);
            // 新規にスイムレーン部品を作成
            ISwimlanePresentation presen = new SwimlanePresentation();
            // 位置
            presen.setLocation((Pnt2d) leftend.getLocation().clone());
            // 方向
            presen.setHorizontal(leftend.isHorizontal());
            // 長さ
            presen.setSpan(totalSpan(lanes));
            // 幅を設定する(幅を設定する前に長さを設定する)
            presen.setLength(leftend.getLength()
                + presen.getMyNameBlockHeight());
            // Every model change from here on happens between startTransaction and
            // commitTransaction.
            try {
                // トランザクション開始
                doc.startTransaction();
                // スイムレーン部品を再配置
                ISwimlanePresentation lastlane = (ISwimlanePresentation)
                    lanes.get(lanes.size() - 1);
                // Splice: for a chain P, A, B, N with A and B selected, the new lane takes B's
                // next (N) and A's previous (P), giving P, new, N, and the run's outer links are
                // cleared.
                ISwimlanePresentation nextlane = lastlane.getNextLane();
                if (nextlane != null) {
                    presen.setNextLane(nextlane);
                    nextlane.setPreviousLane(presen);
                }
                // Clearing the last lane's next link cuts the run off from N, which now follows
                // the new lane instead.
                lastlane.setNextLane(null);
                ISwimlanePresentation previouslane =
                    leftend.getPreviousLane();
                if (previouslane != null) {
                    presen.setPreviousLane(previouslane);
                    previouslane.setNextLane(presen);
                }
                // Clearing the first lane's previous link cuts the run off from P, so its lanes
                // are reachable only through the new lane.
                leftend.setPreviousLane(null);

                // UML部品の再配置
                SimpleActivityDiagram simplediagram =
                    new SimpleActivityDiagram(doc, diagram);
                // ActivityDiagram
                UActivityDiagram dgm = (UActivityDiagram) diagram;
                // 旧垂直最大レベル
                int oldverticallevel = dgm.getVerticalMaxLevel();
                // 旧水平最大レベル
                int oldhorizontallevel = dgm.getHorizontalMaxLevel();
                // 新規にパーティション部品を作成
                SimplePartition simpartition = new SimplePartition(doc);
                // スーパーパーティションを作成する
                UPartition superpartition =
                    simpartition.createSuperPartition(
                        dgm.getActivityGraph(), partitions);

                // 名前
                simpartition.setName(ResourceManager.getInstance().getString(
                        "uml.partition.label")
                        + project.swimlaneNum++);

                // モデルの追加
                doc.addEntity(presen);

                // プレゼンテーション部品をアクティビティ図に追加
                simplediagram.addPresentation(presen, superpartition);

                // ＷｅｌｌＦｏｒｍｅｄ
                superpartition.ensureWellFormed();

                // スイムレーンを移動します
                Vec2d vec = null;
                // The run is pushed by the name block height along x for horizontal lanes and
                // along y for vertical ones; a height of 20 gives (20, 0) or (0, 20).
                if (presen.isHorizontal()) {
                    vec = new Vec2d(presen.getMyNameBlockHeight(), zeroSpan);
                } else {
                    vec = new Vec2d(zeroSpan, presen.getMyNameBlockHeight());
                }
                // Only the first lane is moved directly; later steps align the other lanes of the
                // run.
                leftend.move(vec, false, false, false);

                // 名前ブロックの高さを設定します
                presen.setNameBlockHeight(presen.getMyNameBlockHeight());
                // 同じ方向のスイムレーンを調整します
                SwimlaneUtils.adjustLanesOfKind(dgm, presen.isHorizontal());

                // 選択スイムレーンを新しいスイムレーンの下に配置します
                SwimlaneUtils.syncLanesAround(dgm, presen, lanes);

                // スイムレーンの構造を自動調整をします
                adjustLevels(dgm, oldverticallevel, oldhorizontallevel, presen);

                // コミットする
                doc.commitTransaction();
                // スイムレーンを更新する
                scrollToSwimlane(presen);

            } catch (UMLSemanticsException x) {
                // A semantic error is shown with its message text and all model changes since
                // startTransaction are discarded.
                MessageView.showError("uml",
                    x.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException x) {
                // Transaction and model-type failures are reported as exceptions and likewise
                // rolled back.
                MessageView.reportException(x);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException x) {
                MessageView.reportException(x);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            // Exceptions from outside the inner try, or of other types, are only reported.
            MessageView.reportException(ex);
        }
    }

    /**
     * 引き数の図部品配列から、スイムレーン部品のListを作成します。
     * @param presens 図部品配列
     * @return スイムレーン部品のList
     */
    private List toSwimlanePresentations(UPresentation[] presens) {
        // Duplicates are skipped with contains, so the same lane listed twice counts once in the
        // size-based checks.
        List list = new ArrayList();
        for (int i = 0; i < presens.length; i++) {
            if (presens[i] instanceof ISwimlanePresentation) {
                if (!list.contains(presens[i])) {
                    list.add(presens[i]);
                }
            }
        }
        return list;
    }

    /**
     * スイムレーン部品を整列します。
     * @param lanes スイムレーン部品リスト
     * @return 整列済みスイムレーン部品リスト
     */
    private List sortSwimlanes(List lanes) {
        if (lanes.size() > 0) {
            // The first lane's orientation decides the sort axis for the whole list; mixed
            // orientations are rejected afterwards by isInvalidSelection.
            boolean ishole = ((ISwimlanePresentation) lanes.get(0))
                .isHorizontal();
            if (ishole) {
                SwimlaneUtils.sortByMinY(lanes);
            } else {
                SwimlaneUtils.sortByMinX(lanes);
            }
        }
        return lanes;
    }

    /**
     * 末尾のスイムレーン部品から先頭のスイムレーン部品まで前のレーンをたどり、
     * 取得したスイムレーン部品を全てリストに加えて整列します。
     * @param lanes スイムレーン部品リスト
     * @return スイムレーン部品リスト
     */
    private List collectLanesInChain(List lanes) {
        // Walks backward from the last selected lane through getPreviousLane, adding each lane not
        // yet listed, until it reaches the first lane or the chain ends with null. With A and C
        // selected and B between them, B is added and A stops the walk.
        ISwimlanePresentation presen;
        boolean ishole = false;
        // For a single lane no walk happens and ishole stays false, so the one-element list is
        // sorted by min X, which leaves it unchanged.
        if (lanes.size() > 1) {
            ISwimlanePresentation leftend =
                (ISwimlanePresentation) lanes.get(0);
            presen = (ISwimlanePresentation) lanes.get(lanes.size() - 1);
            ishole = presen.isHorizontal();
            while (presen != null) {
                // 先頭のスイムレーンに達したら終わり
                if (presen.equals(leftend)) {
                    break;
                }
                // 含まれていない場合、リストに追加
                if (!lanes.contains(presen)) {
                    lanes.add(presen);
                }
                // 前のスイムレーンを次に
                presen = presen.getPreviousLane();
            }
        }
        // A fresh sort is needed because added lanes are appended at the end of the list.
        if (ishole) {
            SwimlaneUtils.sortByMinY(lanes);
        } else {
            SwimlaneUtils.sortByMinX(lanes);
        }
        return lanes;
    }

    /**
     * スイムレーン部品リストをそのモデルであるパーティション型リストに変換します。
     * @param lanes スイムレーン部品リスト
     * @return スイムレーンに対応するパーティションリスト
     */
    private List toPartitions(List lanes) {
        ISwimlanePresentation presen = null;
        List partitions = new ArrayList();
        for (int i = 0; i < lanes.size(); i++) {
            presen = (ISwimlanePresentation) lanes.get(i);
            // Each lane's model must be a UPartition or the cast throws ClassCastException, which
            // the outer handler in execute reports.
            UPartition part = (UPartition) presen.getModel();
            partitions.add(part);
        }
        return partitions;
    }

    /**
     * 引き数に指定したスイムレーン部品リストが適切な選択かどうかを判定します。
     *
     * 適切な選択(パターン1)
     * 1. 1個選択していること、かつ、そのパーティションがトップレベルでないこと
     * 適切な選択(パターン2)
     * 1. 2個以上選択していること
     * 2. 全て連なっている（失敗としない、望む結果と違う可能性がある）
     * 3. 全て同じレベルであること
     * 4. 全て同じスーパーパーティションを持っていること
     *
     * @param lanes スイムレーン部品リスト
     * @return true:適切でない false:適切
     */
    private boolean isInvalidSelection(List lanes) {
        // 1個も選択していない
        if (lanes.size() == 0) {
            // An empty list is rejected without a message.
            return true;
        } else if (lanes.size() == 1) { // パターン1
            UPartition part0 =
                (UPartition) ((ISwimlanePresentation) lanes.get(0))
                    .getModel();
            // A lone lane can only get a parent if its partition is below the top level, since
            // level 0 is the outermost.
            if (part0.getLevel() == 0) { // 最上位階層のパーティション
                MessageView.showError("app",
                    "invalid_create_parent_partition_msg.message");
                return true;
            }
        } else { // 2個以上選択している
            // Every lane after the first is compared with the first on orientation, partition
            // level and super partition identity (==); the first mismatch shows the shared error
            // and stops the check.
            UPartition part0 = null;
            ISwimlanePresentation lane0 = null;
            // Whether the lanes are adjacent is not checked here; collectLanesInChain later fills
            // any gaps.
            for (int i = 0; i < lanes.size(); i++) {
                ISwimlanePresentation presen =
                    (ISwimlanePresentation) lanes.get(i);
                UPartition part =
                    (UPartition) presen.getModel();
                if (lane0 == null) {
                    lane0 = (ISwimlanePresentation) lanes.get(i);
                    part0 =
                        (UPartition) lane0.getModel();
                } else {
                    // スイムレーンの方向が異なる場合
                    if (lane0.isHorizontal() != presen.isHorizontal()) {
                        MessageView.showError("app",
                            "invalid_create_parent_partition_msg.message");
                        return true;
                        // スイムレーンのレベルが異なる場合
                    } else if (part.getLevel() != part0.getLevel()) {
                        MessageView.showError("app",
                            "invalid_create_parent_partition_msg.message");
                        return true;
                        // スーパーパーティションが異なる場合
                    } else if (part.getSuperPartition() !=
                        part0.getSuperPartition()) {
                        MessageView.showError("app",
                            "invalid_create_parent_partition_msg.message");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 引き数のリストに含まれるスイムレーン部品の長さを合計します。
     * @param lanes スイムレーン部品リスト
     * @return スイムレーン部品リストの合計幅
     */
    private double totalSpan(List lanes) {
        // Starts from zero, so an empty list totals 0; spans 100 and 150 give 250.
        double total = zeroSpan;
        for (int i = 0; i < lanes.size(); i++) {
            ISwimlanePresentation lane = (ISwimlanePresentation) lanes.get(i);
            total += lane.getSpan();
        }
        return total;
    }
}
