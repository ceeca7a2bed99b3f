/*
 * Runs the editor's default pointer mode: a click or a dragged rubber band selects figures, shift
 * or the modifier checked by MouseButtonUtil toggles them, and a double click opens a hyperlink,
 * the property view and, for subactivity states, a nested diagram. mousePressed records the press,
 * adds the selection polygon and usually clears the selection; mouseDragged moves its corners;
 * mouseReleased picks figures, rebuilds or toggles the selection, adds interface partners, may
 * post a depth command, and then calls resetState to remove the polygon. The press, drag and
 * release handlers share startPoint, pressPoint, lastPoint, m_blnDragged and the reused
 * selectionRect, and each mouse handler returns at once while CommandDispatcher.busy is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.DepthCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenNestedDiagramCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPropertyViewCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.CommandEvent;
import unnamed.ErrorReporter;
import unnamed.ExtensionPointFigure;
import unnamed.FigureBase;
import unnamed.HyperlinkUtil;
import unnamed.MouseButtonUtil;
import unnamed.PolygonFigure;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.StereotypeUtils;

/**
 * 選択作業のモードクラス。
 *
 */
public class DefaultSelectionMode extends DiagramMode {

    /** 選択図形 */
    private PolygonFigure selectionFigure;

    /** 範囲選択の開始点(モデル座標) */
    private Pnt2d startPoint;

    /** マウスを押下した点(ビュー座標) */
    private Point pressPoint;

    /** 最後に通知されたマウス位置 */
    private Pnt2d lastPoint;

    /** 選択範囲のドラッグ位置 */
    private Pnt2d dragPoint;

    /** 押下後にドラッグされたか */
    private boolean m_blnDragged = false;

    /** 選択矩形のコーナー */
    private Pnt2d[] rectCorners;

    /** 選択に関するフラグ */
    private static int selectionFlags;

    /** 選択範囲エリアの矩形保存して使いまわし */
    private Rectangle selectionRect = new Rectangle();

    /**
     * 選択モードのデフォルトコンストラクタ。
     */
    public DefaultSelectionMode() {
        // Corner 0 is set on each press and corners 1 to 3 on each drag, so the four points are
        // allocated once here and then mutated in place.
        rectCorners = new Pnt2d[4];
        for (int i = 0; i < rectCorners.length; i++) {
            rectCorners[i] = new Pnt2d();
        }
        dragPoint = new Pnt2d();

        // selectionFlags is static, so constructing any instance resets the value shared by all of
        // them; it ends as 0x41, used by selectInArea for clicks on editable diagrams.
        selectionFlags  = 0;
        selectionFlags |= 0x00000001;
        selectionFlags |= 0x00000040;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (CommandDispatcher.busy) {
            return;
        }

        // A second or later click opens properties; a single click ends here without action
        // whatever the button, since selection is done on press and release.
        if (e.getClickCount() >= 2) {
            openProperties(e);
            return;
        }

        if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
            return;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (CommandDispatcher.busy) {
            return;
        }
        // dragging is set even for a popup press, while m_blnDragged is cleared so the release can
        // tell a click from a drag.
        dragging = true;
        m_blnDragged = false;
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }

        ActiveFigure af = editor.getActiveFigure();
        if (af != null) {
            // An active figure is passed to editPresentation first, then made non-editable and
            // inactive.
            editPresentation(e, af);
            // アクティブ図形を非アクティブにする
            af.setEditable(false);
            af.setActive(false);
        }

        // Any earlier selection is cleared on a non-popup press without shift or toggle; the
        // release rebuilds it, or toggles the hit figures against it. The second press of a
        // double click keeps what the first click selected.
        if (!e.isShiftDown() && !MouseButtonUtil.isModifierHeld(e) && e.getClickCount() < 2) {
            editor.onClose();
        }

        // pressPoint and lastPoint are in view coordinates; the release only tests pressPoint for
        // null, while mouseDragged compares against lastPoint to find the drag direction.
        pressPoint = new Point(e.getX(), e.getY());
        lastPoint = new Pnt2d(e.getX(), e.getY());

        // 範囲選択用の図形を追加する
        selectionFigure  = new PolygonFigure();
        selectionFigure.setLineStyle(3);
        // The polygon is registered with the painter and added to the selection holder; resetState
        // removes it from the holder again.
        CanvasPainter.register(selectionFigure);
        selectionHolder.addFigure(selectionFigure);

