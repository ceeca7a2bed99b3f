/*
 * Abstract drawing mode in which the user draws a relation line by clicking points and then
 * releases over a classifier, component instance, port or property. At that release it creates a
 * new classifier presentation, which becomes the line's source end. mousePressed records the press
 * point and, once per gesture, the start and anchor points. mouseMoved either tracks the parent
 * rectangle under the cursor or, once drawing has begun, redraws the temporary line from the
 * anchor and highlights the target. mouseReleased either adds a bend segment or creates the
 * presentation, stores both ends in endPresentations and calls finishLine, which runs the abstract
 * commitRelation. The points list, endPresentations and the drawing flag are shared by these
 * handlers until reset clears them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.MouseButtonUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationUtils;
import unnamed.ShapeFigure;
import unnamed.StereotypeUtils;

/**
 * 多少特殊な生成方法の機能を持つクラスです。
 */
public abstract class CreateSpecialInterfaceMode
    extends CreateClassifierMode {

    //////////////////////////////////////////////////////////////////////
    // フィールド
    //////////////////////////////////////////////////////////////////////
    /**
     * ポイントです。
     */
    public List points;
    /**
     * 始点です。
     */
    public Pnt2d startPoint = null;
    /**
     * アンカーポイントです。
     */
    public Pnt2d anchorPoint = null;
    /**
     * 現在のポイントです。
     */
    public Pnt2d currentPoint = null;
    /**
     * 終点配列です。
     */
    public IJomtPresentation[] endPresentations;
    /**
     * 仮線です。
     */
    public DecoratedLine tempLine;
    /**
     * 折れ線です。
     */
    public PolylineFigure bendLine;
    /**
     * 選択ハンドルです。
     */
    public ShapeFigure selectionHandle;
    /**
     * 作画時にマウスを押下した位置です。
     */
    public Pnt2d pressPoint = null;
    /**
     * 始点側の強調表示の長方形です。
     */
    private BoxFigure sourceRect;
    /**
     * 始点側の強調表示の線です。
     */
    private PolylineFigure sourceLine;
    /**
     * 終点側の強調表示の長方形です。
     */
    private BoxFigure targetRect;
    /**
     * 終点側の強調表示の線です。
     */
    private PolylineFigure targetLine;
    /**
     * 新たに作成された長方形です。
     */
    private BoxFigure activeRect;
    /**
     * 新たに作成された線です。
     */
    private PolylineFigure activeLine;
    /**
     * 描画中であるか否かを表します。
     */
    private boolean drawing = false;
    /**
     * 新たに作成された長方形です。
     */
    public Map rectMap = new HashMap() ;
    /**
     * 作成したプレゼンテーションです。
     */
    private IClassifierPresentation createdPresentation = null;

    ////////////////////////////////////////////////////////////////////////////
    /**
     * インスタンスを構築します。
     */
    public CreateSpecialInterfaceMode() {
        super() ;
        points = new ArrayList();
        // Two slots: index 0 receives the classifier created by createPresentationAt and index 1
        // the presentation under the cursor when the line ends.
        endPresentations = new JomtPresentation[2];
    }

    //////////////////////////////////////////////////////////////////////
    // マウスリスナ
    //////////////////////////////////////////////////////////////////////
    /**
     * マウス押下を処理します。
     * @param event マウスイベント
     */
    public void mousePressed(MouseEvent event) {
        // Popup presses return without touching any gesture state or consuming the event.
        if (MouseButtonUtil.isPopupClick(event)) {
            return;
        }
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());
        // pressPoint is refreshed on every press because isDragBeyondThreshold measures the
        // release against it.
        pressPoint = new Pnt2d(ox, oy);
        // startPoint and anchorPoint are set only on the first press of a gesture and stay until
        // reset nulls them.
        if (startPoint == null) {
            startPoint = pressPoint;
            anchorPoint = startPoint;
        }
        event.consume();
    }

    /**
     * マウス操作を処理します。
     * @param event マウスイベント
     */
    public void mouseMoved(MouseEvent event) {
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());
        Pnt2d point = new Pnt2d(ox, oy);

        // Before the first release starts drawing, the mode only tracks the rectangle under the
        // cursor with previewFigure; the result becomes the container in createPresentationAt.
        if (!drawing) {
            parentPresentation =
                findRectUnder(parentPresentation, previewFigure, point);
            event.consume();
            return;
        }
        // No temporary line can be drawn until both an anchor and a selection handle exist.
        if (anchorPoint == null || selectionHandle == null) {
            event.consume();
            return;
        }

        updateFigures(event);

        // The old temporary line and handle are removed before new ones are added, so only one
        // copy of each stays on screen.
        if (tempLine != null) {
            selectionHolder.removeFigure(tempLine);
        }
        if (selectionHandle != null) {
            selectionHolder.removeFigure(selectionHandle);
        }

        // reverse is true when the "basic.change_direction_of_relation" preference is false.
        boolean reverse = false;
        if (!AppContext.viewPreferences.getBooleanWithDefault("basic.change_direction_of_relation")) {
            reverse = true;
        }
        Pnt2d[] pnts = computeLinePoints(event);
        boolean self = false;
        // This is an identity test: it holds until mouseReleased first replaces anchorPoint with a
        // new point.
        if (startPoint == anchorPoint) {
            self = true;
        }
        tempLine = new DecoratedLine();
        // configureLine runs before the points are set, so an override can style the line using
        // the reverse and self flags.
        configureLine(reverse, self);
        tempLine.setPoints(pnts);
        selectionHolder.addFigure(tempLine);

        selectionHandle.setHandleStyle(3);
        selectionHandle.setFillStyle(0);
        selectionHolder.addFigure(selectionHandle);
        
        // The target is cleared on every move, so a presentation the cursor has left is not kept
        // as the end.
        endPresentations[1] = null;
        if (findPresentation(event)!= null) {
           endPresentations[1] = findPresentation(event); 
           // When reverse is false, onDirectionFlip is called once before the target check and
           // once after it. An override that toggles a direction therefore applies only during the
           // check.
           if (!reverse) {
               onDirectionFlip();
           }
           // Non-targetable presentations drop any target highlight instead of getting one.
           if (isTargetable(findPresentation(event))) {
               highlightPresentation(findPresentation(event), 1);
           } else {
               clearActiveFigures();
           }
           if (!reverse) {
               onDirectionFlip();
           }
        } else {
            clearActiveFigures();
        }

        onUpdate();

        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
        event.consume();
    }

    /**
     * Removes the active highlight figures only when a target highlight exists, then forgets both
     * target figures in every case.
     */
    private void clearActiveFigures() {
        if ((targetRect != null) || (targetLine != null)) {
            if (activeRect != null) {
                selectionHolder.removeFigure(activeRect);
                activeRect = null;
            }
            if (activeLine != null) {
                selectionHolder.removeFigure(activeLine);
                activeLine = null;
            }
        }

        targetRect = null;
        targetLine = null;
    }

    /**
     * Index 0 stands for the source slot and any other index for the target slot. The previous
     * figure of that slot is removed and replaced. Rectangles get a box with the same bounds and
     * line width 2. Lines get a two-point polyline from their start to their end location, so any
     * bend points are not outlined. Other presentation types get no highlight.
     */
    private void highlightPresentation(IUPresentation presentation, int index) {
        if (!isConnectable(presentation)) {
            return;
        }
        IUPresentation iupres = toDisplayPresentation(presentation);

        if (iupres instanceof IRectPresentation) {
            IRectPresentation rectPresentation = (IRectPresentation) iupres;
            Pnt2d location = rectPresentation.getLocation();
            double width = rectPresentation.getWidth();
            double height = rectPresentation.getHeight();

            if (index == 0) {
                activeRect = sourceRect;
            } else {
                activeRect = targetRect;
            }

            if (activeRect != null) {
                selectionHolder.removeFigure(activeRect);
                activeRect = null;
            }

            activeRect = new BoxFigure(location.x, location.y, width, height);
            activeRect.setLineStyle(3);
            activeRect.setEndPointIndex(0);
            activeRect.setLineWidth(2);
            selectionHolder.addFigure(activeRect);

            if (index == 0) {
                sourceRect = activeRect;
            } else {
                targetRect = activeRect;
            }

            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        } else if (iupres instanceof ILinePresentation) {
            ILinePresentation line = (ILinePresentation) iupres;
            Pnt2d[] p = new Pnt2d[2];
            p[0] = new Pnt2d(line.getStartLocation());
            p[1] = new Pnt2d(line.getEndLocation());

            if (index == 0) {
                activeLine = sourceLine;
            } else {
                activeLine = targetLine;
            }

            if (activeLine != null) {
                selectionHolder.removeFigure(activeLine);
                activeLine = null;
            }

            activeLine = new PolylineFigure(p);
            activeLine.setLineStyle(3);
            activeLine.setFillStyle(0);
            selectionHolder.addFigure(activeLine);

            if (index == 0) {
                sourceLine = activeLine;
            } else {
                targetLine = activeLine;
            }

            diagramCanvas.clearItems();
            diagramCanvas.refreshItems();
        }
    }

    /**
     * Identity hook that lets a subclass highlight a different presentation than the one found.
     */
    public IUPresentation toDisplayPresentation(IUPresentation pres) {
        return pres;
    }
    
    /**
     * Any IJomtPresentation can be highlighted except qualifier boxes and terminations.
     */
    private boolean isConnectable(IUPresentation presentation) {
        if (!(presentation instanceof IJomtPresentation)) {
            return false;
        }
        IJomtPresentation jomtPresentation =
            (IJomtPresentation) presentation;
        if (jomtPresentation instanceof IQualifierBoxPresentation) {
            return false;
        }
        if (jomtPresentation instanceof ITerminationPresentation) {
            return false;
        }
        return true;
    }

    /**
     * プレゼンテーションが有効なターゲットとなるかを判断します。
     */
    public boolean isTargetable(IJomtPresentation pre) {
        return true;
    }

    public void onDirectionFlip() {

    }

    /**
     * 線を設定します。
     * @param reverse 反転フラグ
     * @param self 自己フラグ
     */
    public void configureLine(boolean reverse, boolean self) {
       // Default ignores both flags and sets fixed start and end point indexes.
       tempLine.setStartPointIndex(4);
        tempLine.setEndPointIndex(0);
    }

    /**
     * プレゼンテーションを検索します。
     * @param event マウスイベント
     * @return プレゼンテーション
     */
    public IJomtPresentation findPresentation(MouseEvent event) {
        // Presentations matched by kind take priority. Otherwise the first entry of
        // findPresentations is used, and null is returned when both lists are empty or null.
        IJomtPresentation pre = null;
        List elements = findElementsAt(event, getPresentationKind());
        List presentations = findPresentations(event);
        if ((elements == null || elements.isEmpty()) &&
            (presentations == null || presentations.isEmpty())) {
            // 何もなし
            pre = null;
        } else if (elements != null && !elements.isEmpty()) {
            // This delegates to the inherited findPresentation(List) overload, not to this method.
            pre = findPresentation(elements);
        } else {
            pre = (IJomtPresentation) presentations.get(0);
        }
        return pre;
    }

    /**
     * プレゼンテーションの種類を取得します。
     * @return プレゼンテーションの種類 
     */
    public int getPresentationKind() {
        return 1;
    }

    /**
     * マウス位置にある追加のプレゼンテーションを取得します。
     * @param event マウスイベント
     * @return プレゼンテーションリスト(既定ではnull)
     */
    public List findPresentations(MouseEvent event) {
        // Callers treat a null list the same as an empty one.
        return null;
    }

    /**
     * 更新を処理します。
     */
    public void onUpdate() {
    }

    /**
     * 線の座標を計算します。
     * @param event マウスイベント
     * @return ２次元座標の配列
     */
    public Pnt2d[] computeLinePoints(MouseEvent event) {
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());
        Pnt2d point = new Pnt2d(ox, oy);

        // currentPoint is a copy, while pnts[0] is the anchorPoint object itself.
        currentPoint = new Pnt2d(point);

        Pnt2d[] pnts = new Pnt2d[2];
        {
            // 矢印の始点
            pnts[0] = anchorPoint;
            // 矢印の終点
            pnts[1] = point;
        }
        return pnts;
    }

    /**
     * 作画枠を更新します。
     * @param event マウスイベント
     */
    private void updateFigures(MouseEvent event) {
        // All four flags are passed as true.
        dispatchMouseEvent(event, true, true, true, true);
    }

    /**
     * マウスリリースを処理します。
     * @param event マウスイベント
     */
    public void mouseReleased(MouseEvent event) {
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());
        Pnt2d point = new Pnt2d(ox, oy);

        diagramCanvas.validateView();

        // Both hit lists are taken before finishEditing runs and are reused in the condition
        // below.
        List elements = findElementsAt(event, getPresentationKind());
        List presentations = findPresentations(event);
        finishEditing(event, true);

        if (startPoint != null) {
            // A popup release during a gesture drops the whole gesture through reset.
            if (MouseButtonUtil.isPopupClick(event)) {
                cancel();
                return;
            } else {
                // オブジェクト上にある場合の処理。
                UModelElement element = null;
                if(findPresentation(event) != null){
                    element = findPresentation(event).getModel();
                }
                // A hit counts when the kind-matched list is non-empty and drawing has begun, or
                // when the extra list from findPresentations is non-empty. The target model must
                // also be a classifier, component instance, port or property. With the default
                // findPresentations, the first release therefore always falls to the else branch
                // and only starts the line.
                if ((((elements != null) && !elements.isEmpty() && drawing) ||
                    ((presentations != null) && !presentations.isEmpty())) &&
                    ((element instanceof UClassifier) || (element instanceof UComponentInstance) ||
                    (element instanceof UPort) || (element instanceof UProperty))) {
                        endPresentations[1] = findPresentation(event);
                    // プレゼンテーション作成
                    if (drawing || isDragBeyondThreshold(event)) {
                        drawing = true;
                        // The placement point is built from the selection handle's x and y, each
                        // offset by half of the handle's width.
                        createPresentationAt(event, new Pnt2d( selectionHandle.getX() + selectionHandle.getWidth()/2.0, 
                                                               selectionHandle.getY() + selectionHandle.getWidth()/2.0	));
                        finishLine(event);
                    } else {
                        // ドラッグが小さい場合は、自己ループでないときのみ作成します。
                        drawing = true;
                        if (!isSelfLoop()) {
                            createPresentationAt(event, new Pnt2d( selectionHandle.getX() + selectionHandle.getWidth()/2.0, 
                                                                   selectionHandle.getY() + selectionHandle.getWidth()/2.0	));
                            finishLine(event);
                        }
                    }
                }
                // 接続線作成
                else {
                    if (canAddPoint()) {
                        // On the first release the anchor moves to this point, so points starts
                        // with the first click. applySourceEnd later reads that entry.
                        if (!drawing) {
                            anchorPoint = point;
                        }
                        points.add(point);
                        Pnt2d[] pnts = new Pnt2d[2];
                        {
                            // 矢印の始点
                            pnts[0] = anchorPoint;
                            // 矢印の終点
                            pnts[1] = point;
                        }
                        // Each bend segment runs from the previous anchor to this release point.
                        bendLine = new PolylineFigure(pnts);
                        bendLine.setLineStyle(2);
                        // configureBendLine runs after the line style is set, so its style wins;
                        // by default it replaces style 2 with 0.
                        configureBendLine();
                        selectionHolder.addFigure(bendLine);
                    }
                    // The next segment, and the temporary line, start from this point.
                    anchorPoint = point;

                    if (tempLine != null) {
                        selectionHolder.removeFigure(tempLine);
                        tempLine = null;
                    }
                    drawing = true;
                    // In auto-finish mode the line ends at once with no target end.
                    if (isAutoFinish()) {
                        endPresentations[1] = null;
                        finishLine(event);
                    }
                    diagramCanvas.resetItems();
                    diagramCanvas.activate();
                    diagramCanvas.deactivate();
                    diagramCanvas.repaintView();
                }
            }
        } else {
            if (!MouseButtonUtil.isLeftButtonClick(event)) {
                return;
            }
            event.consume();
            return;
        }
        event.consume();
        // When Shift is held, the parent is cleared and an empty preview is re-added for the next
        // creation.
        if (event.isShiftDown()) {
            parentPresentation = null;
            previewFigure.setBounds(0,0,0,0);
            selectionHolder.addFigure(previewFigure);
        }
    }

    /**
     * 指定位置にプレゼンテーションを作成します。
     * @param event マウスイベント
     * @param point 座標
     */
    private void createPresentationAt(MouseEvent event, Pnt2d point) {
        // Any pending edit is finished without the flag used in mouseReleased before the canvas is
        // activated for the new presentation.
        finishEditing(event, false);
        diagramCanvas.activate();

        CreateClassifierCommand command = createCommand();

        ILabelPresentation presentation = createPresentation();

        placePresentation(presentation, point);

        createdPresentation = (IClassifierPresentation) presentation;

        UDiagram dgm = editor.getDiagram2();

        // Depth is one less than the container's depth, or presentation count minus one at top
        // level. For example, 5 presentations give depth 4, and a parent at depth 3 gives 2.
        if (parentPresentation == null) {
            presentation.setDepth(PresentationUtils.countPresentations(dgm) - 1);
            command.setContainerPresentation((IJomtPresentation) null);    
        } else {
            presentation.setDepth(parentPresentation.getDepth() - 1);
            command.setContainerPresentation(parentPresentation);
        }
        
        command.setPresentation(presentation);
        command.setDiagram(editor.getDiagram2());
        command.setLockFlag(true);
        // The command is locked and not committed on finish.
        command.setCommitOnFinish(false);

        executeCommand(new CommandEvent(event.getSource(),
                event.getID(),
                getCommandName3(),
                command,
                event.getModifiers()));

        // The new classifier becomes the source end used by isSelfLoop and applySourceEnd.
        endPresentations[0] = createdPresentation;

        clearRectMap();                
    }

	/**
	 * Removes every non-null box held in rectMap and empties the map. It then drops the candidate
	 * parent and shrinks the preview to zero size.
	 */
	private void clearRectMap() {
		Iterator iter = rectMap.keySet().iterator();
		while (iter.hasNext()) {
			BoxFigure rect = (BoxFigure)rectMap.get(iter.next()) ;
			if (rect != null) {
				selectionHolder.removeFigure(rect) ;
				rect = null ;
			}
		}
		rectMap.clear() ;
		
        parentPresentation = null;
        previewFigure.setBounds(0,0,0,0);
	}

    /**
     * 編集を取り消します。
     */
    private void cancel() {
        reset();
    }

    /**
     * 編集状態を初期化します。
     */
    public void reset() {
        points.clear();
        startPoint = null;
        anchorPoint = null;

        // clearFigures removes everything, so the preview is added back for the next gesture.
        selectionHolder.clearFigures();

        selectionHolder.addFigure(previewFigure);
        selectionHolder.removeFigure(selectionHandle);
        
        selectionHolder.removeFigure(tempLine);
        tempLine = null;
        
        drawing = false;
        createdPresentation = null;
        selectionHandle = null;
        // Both end slots are nulled so the next gesture starts without ends.
        for(int i = 0; i < endPresentations.length; i++){
            endPresentations[i] = null;
        }
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
		// The same rectMap cleanup as clearRectMap, except that parentPresentation and the preview
		// bounds are left as they are.
		Iterator iter = rectMap.keySet().iterator();
		while (iter.hasNext()) {
			BoxFigure rect = (BoxFigure)rectMap.get(iter.next()) ;
			if (rect != null) {
				selectionHolder.removeFigure(rect) ;
				rect = null ;
			}
		}
		rectMap.clear() ;
    }

    /**
     * ポイントの追加可否を返します。
     * @return 追加可否(可の場合はtrue)
     */
    public boolean canAddPoint() {
        return true;
    }

    /**
     * 折れ線を構成します。
     */
    public void configureBendLine() {
        // The default draws bend segments with style 0 and a fixed start point index.
        bendLine.setLineStyle(0);
        bendLine.setStartPointIndex(5);
    }

    /**
     * 自動終了モードか否かを返します。
     * @return 自動終了モードの場合はtrue
     */
    public boolean isAutoFinish() {
        return false;
    }

    /**
     * 直線を完成させます。
     * @param event マウスイベント
     */
    private void finishLine(MouseEvent event) {
        // The release point is appended last. points then holds the first click, any bend points
        // and this end point in order.
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());
        Pnt2d point = new Pnt2d(ox, oy);

        points.add(point);

        // The name is as it stands: the flag is true when the preference is false, so
        // onDirectionFlip runs only when the preference is true. Unlike in mouseMoved, it is not
        // called a second time here.
        boolean isOrderReserve =
            !AppContext.viewPreferences.getBooleanWithDefault("basic.change_direction_of_relation");
        if (!isOrderReserve) {
            onDirectionFlip();
        }

        commitRelation(event);

        // The mode is kept only if Shift is held at the moment the line finishes.
        AppContext.modeManager.update(
            event.isShiftDown());

        // Every finished line ends in reset, whether or not the mode is kept.
        reset();
    }

    /**
     * リレーションシップをコミットします(サブクラスで実装します)。
     * @param event マウスイベント
     */
    public abstract void commitRelation(MouseEvent event);

    /**
     * マウスドラッグが十分な長さか否かを返します。
     * @param event マウスイベント
     * @return 十分な長さの場合はtrue
     */
    private boolean isDragBeyondThreshold(MouseEvent event) {
        // Manhattan distance in model units, measured from pressPoint. Press (100,100) and release
        // (110,108) give 18, which exceeds 15, so the result is true. A release at (105,105) gives
        // 10, so the result is false.
        double ox = coordinateConverter.toModelX(event.getX());
        double oy = coordinateConverter.toModelY(event.getY());

        double d = Math.abs(pressPoint.x - ox) + Math.abs(pressPoint.y - oy);
        if (d > 15) {
            return true;
        }

        return false;
    }

    /**
     * 自己フラグを返します。
     * @return 自己フラグ
     */
    private boolean isSelfLoop() {
        // This is a reference comparison of the two end slots, so two different presentations of
        // the same model do not count as a self loop.
        if (endPresentations[0] == endPresentations[1]) {
            return true;
        }
        return false;
    }

    /**
     * 折れ曲がり点を適用します。
     * @param relationPresentation リレーションシッププレゼンテーション
     */
    public void applyBendPoints(IBinaryRelationPresentation relationPresentation) {
        // Only the interior points become bends; the first and last entries are the line's ends.
        // For example, four stored points give a two-element array of the second and third. At
        // least two points must be stored, since fewer give a negative array size.
        List dpoints = getPoints();
        int srcSize = dpoints.size() - 2;
        Pnt2d[] points = new Pnt2d[srcSize];

        for (int i = 1; i < (dpoints.size() - 1); i++) {
            points[i - 1] = (Pnt2d) dpoints.get(i);
        }

        relationPresentation.setPoints(points);

        // A line with no bends whose ends are the same presentation gets the right-angle
        // constraint.
        if ((points.length == 0) &&
            (endPresentations[0] == endPresentations[1])) {
            relationPresentation.setRightAngleConstraint(true);
        }
    }

    /**
     * 始点終端を設定します。
     * @param relationPresentation リレーションシッププレゼンテーション
     * @param srcPresentation 矩形プレゼンテーション
     */
    public void applySourceEnd(
        IBinaryRelationPresentation relationPresentation,
        IRectPresentation srcPresentation) {
        // In center-point mode the end is fixed at (0.5, 0.5), or at (0.5, 0.3) for a compartment
        // interface classifier. Otherwise the first stored point is expressed as a fraction of the
        // source box, using endPresentations[0]'s location. For example, location (100,50), size
        // 80×40 and point (140,60) give (0.5, 0.25). A zero width or height gives an infinite or
        // NaN ratio.
        if (isCenterPntMode()) {
            if (isCompartmentClassifier(srcPresentation)) {
                relationPresentation.setSourceEnd(0.5, 0.3);
            } else {
                relationPresentation.setSourceEnd(0.5, 0.5);
            }
        } else {
            Pnt2d startPoint = (Pnt2d) getPoints().get(0);
            double width = srcPresentation.getWidth();
            double height = srcPresentation.getHeight();
            Pnt2d location = endPresentations[0].getLocation();

            relationPresentation.setSourceEnd(
                (startPoint.x - location.x) / width,
                (startPoint.y - location.y) / height);
        }
    }

    /**
     * 終点終端を設定します。
     * @param relationPresentation リレーションシッププレゼンテーション
     * @param destPresentation 矩形プレゼンテーション
     */
    public void applyTargetEnd(
        IBinaryRelationPresentation relationPresentation,
        IRectPresentation destPresentation) {
        // Same as applySourceEnd, but it uses the last stored point and endPresentations[1]'s
        // location.
        if (isCenterPntMode()) {
            if (isCompartmentClassifier(destPresentation)) {
                relationPresentation.setTargetEnd(0.5, 0.3);
            } else {
                relationPresentation.setTargetEnd(0.5, 0.5);
            }
        } else {
            Pnt2d startPoint;
            List dpoints = getPoints();
            startPoint = (Pnt2d) dpoints.get(dpoints.size() - 1);
            double width = destPresentation.getWidth();
            double height = destPresentation.getHeight();
            Pnt2d location = endPresentations[1].getLocation();

            relationPresentation.setTargetEnd(
                (startPoint.x - location.x) / width,
                (startPoint.y - location.y) / height);
        }
    }

    /**
     * ポイントを返します。
     * @return ポイント
     */
    public List getPoints() {
        // Returns the live list itself, not a copy.
        return points;
    }

    /**
     * 重心モードか否かを調べます。
     * @return 重心モードの場合はtrue
     */
    public boolean isCenterPntMode() {
        return editor.getDiagramViewInfo().isSetCenterPntMode();
    }

    /**
     * コンパートメントクラスか否かを調べます。
     * @param pres IRectPresentation
     * @return コンパートメントクラスの場合はtrue
     */
    private boolean isCompartmentClassifier(IRectPresentation pres) {
        // Only classifier presentations with notation type 1 or 3 are checked, and then only their
        // model decides, through StereotypeUtils.isInterfaceClassifier.
        if ((pres instanceof IClassifierPresentation) &&
            ((pres.getNotationType() == 1) ||
                (pres.getNotationType() == 3))) {
            UModelElement elem = pres.getModel();
            return StereotypeUtils.isInterfaceClassifier(elem);
        } else {
            return false;
        }
       

    }

}
