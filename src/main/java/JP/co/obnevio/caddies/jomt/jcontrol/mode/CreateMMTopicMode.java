/*
 * Lets the user add a child topic to a mind map by clicking an existing topic. Mouse moves look up
 * the topic under the cursor, lay out a fixed-size preview box and connector beside it, and draw
 * them through the selection holder. In center-point mode, a left-button release on a topic builds
 * a CreateMMTopicCommand for it and runs it as a CommandEvent. The handlers share the parent
 * figure under the cursor, the preview box and line, the anchor point and a shift flag that each
 * event refreshes before use. keyConsumed records that the preview figures count as shown, and
 * releasing with shift held puts the preview back up for another topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMTopicCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.CommandEvent;
import unnamed.ExtensionPointFigure;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.MoveUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.StereotypeUtils;

/**
 * マインドマップトピック作成モード
 */
public class CreateMMTopicMode extends DiagramMode {

    /**
     * モディファイア処理用
     */
    public boolean shiftDown = false;

    /**
     * 親トピック
     */
    private ExtensionPointFigure parentCursor;

    /**
     * トピックの表示位置
     */
    private BoxFigure topicBounds;

    /**
     * コネクターの表示位置
     */
    private PolylineFigure connectorLine;

    /**
     * アンカー点
     */
    public Pnt2d anchorPoint = null;

    /**
     * コンストラクタ
     */
    public CreateMMTopicMode() {
        // The anchor starts as a default point so constrainPoint can read it before any release
        // has set it; both preview figures start degenerate, a zero-size box and a one-point line,
        // until updateTopicLayout gives them real geometry.
        anchorPoint = new Pnt2d();
        topicBounds = new BoxFigure(0.0, 0.0, 0.0, 0.0);
        // The box and the connector are given identical start index, end index and line style
        // values, so both preview figures are drawn alike.
        topicBounds.setStartPointIndex(4);
        topicBounds.setLineStyle(2);
        topicBounds.setEndPointIndex(0);
        connectorLine = new PolylineFigure();
        Pnt2d[] points = {new Pnt2d(0.0, 0.0)};
        connectorLine.setLineStyle(2);
        connectorLine.setPoints(points);
        connectorLine.setStartPointIndex(4);
        connectorLine.setEndPointIndex(0);
    }
    
    /**
     * mouseClickedメソッド。
     */
    public void mouseClicked(MouseEvent e) {
        // Clicks are consumed and ignored; topic creation happens only on release.
        e.consume();
    }

    /**
     * mouseReleasedメソッド。
     * topicをcommandEvent発生によって対象Modelに追加する。
     * 
     * @param e マウスイベント
     */
    public void mouseReleased(MouseEvent e) {
        
        // セレクトドラッグ終了
        dragging = false;
        // The shift flag is refreshed first so the later shiftDown check reflects this release
        // rather than the last mouse move.
        updateShiftState(e);
        // 右クリックでキャンセル
        if (MouseButtonUtil.isPopupClick(e)) {
            // A popup-trigger release abandons the operation: reset removes the preview and
            // repaints, and no command is built.
            cancel();
            return;
        }
        
        // The release position is converted from view pixels to model coordinates; it is kept as
        // the anchor only when center-point mode is off.
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d mousePoint = new Pnt2d(x, y);

        // プレビュー準備
        diagramCanvas.validateView();
        
        // 選択したトピックを探す
        List foundTopic = findElementsAt(e, getSearchLevel());

        // 表示の確定
        // 選択トピック更新によって発生する
        finishEditing(e,true);
        
        // Only a left-button release may create a topic; other buttons get the invalid-topic
        // message. This check comes after the lookup and finishEditing, so those run for every
        // non-popup release.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            MessageView.showError("app","topic_invalid.message");
            e.consume();
            return;
        }
        // 無効な選択は中断
        if (foundTopic == null || foundTopic.isEmpty()) {
            // Nothing under the cursor at search level 1 means there is no parent, so the
            // invalid-topic message is shown and nothing is created.
            MessageView.showError("app","topic_invalid.message");
            e.consume();
            return;
        }
        
