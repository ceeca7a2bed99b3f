/*
 * Lays out a chosen set of diagram elements automatically and then shifts them into view. execute
 * takes its targets from the presentations field if a caller filled it, and otherwise from
 * getLayoutTargets, which runs the editor's presentations through selectFreePresentations and
 * collectPartners. filterValidPresentations then drops relation lines whose ends are outside the
 * set. Inside one model transaction the list goes through applyAutoLayout, movePresentations,
 * resizeLabels and updateSubtypeLabels in that order, and an exception in any of them rolls the
 * whole change back. Mind map diagrams are handed to ReLayoutCommand instead.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.CanvasView;
import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationGraphLayout;

/**
 * 選択されたダイアグラム上の構成要素を配置するコマンド。
 *
 */
public class PartialLayoutCommand extends BaseCommand {

    /**
     * Elements to lay out; a caller may set it before execute, otherwise execute fills it from the
     * active editor. filterValidPresentations replaces it with a new list, and nothing clears it
     * afterwards, so running execute again on the same instance reuses the earlier list.
     */
    public List presentations;

    /**
     * コマンドを実行します。
     */
    public void execute() {
        // The outer handler reports failures met before the transaction starts, such as a missing
        // project or diagram.
        try {
            //ダイアグラムエディタのインスタンスを得ます。
            AbstractDiagramView view =
                    AppContext.sessionManager.getActiveEditor();
            // Only a DiagramEditorView has a diagram to lay out, so every other view is ignored.
            if (!(view instanceof DiagramEditorView)) {
                return;
            }
            DiagramEditorView editor = (DiagramEditorView) view;
            UDiagram diagram = editor.getDiagram2();
            //マインドマップの場合は再配置コマンドを実行します。
            //何も選択されていない場合はルートトピックを選択します。
            if (diagram instanceof UMindMapDiagram) {
                // With nothing selected, the root topic is selected first so that ReLayoutCommand
                // has a topic to work from.
                Object[] selectedObjects = editor.getSelectedObjects();
                if (selectedObjects == null || selectedObjects.length == 0) {
                    MMTopicPresentation root =
                            (MMTopicPresentation) ((UMindMapDiagram) diagram).getRoot();
                    editor.selectPresentation(root);
                }
                // Mind maps return here, so the read-only check and the transaction below never
                // apply to them.
                ReLayoutCommand cmd = new ReLayoutCommand();
                executeCommand(cmd);
                return;
            }
            //読み込み専用の場合何もしません。
            if (diagram.isReadOnly()) {
                return;
            }
            EntityStore entityStore =
                    AppContext.recentHistory.getCurrentProject().doc;
            //選択されてない場合は何もしません。
            if (presentations == null) {
                //選択されている要素を取得します。
                presentations = getLayoutTargets();
            }
            // getLayoutTargets gives null when no diagram editor is active or the diagram type is
            // excluded, and an empty list when no element qualified; both end the command.
            if (presentations == null || presentations.isEmpty()) {
                return;
            }
            //両端が対象に含まれない関連線を除外します。
            filterValidPresentations();
            // Filtering can empty the list, e.g. when it held only lines whose ends were not in
            // it, so the list is checked again before a transaction is opened.
            if (presentations.isEmpty()) {
                return;
            }
            // All four steps share one transaction; an exception from any of them is reported and
            // the transaction rolled back, so a half-done layout is not left in the model.
            try {
                entityStore.startTransaction();
                //自動配置
                applyAutoLayout(presentations);
                //移動
                movePresentations();
                // Labels are resized after the move, and subtype labels come last because their
                // position is computed from the entities' final locations.
                resizeLabels();
                updateSubtypeLabels();
                entityStore.commitTransaction();
            } catch (Exception ex) {
                MessageView.reportException(ex);
                entityStore.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * ラベルのリサイズを行います。
     */
    private void resizeLabels() {
        // Only label presentations are touched; those whose model is an interface classifier are
        // also cast to IClassifierPresentation so their partner and end points are refreshed after
        // the new size.
        Iterator itr1 = presentations.iterator();
        while (itr1.hasNext()) {
            IJomtPresentation presentation = (IJomtPresentation) itr1.next();
            if (presentation instanceof ILabelPresentation) {
                ((ILabelPresentation) presentation).resize();
                if (StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
                    IClassifierPresentation classifier =
                            (IClassifierPresentation) presentation;
                    classifier.updatePartner();
                    classifier.changeEndPointForIF();
                }
            }
        }
    }

    /**
     * presenatationの自動配置を行います。
     *
     * @param presentations 配置する候補になるprt
     */
    public static void applyAutoLayout(List presentations) {
        // The three steps run in this order on one layout object built from the whole list,
        // relation lines included; execute passes it the already filtered list.
        PresentationGraphLayout pl = new PresentationGraphLayout(presentations);
        pl.layoutNodes();
        pl.runSolver();
        pl.applyBundledPoints();
    }

    /**
     * 選択されたダイアグラム要素を移動致します。
     */
    public void movePresentations() {
        // The offset is one third of the visible view size converted to model coordinates, and
        // each IJomtPresentation moves by the same vector, so the relative layout is kept.
        // Example: a 1000 by 600 view gives 1000/3.0 = 333.33, cut to 333, and 200; the viewport
        // maps these to model x and y.
        DiagramEditorView editor =
                AppContext.sessionManager.getActiveDiagramEditor();

        //移動量を求めます。
        CoordinateMapper mapper = editor.getViewport();
        CanvasView model = editor.getSelectionModel();
        Vec2d leftUp = new Vec2d(
                //モデル座標 = 幅/3。
                mapper.toModelX(
                        (int) (model.getViewWidth() / 3.0)),
                //モデル座標 = 高さ/3。
                mapper.toModelY(
                        (int) (model.getViewHeight() / 3.0)));
        //移動
        for (int i = 0; i < presentations.size(); ++i) {
            // Entries that are not IJomtPresentation are skipped instead of failing the cast.
            if (presentations.get(i) instanceof IJomtPresentation) {
                ((IJomtPresentation) presentations.get(i))
                        .move(leftUp);
            }
        }
    }

    /**
     * 選択されたダイアグラムの構成要素を取得します。
     * 
     * @return 選択されたダイアグラムの構成要素
     */
    public List getLayoutTargets() {
        // Returns null, not an empty list, when no diagram editor is active or the diagram type is
        // rejected by isLayoutSupported.
        DiagramEditorView editor =
                AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return null;
        }
        UDiagram diagram = editor.getDiagram2();
        //配置のできないダイアグラムは無視。
        if (!isLayoutSupported(diagram)) {
            return null;
        }
        return collectPresentations(editor);
    }

    /**
     * 配置できそうな{@link IJomtPresentation}を取得して、
     * Listに入れて返します。
     *
     * @param editor 対象とするダイアグラムエディタ
     * @return 配置できそうな{@link IJomtPresentation}が格納されたList
     */
    public List collectPresentations(DiagramEditorView editor) {
        // The free elements come first and the interface classifiers from collectPartners are
        // appended to that same ArrayList; the fixed-size Arrays.asList view is only read, since
        // addAll on it would throw.
        List selectedPrts = Arrays.asList(editor.getPresentations());
        List freePrts = selectFreePresentations(selectedPrts);
        freePrts.addAll(collectPartners(selectedPrts));
        return freePrts;
    }

    /**
     * 配置をサポートしているダイアグラムか否かをチェックします。
     *
     * @param diagram 対照とするダイアグラム
     *
     * @return true : サポートしている<br>
     *         false : サポートしていない
     */
    public boolean isLayoutSupported(UDiagram diagram) {
        //シーケンス図とアクティビティ図は配置しません。
        if (diagram.getDiagramType().equals("Sequence Diagram") ||
                diagram.getDiagramType().equals("Activity Diagram")) {
            // Only these two exact type names are rejected; any other type string returns true.
            return false;
        } else {
            //他の図形だけ成すべきことを行う。
            return true;
        }
    }

    /**
     * ダイアグラム上に表示されているDrawElementが、グラフレイアウトの対象として有効か調べます。
     * 
     */
    public void filterValidPresentations() {

        // With a null list there is nothing to filter and the field stays null.
        if (presentations == null) {
            return;
        }
        // Keeps every non-relation element and each binary relation whose source and target are
        // both in the current list, in the original order; e.g. a line from A to B survives only
        // if A and B are present.
        List tmpResult = new ArrayList();

        for (int i = 0; i < presentations.size(); ++i) {
            IUPresentation pre = (IUPresentation) presentations.get(i);
            if (pre instanceof IBinaryRelationPresentation) {
                IBinaryRelationPresentation line =
                        (IBinaryRelationPresentation) pre;
                IUPresentation sourcePrt = line.getSourcePresentation();
                IUPresentation targetPrt = line.getTargetPresentation();
                // Ends are looked up in the unfiltered list, which also holds the partners added
                // by collectPartners, so a line may point at another line that is itself dropped.
                if (presentations.contains(sourcePrt) &&
                        presentations.contains(targetPrt)) {
                    tmpResult.add(pre);
                }
            } else {
                tmpResult.add(pre);
            }
        }
        // The field is replaced by a new ArrayList, so the list object it held before is left
        // unchanged.
        presentations = tmpResult;

    }

    /**
     * 配置対象となるプレゼンテーションを選び出します。
     *
     * @param list 対象とするプレゼンテーションのリスト
     * @return 配置対象となるプレゼンテーションのリスト
     */
    public List selectFreePresentations(List list) {
        // Builds the result in three passes: sorting the input into candidates, keeping relations
        // whose ends are candidates, then adding note anchors whose ends are in that result.
        List prtItems = new ArrayList();
        List noteAnchor = new ArrayList();
        List presentationList = new ArrayList();
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            IJomtPresentation prt = (IJomtPresentation) itr.next();
            // Frames are dropped outright.
            if (prt instanceof IFramePresentation) {
                continue;
            }
            // Note anchors are held back and checked in the last pass, against the finished
            // result.
            if (prt instanceof INoteAnchorPresentation) {
                noteAnchor.add(prt);
                continue;
            }
            // Ports are dropped, and so are elements whose class is exactly RectPresentation or
            // LinePresentation; because getClass is compared, subclasses of those two still pass.
            if (prt instanceof IPortPresentation ||
                    prt.getClass() == RectPresentation.class ||
                    prt.getClass() == LinePresentation.class) {
                continue;
            }
            // Only elements with no container become candidates.
            if (prt.getContainer() == null) {
                presentationList.add(prt);
            }
        }
        //候補自体が減るので処理を始めに行っておく
        for (int i = 0; i < presentationList.size(); i++) {
            // Relations are checked against the top-level candidate list, so a line to an element
            // inside a container, or to a dropped port, is excluded.
            if (!(presentationList.get(i) instanceof IBinaryRelationPresentation)) {
                prtItems.add(presentationList.get(i));
            } else {
                IBinaryRelationPresentation line =
                        (IBinaryRelationPresentation) presentationList.get(i);
                IUPresentation sourcePrt = line.getSourcePresentation();
                IUPresentation targetPrt = line.getTargetPresentation();
                if (presentationList.contains(sourcePrt) && presentationList.contains(targetPrt)) {
                    prtItems.add(presentationList.get(i));
                }
            }
        }

        // This pass runs after the relation pass, so a note anchor is kept only if both of its
        // ends, whether nodes or kept relation lines, are already in the result.
        for (int i = 0; i < noteAnchor.size(); i++) {
            INoteAnchorPresentation noteAnc = (INoteAnchorPresentation) noteAnchor.get(i);
            IUPresentation sourcePrt = noteAnc.getSourcePresentation();
            IUPresentation targetPrt = noteAnc.getTargetPresentation();
            if (prtItems.contains(sourcePrt) && prtItems.contains(targetPrt)) {
                prtItems.add(noteAnc);
            }
        }
        return prtItems;
    }

    /**
     * パートナーを集めます。
     *
     * @param list 対象とするプレゼンテーションのリスト
     * @return パートナーのリスト
     */
    public List collectPartners(List list) {
        // Returns interface classifiers that have at least one partner, one per group: after an
        // element is taken its partners are marked as seen, so a later element that is one of them
        // is skipped. Example: A with partner B and B with partner A yield only A when A comes
        // first.
        List resultList = new ArrayList();
        List seenList = new ArrayList();
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            IJomtPresentation prt = (IJomtPresentation) itr.next();
            // Elements whose model is not an interface classifier are skipped before the cast to
            // IClassifierPresentation below.
            if (!StereotypeUtils.isInterfaceClassifier(prt.getModel())) {
                continue;
            }
            IClassifierPresentation base = (IClassifierPresentation) prt;
            if (base.getPartner().isEmpty() || seenList.contains(prt)) {
                //パートナーがいないか調べたことのあるパートナーだったらスルー。
                continue;
            }
            //新しいパートナーだった
            resultList.add(prt);

            //パートナーを調査済みにする
            seenList.addAll(base.getPartner());
        }
        return resultList;
    }