        // The start point is stored in model coordinates and doubles as corner 0 of the band.
        double xpoint = coordinateConverter.toModelX(e.getX());
        double ypoint = coordinateConverter.toModelY(e.getY());
        startPoint = new Pnt2d(xpoint, ypoint);
        rectCorners[0].set(startPoint);

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (CommandDispatcher.busy) {
            return;
        }
        dragging = false;
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        // Release coordinates are converted to model space and truncated to int before any
        // picking.
        int x1 = (int) coordinateConverter.toModelX(e.getX());
        int y1 = (int) coordinateConverter.toModelY(e.getY());
        List figures = null;
        List toggled = null;
        Rectangle rect = null;
        boolean isDragged = m_blnDragged;

        // A drag picks everything inside the band from the press point to the release point.
        if (isDragged && pressPoint != null) {
            rect = buildSelectionRect(startPoint.x, startPoint.y, x1, y1);
            figures = diagramCanvas.pickItems(rect, 64, true);
        } else {
            // For a click, startPoint is moved to the release point, which the no-hit branch below
            // relies on.
            startPoint = new Pnt2d(x1, y1);
            rect = selectionRect;
            // The first probe is a 0.02-wide square around the click point.
            rect.setRect(x1 - 0.01, y1 - 0.01, 0.02, 0.02);

            figures = diagramCanvas.pickItems(rect, 64, true);
            // When the probe returns null or more than one figure, one more probe is made 1.5
            // units below the click.
            if (figures == null || figures.size() > 1) {
                rect.setRect(x1, y1 + 1.5, 0.02, 0.02);

                figures = diagramCanvas.pickItems(rect, 64, true);
            } else if (figures.size() == 0) {
                // With no hit, startPoint equals the click, so buildSelectionRect sees zero width
                // and height and returns the 6 by 6 square (x1 - 3, y1 - 3, 6, 6).
                rect = buildSelectionRect(startPoint.x, startPoint.y, x1, y1);
                figures = diagramCanvas.pickItems(rect, 64, true);
            }

        }

        if (figures != null && figures.size() != 0) {
            // If the first hit is an activatable ActiveFigure and no modifier is held, it is
            // switched into editing and the selection is left untouched.
            if (((ExtensionPointFigure) figures.get(0)).isActivatable()
                   && !e.isShiftDown()
                   && !MouseButtonUtil.isModifierHeld(e)
                   && figures.get(0) instanceof ActiveFigure) {
                ((ActiveFigure) figures.get(0)).setActive(true);
                ((ActiveFigure) figures.get(0)).setEditable(true);
                resetState();
                return;
            }
        } else if (figures == null) {
            // A null result after probing returns before any selection change.
            return;
        }

        // The previous selection is captured before selectInArea replaces it, so the toggle step
        // can compare old and new.
        List prevFigures = diagramCanvas.getSelectedItems();

        CanvasPainter.beginUpdate(diagramCanvas);
        if (!isDragged) {
            // A read-only diagram is selected with flag 1 instead of selectionFlags.
            if (editor.getDiagram2().isReadOnly()) {
                editor.selectInArea(rect, 1, true);
            } else {
                editor.selectInArea(rect, selectionFlags, true);
                // A figure's name (flag 128) taken by the click selects the figure with it: the
                // figure shows its handles and moves by a drag, and a click on the name edits it.
                ExtensionPointFigure name =
                    figures.isEmpty() ? null : (ExtensionPointFigure) figures.get(0);
                if (name != null && name.hasFlag(128) && name.isSelected()
                        && name.getParent() instanceof FigureBase
                        && ((FigureBase) name.getParent()).getNode() == name) {
                    editor.selectPresentation(
                        ((PresentationRef) name.getPresentationRef()).getPresentation());
                }
            }
        } else {
            // A dragged band selects with flag 1 and without the third argument used for clicks.
            editor.selectInArea(rect, 1);
        }
        List currentFigures = diagramCanvas.getSelectedItems();
        CanvasPainter.beginUpdate(diagramCanvas);
        if (e.isShiftDown() || MouseButtonUtil.isModifierHeld(e)) {
            // Each new figure is added unless it was already selected or its paired box or
            // polyline was; otherwise it is removed, and then prior partners of new hits are
            // dropped, so old {A} and new {A, B} give {B}.
            List fitrueArray = collectMatches(currentFigures, prevFigures);
            for (int i = 0; i < currentFigures.size(); i++) {
                Object newfig = currentFigures.get(i);
                if (!prevFigures.contains(newfig) && !containsMatch(newfig, fitrueArray)) {
                    prevFigures.add(newfig);
                } else {
                    prevFigures.remove(newfig);
                }
            }
            prevFigures.removeAll(fitrueArray);
            toggled = prevFigures;
        } else {
            toggled = currentFigures;
        }
        // The toggled list, or the plain new selection, is pushed to the editor as an array.
        ExtensionPointFigure[] selectedFigures =
            (ExtensionPointFigure[]) toggled
           .toArray(new ExtensionPointFigure[toggled.size()]);
        editor.updateSelection(selectedFigures);