        // 選択した要素を取得
        IJomtPresentation foundPresentation = findPresentation(foundTopic);
        // 中心点モードの場合の処理
        if (isCenterPointMode()) {
            Pnt2d foundLocation = foundPresentation.getLocation();
            // Only mind map topic presentations become parents; any other hit falls through
            // without a command and without an error message.
            if (foundPresentation instanceof IMMTopicPresentation) {
                double foundWidth = ((IMMTopicPresentation)foundPresentation).getWidth();
                double foundHeight = ((IMMTopicPresentation)foundPresentation).getHeight();
                // The anchor is a point inside the clicked topic measured from its top-left
                // location. Example: location (100,50), width 80, height 40 gives (140,70); an
                // interface classifier with notation type 1 uses 0.3 of the height instead, giving
                // (140,62).
                if (isCenteredOnClassifier((IRectPresentation)((IMMTopicPresentation)foundPresentation))) {
                    anchorPoint = new Pnt2d(foundLocation.x + 0.5 * foundWidth,
                            foundLocation.y + 0.3 * foundHeight);
                } else {
                    anchorPoint = new Pnt2d(foundLocation.x + 0.5 * foundWidth,
                            foundLocation.y + 0.5 * foundHeight);
                }
                // トピック作成コマンドイベント発生
                createTopic(e,(IMMTopicPresentation)foundPresentation);
                // shiftdownの場合継続して作成
                if (shiftDown) {
                    // createTopic has already called reset, which cleared the selection holder, so
                    // with shift held the parent is picked again from the same hits and the
                    // preview figures are re-added and drawn for the next topic.
                    parentCursor = findLowestOrder(foundTopic);
                    updateTopicLayout(foundLocation);
                    if (topicBounds != null) {
                        selectionHolder.addFigure(topicBounds);
                        if (connectorLine != null) {
                            selectionHolder.addFigure(connectorLine);
                        }
                        keyConsumed = true;
                    }
                    CanvasPainter.drawPreview(diagramCanvas);
                }
            }
        } else {  // 中心点モードでない場合
            // Outside center-point mode the release point becomes the anchor but no topic is
            // created; the invalid-topic message is shown instead.
            anchorPoint = mousePoint;
            MessageView.showError("app","topic_invalid.message");
            e.consume();
            return;
        }
        e.consume();
    }

    /**
     * cancelメソッド。
     */
    private void cancel() {
        // Cancelling shares reset, so a popup release leaves the same state as a finished
        // creation.
        reset();
    }

    /**
     * resetメソッド。
     */
    private void reset() {
            // Setting keyConsumed tells the next mouseMoved that preview figures count as shown,
            // so it erases the old preview drawing instead of re-adding figures first.
            keyConsumed = true;
        selectionHolder.clearFigures();
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }

    /**
     * topicをcommandEvent発生によって対象Modelに追加する。
     * 
     * @param e マウスイベント
     */
    private void createTopic(MouseEvent e, IMMTopicPresentation parent) {
        // Any figure still being edited is finished and deselected, and the canvas items are
        // reset, before the command is built.
        ActiveFigure fEditor = editor.getActiveFigure();
        if (fEditor != null) {
            editPresentation(e, fEditor);
            fEditor.onSelectChanged(false);
            diagramCanvas.resetItems();
        }
        // The command carries the parent topic, the mind map diagram and the shift state; it is
        // wrapped in a CommandEvent named CreateMMTopic and passed to executeCommand, after which
        // reset removes the preview.
        CreateMMTopicCommand createCmd = new CreateMMTopicCommand();
        // プレビュー確定設定
        diagramCanvas.activate();
        // 親トピック設定
        createCmd.setParentTopic(parent);
        // shift：地点保持確認
        createCmd.setRefresh(e.isShiftDown());
        // diagram設定
        UMindMapDiagram diagram = (UMindMapDiagram) editor.getDiagram2();
        createCmd.setDiagram(diagram);
        // イベント発生
        CommandEvent createEvent = new CommandEvent(e.getSource(), e.getID(),
                "CreateMMTopic", createCmd, e.getModifiers());
        executeCommand(createEvent);
        // リセット
        reset();
    }

    /**
     * mousePressedメソッド。
     */
    public void mousePressed(MouseEvent e) {
        // Presses are consumed; the mode acts only on release and movement.
        e.consume();
    }

    /**
     * @return 探索レベル
     */
    private int getSearchLevel() {
        // Search level for the release lookup; mouse moves search at levels 4 and 256 in
        // findTargets instead.
        return 1;
    }

    /**
     * @return 中心点モードの場合true
     */
    private boolean isCenterPointMode() {
        // Read from the diagram's view info on every release, so a change of the setting applies
        // to the next click.
        return editor.getDiagramViewInfo().isSetCenterPntMode();
    }

    /**
     * 表記タイプが1のクラシファイアで、モデルがインタフェースかどうかを判定する。
     *
     * @param fe 判定するプレゼンテーション
     * @return 条件を満たす場合true
     */
    private boolean isCenteredOnClassifier(IRectPresentation fe) {
        // All three conditions must hold; any other presentation gets the plain center anchor.
        if (fe instanceof IClassifierPresentation) {
            if (fe.getNotationType()==1) {
                if (StereotypeUtils.isInterfaceClassifier(fe.getModel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * mouseEnteredメソッド。
     */
    public void mouseEntered(MouseEvent e) {
        // Enter and exit events are consumed with no other effect.
        e.consume();
    }

    /**
     * mouseExitedメソッド。
     */
    public void mouseExited(MouseEvent e) {
        e.consume();
    }

    /**
     * mouseDraggedメソッド。
     */
    public void mouseDragged(MouseEvent e) {
        // Drags with the popup button pass through unconsumed; all other drags are swallowed
        // without touching the preview.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        e.consume();
    }

    /**
     * mouseMoved処理。
     */
    public void mouseMoved(MouseEvent e) {
        
        // Shift is read first because constrainPoint below depends on it.
        updateShiftState(e);
        // プレビュー領域
        if (!keyConsumed) {
            // While keyConsumed is false the preview figures are added to the selection holder;
            // once it is true, the previous preview drawing is erased instead.
            selectionHolder.addFigure(topicBounds);
            if (connectorLine != null) {
                selectionHolder.addFigure(connectorLine);
            }
            keyConsumed = true;
        } else {
            // プレビューを消す
            CanvasPainter.erasePreview(diagramCanvas);
        }          
            
        Pnt2d mousePoint = toDiagramPoint(e);
        // With shift held the point is locked to the anchor's horizontal or vertical line,
        // whichever lies closer to the mouse movement.
        mousePoint = constrainPoint(mousePoint);
        
        // With grid snapping on, the parent's bounds origin is shifted by the mouse-to-anchor
        // delta, and the point is moved by the grid offset computed from it.
        if (MoveUtil.isSnapEnabled(e) && parentCursor != null) {
            PresentationRef topicRef = (PresentationRef) parentCursor.getPresentationRef();
            if (topicRef != null) {
                IJomtPresentation topic = (IJomtPresentation) topicRef.getElement();
                Pnt2d oldOrigin = getBoundsOrigin(topic);
                // Only the parent's shifted origin feeds the snap computation; the resulting
                // offset is added to the mouse point, not to the parent. Example: anchor (140,70),
                // mouse (150,80) and parent origin (100,50) give a trial origin of (110,60).
                oldOrigin.x += mousePoint.x - anchorPoint.x;
                oldOrigin.y += mousePoint.y - anchorPoint.y;
                Vec2d offset = MoveUtil.getSnapOffset(oldOrigin, getSelection());
                mousePoint.x += offset.x;
                mousePoint.y += offset.y;
            }
        }
        
        // カーソルに重なる親要素を探す
        List list = findTargets(e);
        // Without a current parent, the first hit becomes the parent and nothing is cleared. With
        // one, the old preview is removed through reset and the parent is chosen again, becoming
        // null when nothing is under the cursor.
        if (parentCursor == null) {
            if (list != null) {
                parentCursor = findLowestOrder(list);
            }
        } else { // 既に親がある場合の処理
            // プレビュー実施
            diagramCanvas.activate();
            /// プレビューを消す
            reset();
            if (list == null) {
                parentCursor = null;
            } else { // 別の範囲をポイントした場合の設定
                parentCursor = findLowestOrder(list);
            }
        }
            
        // The preview is drawn whether or not a parent was found; without one the figures collapse
        // to the origin.
        updateTopicLayout(mousePoint);
        if (topicBounds != null) {
            selectionHolder.addFigure(topicBounds);
            if (connectorLine != null) {
                selectionHolder.addFigure(connectorLine);
            }
            keyConsumed = true;
            CanvasPainter.drawPreview(diagramCanvas);
        } else {
            CanvasPainter.drawPreview(diagramCanvas);
        }
        e.consume();
    }

    /**
     * keyTypedメソッド。
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * keyPressedメソッド。
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * keyReleasedメソッド。
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * シフトキーの状態を記録する。
     */
    private void updateShiftState(MouseEvent e) {
        if (e.isShiftDown()) {
            shiftDown = true;
        } else {
            shiftDown = false;
        }
    }

    /**
     * topicのレイアウトを更新する。
     * 
     * @param mousePoint マウスの座標
     */
    private void updateTopicLayout(Pnt2d mousePoint) {
        // The preview side comes from the parent: a non-root topic follows its own position, right
        // or otherwise left, and a root follows its growth direction. For left_and_right the side
        // alternates by child count; for example 4 children place the new topic right and 3 place
        // it left.
        if (parentCursor != null) {
            PresentationRef topicRef = (PresentationRef) parentCursor.getPresentationRef();
            if (topicRef != null) {
                IUPresentation topic = topicRef.getPresentation();
                if (topic instanceof IMMTopicPresentation) {
                    IMMTopicPresentation mTopic = (IMMTopicPresentation) topic;
                    //topicがルートのとき
                    if (mTopic.isRoot()) {
                        //子供のtopic数を計算
                        int numOfChildren = mTopic.getAllChildrenTopicNumber();
                        //左右に広がっているか、あるいは右か左か
                        String growDirection = MMTopicUtil.getGrowthDirection(mTopic);
                        //left_and_rightの場合
                        if (growDirection.equals("left_and_right")) {
                            //子供のtopic数が偶数
                            if (numOfChildren % 2 == 0) {
                                //右に表示
                                layoutRight(mTopic);
                            } else {//奇数
                                //左に表示
                                layoutLeft(mTopic);
                            }
                        } else if (growDirection.equals("right")) {
                            //右に表示
                            layoutRight(mTopic);
                        } else {
                            //左に表示
                            layoutLeft(mTopic);
                        }
                    } else {//トピックがルートでない時
                        if (mTopic.getPosition().equals("right")) {
                            //トピックのpositionが「右」であれば
                            //右に表示
                            layoutRight(mTopic);
                        } else {
                            //トピックのpositionが「右」以外であれば
                            //左に表示
                            layoutLeft(mTopic);
                        }
                    }
                } else {
                    // A hit that is not a mind map topic, a figure with no reference, or no parent
                    // at all collapses the preview to a zero-size box and a single point at the
                    // origin.
                    topicBounds.setBounds(0.0, 0.0, 0.0, 0.0);
                    Pnt2d[] points = {new Pnt2d(0.0, 0.0)};
                    connectorLine.setPoints(points);
                }
            } else {
                topicBounds.setBounds(0.0, 0.0, 0.0, 0.0);
                Pnt2d[] points = {new Pnt2d(0.0, 0.0)};
                connectorLine.setPoints(points);
            }
        } else {
            topicBounds.setBounds(0.0, 0.0, 0.0, 0.0);
            Pnt2d[] points = {new Pnt2d(0.0, 0.0)};
            connectorLine.setPoints(points);
        }
    }

    /**
     * 右側に表示するための設定
     * 
     * @param mTopic　マインドマップトピックプレゼンテーション
     */
    private void layoutRight(IMMTopicPresentation mTopic) {
        // The preview has a fixed size and sits right of the parent, past its width plus the map's
        // horizontal spacing, top-aligned with it. The connector runs at half the preview height
        // from the parent's right edge to the box's left edge. Example: parent at (100,50), width
        // 80, spacing 30 gives a box at (210,50) and a line from (180,61.546875) to
        // (210,61.546875).
        double freeTopicWidth = 57.0;
        double freeTopicHeight = 23.09375;
        topicBounds.setBounds(mTopic.getLocation().x + mTopic.getRect().width + MMTopicUtil.getHorizontalSpace(mTopic),
                                mTopic.getLocation().y, freeTopicWidth, freeTopicHeight);
        Pnt2d[] points = {new Pnt2d(mTopic.getLocation().x + mTopic.getRect().width, mTopic.getLocation().y + (freeTopicHeight * 0.5)),
                            new Pnt2d(topicBounds.getX(), topicBounds.getY() + (freeTopicHeight * 0.5))};
        connectorLine.setPoints(points);
    }

    /**
     * 左側に表示するための設定
     *
     * @param mTopic マインドマップトピックプレゼンテーション
     */
    private void layoutLeft(IMMTopicPresentation mTopic) {
        // Mirror of layoutRight: the box ends the spacing short of the parent's left edge and the
        // connector joins that edge to the box's right edge. Example: parent at (100,50), spacing
        // 30 gives a box at (13,50) and a line from (100,61.546875) to (70,61.546875).
        double freeTopicWidth = 57.0;
        double freeTopicHeight = 23.09375;
        topicBounds.setBounds(mTopic.getLocation().x - freeTopicWidth - MMTopicUtil.getHorizontalSpace(mTopic),
                                mTopic.getLocation().y, freeTopicWidth, freeTopicHeight);
        Pnt2d[] points = {new Pnt2d(mTopic.getLocation().x, mTopic.getLocation().y + (freeTopicHeight * 0.5)),
                new Pnt2d(topicBounds.getX() + freeTopicWidth, topicBounds.getY() + (freeTopicHeight * 0.5))};
        connectorLine.setPoints(points);
    }
    
    /**
     * マウス位置にある要素を探す。レベル256の要素を優先する。
     *
     * @param mouseEvent マウスイベント
     * @return 見つかった要素のリスト、なければnull
     */
    public List findTargets(MouseEvent mouseEvent) {
        // Pending edits are finished with false, unlike the true used on release, then the point
        // is searched at levels 4 and 256. A non-empty level-256 result wins, then a non-empty
        // level-4 result, and null comes back when both are empty or null, which mouseMoved treats
        // as no parent.
        List trackFigureList = null;
        finishEditing(mouseEvent, false);
        List figureList = findElementsAt(mouseEvent, 4, true);
        List nodeList = findElementsAt(mouseEvent, 256, true);
        if (nodeList != null && !nodeList.isEmpty()) {
            trackFigureList = nodeList;
        } else if (figureList != null && !figureList.isEmpty()) {
            trackFigureList = figureList;
        }
        return trackFigureList;
    }

    /**
     * 要求を満たす点にするメソッド。
     * 
     * @param mousePoint マウスの座標
     * @return 要求を満たす点
     */
    private Pnt2d constrainPoint(Pnt2d mousePoint) {
        // Works on a copy so the caller's point is unchanged. Example: anchor (0,0), mouse (10,3):
        // 10 exceeds 3, so y snaps to 0, giving (10,0). On a tie, x is locked to the anchor
        // instead.
        Pnt2d constrained = new Pnt2d(mousePoint);
        if (shiftDown) {
            if (Math.abs(mousePoint.x - anchorPoint.x) > Math.abs(mousePoint.y - anchorPoint.y)) {
                constrained.y = anchorPoint.y;
            } else {
                constrained.x = anchorPoint.x;
            }
        }
        return constrained;
    }

    /**
     * 要素の外接矩形の左上の点を返す。
     *
     * @param element 対象の要素
     * @return 外接矩形の原点
     */
    private Pnt2d getBoundsOrigin(IJomtPresentation element) {
        // Used only to compute the snap offset in mouseMoved.
        Rectangle2d bounds = element.getBoundsRect();
        return new Pnt2d(bounds.getX(), bounds.getY());
    }

}