    /**
     * サブタイプ関係のラベルの位置を調整します。
     */
    private void updateSubtypeLabels() {
        // Places each subtype relationship's label midway between its two entities: x is the mean
        // of their centre x values, y the middle of the gap from the bottom of the super entity to
        // the top of the sub entity, and both are then reduced by half the label size so the
        // label's centre lands on that point.
        Iterator it = presentations.iterator();
        while (it.hasNext()) {
            IUPresentation presentation = (IUPresentation) it.next();
            if (presentation instanceof IERSubtypeRelationshipPresentation) {
                IERSubtypeRelationshipPresentation relation = (IERSubtypeRelationshipPresentation) presentation;
                // Both ends are cast to EREntityPresentation; any other type throws, which execute
                // answers with a rollback.
                EREntityPresentation superPrt = (EREntityPresentation) relation.getSuperPresentation();
                EREntityPresentation subPrt = (EREntityPresentation) relation.getSubPresentation();
                // Example: centres at x 100 and 300 give 200; a super entity at y 50 with height
                // 40 ends at 90, the sub entity starts at 170, so y is 130; a 60 by 20 label is
                // then placed at 170, 120.
                double x = (superPrt.getCenterX() + subPrt.getCenterX()) / 2.0d;
                double y = (superPrt.getLocation().y + superPrt.getHeight() + subPrt.getLocation().y) / 2.0d;
                ILabelPresentation rect = relation.getRect();
                x -= rect.getWidth() / 2.0d;
                y -= rect.getHeight() / 2.0d;
                relation.updateRectLoc(new Pnt2d(x, y));
                // Called after updateRectLoc, so it works from the label's new position.
                relation.updatePointsForRect();
            }
        }
    }
}