        // 選択図形のプレゼンテーションを重複なく集める
        List<IUPresentation> partners =
            new ArrayList<IUPresentation>();
        IUPresentation partnerPresentation = null;
        // Distinct presentations of the selected figures are gathered; figures without a
        // PresentationRef or presentation are skipped.
        for (int i = 0, n = toggled.size(); i < n; i++) {
            PresentationRef pr = ((PresentationRef) ((ExtensionPointFigure) toggled
                    .get(i)).getPresentationRef());
            if (pr != null) {
                partnerPresentation = pr.getPresentation();
                if (partnerPresentation != null
                    && !partners.contains(partnerPresentation)) {
                    partners.add(partnerPresentation);
                }
            }
        }
        // Interface partners are added when the hit list is not empty.
        if (figures.size() != 0) {
            addPartners(toggled, partners);
        }

        if (!partners.isEmpty()) {
            // With auto depth (the set depth toggle) on, a depth command is posted only when the
            // selection is a single message.
            if (!AppContext
                .modeManager.isAutoDepthEnabled()) {
                // With auto depth off, any non-empty partner list is posted.
                postDepthCommand(e, partners);
            } else if (AppContext
                       .modeManager.isAutoDepthEnabled()
                       && partners.size() == 1
                       && partners.get(0) instanceof IMessagePresentation) {
                postDepthCommand(e, partners);
            }
        }
        ActiveFigure af = editor.getActiveFigure();
        if (af != null) {
            // The active figure is unlocked around the first endUpdate so that update can reach
            // it, then locked again.
            af.setLocked(false);
            CanvasPainter.endUpdate(diagramCanvas);
            af.setLocked(true);
        }
        CanvasPainter.endUpdate(diagramCanvas);
        // Every path that gets this far ends by removing the band and clearing the press state.
        resetState();
    }

    /**
     * 深さコマンドをポストする。
     *
     * @param e eventオブジェクト
     * @param partners 深さコマンドを渡すパートナーのリスト
     */
    private void postDepthCommand(MouseEvent e, List partners) {
        // アンドゥ可能コマンドを投げる
        DepthCommand cmd = new DepthCommand();
        // The command gets the collected presentations and the diagram and is posted under the
        // name "Depth".
        cmd.setPresentations(partners);
        cmd.setDiagram(editor.getDiagram2());
        executeCommand(
            new CommandEvent(
                e.getSource(),
                e.getID(),
                "Depth",
                cmd,
                e.getModifiers()));
    }

    /**
     * パートナーを追加する。
     *
     * @param toggled トグル配列
     * @param partners パートナーのリスト
     */
    private void addPartners(List<ExtensionPointFigure> toggled,
                             List<IUPresentation> partners) {
        // インターフェースの場合はパートナーも選択する
        ExtensionPointFigure fig = findLowestOrder(toggled);
        // Only the figure returned by findLowestOrder is looked at for interface partners.
        if (fig != null) {
            PresentationRef ref = (PresentationRef) fig.getPresentationRef();
            // Partners are taken only when the figure's element is an interface classifier and its
            // presentation is a classifier presentation.
            if (ref != null
                && ref.getElement() instanceof UModelElement
                && StereotypeUtils.isInterfaceClassifier((UModelElement) ref.getElement())
                && ref.getPresentation() instanceof IClassifierPresentation) {
                List<IUPresentation> partner =
                    ((IClassifierPresentation) ref.getPresentation()).getPartner();
                for (IUPresentation partnerPresentation : partner) {
                    // Each partner is selected in the editor and appended to the list later passed
                    // to the depth command.
                    editor.selectPresentation(partnerPresentation);
                    partners.add(partnerPresentation);
                }
            }
        }
    }

    public void resetState() {

        // The null check covers a reset before any press has created the polygon.
        if (selectionFigure != null) {
            selectionHolder.removeFigure(selectionFigure);
        }
        pressPoint = null;
        m_blnDragged = false;
        dragging = false;
        // This activate, deactivate and repaint sequence is the same refresh keyReleased performs.
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }

    public void mouseDragged(MouseEvent e) {
        if (CommandDispatcher.busy) {
            return;
        }

        // Only a left-button drag after a recorded press updates the band.
        if (MouseButtonUtil.isLeftButtonClick(e) && startPoint != null && this.lastPoint != null) {

            boolean bRepaintSW = true;
            boolean bRepaintSE = true;
            boolean bRepaintNW = true;
            boolean bRepaintNE = true;

            // The view x is clamped into 0 to width - 1, e.g. with width 800, -5 becomes 0 and 812
            // becomes 799; y is clamped the same way below.
            int x = e.getX();
            if (x < 0) {
                x = 0;
            } else if (x >= editor.getSelectionModel().getViewWidth()) {
                x = editor.getSelectionModel().getViewWidth() - 1;
            }

            // もし y 座標が 0よりも小さければ 0にする
            int y = e.getY();
            if (y < 0) {
                y = 0;
            } else if (y >= editor.getSelectionModel().getViewHeight()) {
                y = editor.getSelectionModel().getViewHeight() - 1;
            }

            double xpoint = coordinateConverter.toModelX(x);
            double ypoint = coordinateConverter.toModelY(y);
            dragPoint.set(xpoint, ypoint);
            // 選択矩形のコーナーを計算する
            rectCorners[1].set(dragPoint.x, startPoint.y);
            rectCorners[2].set(dragPoint.x, dragPoint.y);
            rectCorners[3].set(startPoint.x, dragPoint.y);

            // マウスの移動方向からフラグを決める
            if (e.getX() > lastPoint.x) {
                bRepaintNW = false;
            } else if (e.getX() < lastPoint.x) {
                bRepaintNE = false;
            } else {
                bRepaintNW = false;
                bRepaintNE = false;
            }

            if (e.getY() > lastPoint.y) {
                bRepaintSW = false;
            } else if (e.getY() < lastPoint.y) {
                bRepaintSE = false;
            } else {
                bRepaintSW = false;
                bRepaintSE = false;
            }

            // The painter registration is dropped during dispatch and the polygon update, then
            // restored.
            CanvasPainter.unregister(diagramCanvas);

            dispatchMouseEvent(e, bRepaintNW, bRepaintNE, bRepaintSW, bRepaintSE);
            selectionFigure.setPoints(rectCorners);

            CanvasPainter.register(diagramCanvas);
            // Marking the drag makes the release take the band path.
            m_blnDragged = true;
            // 最後のマウスの位置を記憶しておく
            lastPoint.x = e.getX();
            lastPoint.y = e.getY();
            e.consume();

        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Any key release refreshes the canvas with the same activate, deactivate and repaint
        // sequence as resetState.
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }

    /**
     * 選択範囲矩形を生成する。
     *
     * @param inX1 始点のX座標
     * @param inY1 始点のY座標
     * @param inX2 終点のX座標
     * @param inY2 終点のY座標
     * @return 選択範囲矩形
     */
    private Rectangle buildSelectionRect(double inX1, double inY1,
                                                double inX2, double inY2) {

        // Width and height are signed and truncated to int, so a drag left or up gives negative
        // values.
        int nWidth = (int) (inX2 - inX1);
        int nHeight = (int) (inY2 - inY1);
        int nX = (int) inX1;
        int nY = (int) inY1;
        int nCornerX = (int) inX2;
        int nCornerY = (int) inY2;

        // 小さな範囲は始点を中心とした固定サイズの矩形にする
        if (Math.abs(nWidth) <= 6 && Math.abs(nHeight) <= 6) {
            // A band no bigger than 6 in both directions becomes a 6 by 6 square at the start
            // point, e.g. (100,100) to (104,97) gives (97, 97, 6, 6).
            selectionRect.setRect(nX - 3, nY - 3, 6, 6);
            return selectionRect;
        } else {
            // In a larger band a zero side becomes 1, so (100,100) to (100,130) gives (100, 100,
            // 1, 30).
            if (nWidth == 0) {
                nWidth = 1;
            }
            if (nHeight == 0) {
                nHeight = 1;
            }
        }
        // 選択範囲矩形を生成する
        if (nWidth > 0 && nHeight > 0) {
            // Negative sides are flipped by moving the origin to the release corner, e.g.
            // (100,100) to (90,130) gives width -10 and height 30, so (90, 100, 10, 30).
            selectionRect.setRect(nX, nY, nWidth, nHeight);
        } else if (nWidth > 0 && nHeight < 0) {
            selectionRect.setRect(nX, nCornerY, nWidth, -nHeight);
        } else if (nWidth < 0 && nHeight > 0) {
            selectionRect.setRect(nCornerX, nY, -nWidth, nHeight);
        } else if (nWidth < 0 && nHeight < 0) {
            selectionRect.setRect(nCornerX, nCornerY, -nWidth, -nHeight);
        } else {
            ErrorReporter.reportImpossibleAction();
        }
        // The shared selectionRect is returned, so each call overwrites the rectangle a previous
        // call handed out.
        return selectionRect;
    }

    /**
     * プロパティを開く。
     *
     * @param e Swingのマウスイベント
     */
    public void openProperties(MouseEvent e) {
        // A hyperlink is opened first, and the property view is still opened afterwards when an
        // element is hit.
        openHyperlink(e);

        // Elements are found with filter 1 and the shallowest hit decides which model element's
        // properties open.
        List figures = findElementsAt(e, 1, false);
        if (figures == null || figures.size() < 1) {
            return;
        }

        ExtensionPointFigure fig = findShallowest(figures);
        PresentationRef pr = (PresentationRef) fig.getPresentationRef();
        UModelElement obj = pr.getPresentation().getModel();

        OpenPropertyViewCommand cmd = new OpenPropertyViewCommand();
        cmd.setElement(obj);
        executeCommand(new CommandEvent(e.getSource(), e
            .getID(), "OpenPropertyView", cmd, e.getModifiers()));

        // A subactivity state also gets a nested-diagram command, posted with the same command
        // name as the property view.
        if (obj instanceof USubactivityState) {
            OpenNestedDiagramCommand cmdpack = new OpenNestedDiagramCommand();
            executeCommand(new CommandEvent(e.getSource(), e
                .getID(), "OpenPropertyView", cmdpack, e.getModifiers()));
        }
    }

    private void openHyperlink(MouseEvent e) {
        // Hits are found with filter 512, and only the first hyperlink of the shallowest figure is
        // opened.
        List figures = findElementsAt(e, 512, false);
        if (figures == null || figures.size() < 1) {
            return;
        }

        ExtensionPointFigure fig = findShallowest(figures);
        PresentationRef pr = (PresentationRef) fig.getPresentationRef();
        List list = HyperlinkUtil.getHyperlinks(pr.getPresentation());
        if (list == null || list.size() < 1) {
            return;
        }
        Hyperlink hyperlink = (Hyperlink) list.get(0);
        OpenHyperlinkCommand ohc = new OpenHyperlinkCommand();
        ohc.setHyperlink(hyperlink);
        executeCommand(new CommandEvent(e.getSource(), e.getID(),
                "OpenHyperlink", ohc, e.getModifiers()));
    }

    /**
     * 同じプレゼンテーションを参照する対の図形をリストから探す。
     */
    private Object findMatchingPresentation(Object obj,List src ){

        // A box looks for a polyline in the list that refers to the same presentation, and a
        // polyline looks for a box.
        if (obj instanceof BoxFigure) {
            BoxFigure past = (BoxFigure) obj;
            PresentationRef ref = (PresentationRef) past.getPresentationRef();
            for (int j = 0; j < src .size(); j++) {
                Object check = src .get(j);

                if (check instanceof PolylineFigure) {
                    PolylineFigure pastline = (PolylineFigure) check;

                    PresentationRef lineref =
                        (PresentationRef) pastline.getPresentationRef();
                    if (lineref.getPresentation() == ref
                        .getPresentation()) {
                        return check;
                    }
                }
            }
        }else{

            if (obj instanceof PolylineFigure) {
                PolylineFigure past = (PolylineFigure) obj;
                PresentationRef lineref = (PresentationRef) past.getPresentationRef();
                for (int j = 0; j < src .size(); j++) {
                    Object check = src .get(j);
                    if (check instanceof BoxFigure) {
                        BoxFigure pastline = (BoxFigure) check;
                        PresentationRef ref = (PresentationRef) pastline.getPresentationRef();
                        if (ref.getPresentation() == lineref.getPresentation()) {
                            return check;
                        }
                    }
                }
            }
        }
        // Any other figure type, or no pair with the same presentation, gives null.
        return null;
    }

    /**
     * 対の図形がリストにあるか確認する。
     */
    private boolean containsMatch(Object obj,List src ){
        // True when findMatchingPresentation finds a paired figure in the list.
        Object present=findMatchingPresentation( obj,src );
        if(present!=null){
            return true;
        }
        return false;
    }


    /**
     * src の各図形の対となる図形を dest から重複なく集める。
     */
    private List collectMatches(List src,List dest){
        // For each figure in src its paired figure in dest is collected once, so repeated pairs
        // are not added twice.
        List fitrueArray = new ArrayList();
        for (int i = 0; i < src .size(); i++) {
            Object newfig = src .get(i);

            Object present= findMatchingPresentation( newfig,dest );
            if (present!=null&&!fitrueArray .contains(present) ) {
                fitrueArray .add(present);
            }

        }
        return fitrueArray;
    }

}
