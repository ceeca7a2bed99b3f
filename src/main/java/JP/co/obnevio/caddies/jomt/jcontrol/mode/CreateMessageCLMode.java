/*
 * Creates a message on a collaboration diagram in two left-button releases. The first must land on
 * a link; it fixes the start point, the start's ratio along the link and a new message
 * presentation. The second builds a CreateMessageCLCommand and runs it as a CommandEvent. In
 * between, moves and drags redraw a preview line whose decoration and offset of 20 or -20 flip
 * with the side of the start point the mouse lies on, along the link's direction. Non-null
 * startPoint and linkPresentation mark the second stage; reset clears them and removes the
 * preview, and a popup release cancels.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMessageCLCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessageCLPresentation;

import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.GeometryUtils;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;
import unnamed.AppContext;

/**
 * 協調ダイアグラムにおけるメッセージ作成モードクラス。
 *
 */
public class CreateMessageCLMode extends DiagramMode {

    public boolean enabled2 = true;

    /**
     * Created on the first release and removed by reset; mouseMoved reaches it only once
     * startPoint and linkPresentation are set, which happens alongside its creation.
     */
    private DecoratedLine previewLine;
    public Pnt2d startPoint = null;
    public Pnt2d endPoint = null;
    public ILinkPresentation linkPresentation = null;
    public IMessageCLPresentation messagePresentation = null;

    /**
     * リセットします。
     */
    public void reset() {
        // endPoint and messagePresentation are left as they are; the next first release replaces
        // the presentation, and endPoint is assigned before createMessage reads it.
        if (previewLine != null) {
            selectionHolder.removeFigure(previewLine);
            previewLine = null;
        }
        linkPresentation = null;
        startPoint = null;
    }

    /**
     * プレビュー用のメッセージ線を生成します。
     */
    public void createPreview() {
        // The line is added to the selection holder at once, so each later move only has to update
        // its points.
        previewLine = new DecoratedLine();
        previewLine.setStartPointIndex(4);
        previewLine.setEndPointIndex(0);
        previewLine.setLineStyle(0);
        previewLine.setStrokeWidth(5);
        selectionHolder.addFigure(previewLine);
    }

    /**
     * mouseMoved処理。
     */
    public void mouseMoved(MouseEvent e) {
        // 開始点か関連先がnullだったらそのままイベントを消費
        if (startPoint == null
                || linkPresentation == null
                || linkPresentation.getOuterPoints() == null) {
            // Before the first release, or for a link without outer points, moves only consume the
            // event.
            e.consume();
            return;
        }

        // プレビュー用のメッセージを調整し、反映する
        previewLine.setPoints(getPreviewPoints(e));
        // Clearing and refreshing the canvas items redraws the preview at its new points.
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
        e.consume();
    }

    /**
     * プレビュー用のメッセージ線の点を取得する。
     *
     * @param e マウスイベント
     * @return プレビュー用のメッセージ線の点
     */
    public Pnt2d[] getPreviewPoints(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d mousePoint = new Pnt2d(x, y);
        
        // The mouse's side picks both the offset and the decorations. Ahead of the start along the
        // link gives interval 20 with decorations (0,0),(1,1); otherwise the interval is -20 and
        // the two values are swapped.
        double interval = 0;
        if (isAboveLink(mousePoint)) {
            interval = 20;
            previewLine.setDecoration(0, 0);
            previewLine.setDecoration(1, 1);
        } else {
            interval = -20;
            previewLine.setDecoration(0, 1);
            previewLine.setDecoration(1, 0);
        }
        return messagePresentation.getNewPoints(startPoint, interval);
    }
    
    /**
     * CommandEventを発生させ、メッセージモデルを作成する。
     *
     * @param e マウスイベント
     */
    public void createMessage(MouseEvent e) {
        // 対象リンクのもつpresentationの数を算出 : diagram内のpresentationの数になっている
        int numPresentation = PresentationUtils.countPresentations(
                editor.getDiagram2());
        // メッセージのデプス設定
        messagePresentation.setDepth(numPresentation - 1);

        // メッセージ作成コマンド生成
        CreateMessageCLCommand createCmd = new CreateMessageCLCommand();
        // メッセージプレゼンテーション設定
        createCmd.setMessagePresentation(messagePresentation);
        // 関連設定
        createCmd.setLinkPresentation(linkPresentation);
        // diagram設定
        createCmd.setDiagram(editor.getDiagram2());
        // 向き設定
        createCmd.setDirection(isAboveLink(endPoint));
        // shift：地点保持確認
        createCmd.setRefresh(e.isShiftDown());

        // イベント発生
        CommandEvent createEvent = new CommandEvent(
                e.getSource(), e.getID(), "CreateMessageCLCommand",
                createCmd, e.getModifiers());
        // Before this, the depth was set to one less than the number of presentations in the whole
        // diagram, so 12 presentations give depth 11. The direction comes from isAboveLink on
        // endPoint, so endPoint must be set before this method runs.
        executeCommand(createEvent);
    }

    /**
     * マウス(ボタン)を上げたときの処理。
     */
    public void mouseReleased(MouseEvent e) {
        // マウスの右ボタンが押された場合
        if (MouseButtonUtil.isPopupClick(e)) {
            // リセット
            reset();
            // 描き直し
            diagramCanvas.repaintView();
            // After a cancel the event is left unconsumed.
            return;
        }
        // マウスの左ボタンが押された場合
        if (MouseButtonUtil.isLeftButtonClick(e)) {
            // マウスのモデル座標を得る
            double x = coordinateConverter.toModelX(e.getX());
            double y = coordinateConverter.toModelY(e.getY());
            Pnt2d mousePoint = new Pnt2d(x, y);
            // 表示の確定：選択トピック更新によって発生する
            finishEditing(e, true);

            // 始点
            if (startPoint == null) {
                // 選択したリンクを探す
                List foundLink = findElementsAt(e, 1);

                // 無効な選択は中断
                if (foundLink == null || foundLink.isEmpty()) {
                    // A miss, or a hit that is not a link, leaves the mode waiting for a first
                    // click with the event unconsumed.
                    return;
                }

                // 選択したのがリンクでない場合中止
                IJomtPresentation foundPresentation = findPresentation(foundLink);
                if (!(foundPresentation instanceof ILinkPresentation)) {
                    return;
                }
                // 対象リンク情報更新
                linkPresentation = (ILinkPresentation)foundPresentation;
                // The start is the raw release position, not projected onto the link;
                // calcPointRatio measures it against the segment it hits.
                startPoint = mousePoint;
                
                // プレビュー用線準備
                createPreview();
                
                // メッセージプレゼンテーション生成
                messagePresentation = new MessageCLPresentation();
                // Built on the first release so mouseMoved can compute preview points from it; its
                // ratio comes from the click and its stereotype visibility from the view
                // preferences.
                messagePresentation.setLinkPresentation(linkPresentation);
                messagePresentation.setPointRatio(calcPointRatio(startPoint));
                messagePresentation.setStereotypeVisibility(
                        AppContext.viewPreferences.getBooleanWithDefault("uml.message.stereotype_visibility"));
            } else {
                // 終点
                endPoint = mousePoint;

                // 成功：CreateMessageCommand発行
                createMessage(e);

                // リセット
                reset();
                // プレビュー確定
                diagramCanvas.activate();
                // 表示の更新
                diagramCanvas.repaintView();
            }
            // Only left-button releases are consumed; other buttons pass through.
            e.consume();
        }
    }

    /**
     * 点から対象線でポイント比率を算出する。
     *
     * @param point 点
     * @return ポイント比率
     */
    private double calcPointRatio(Pnt2d point) {
        // The ratio is the path length from the link's first point to the click, divided by the
        // link's total length. Example: points (0,0),(10,0),(10,10) and a click at (10,5) on
        // segment 1 give (10+5)/20 = 0.75. A click on no segment gives 0.0.
        double pointRatio = 0.0;
        Pnt2d[] points = linkPresentation.getOuterPoints();
        // 関連線の移動のクリック点を調べる
        int hitLine = GeometryUtils.indexOfSegmentHit(point, points);
        if (hitLine == -1) {
            return 0.0;
        }
        if (points != null) {
            double sumTotalLength = 0.0;
            double sumPart = 0.0;
            // 合計線長さ算出
            for (int i = 0; i < points.length - 1; i++) {
                sumTotalLength += points[i].distance(points[i + 1]);
            }
            // クリック点から始点までの長さ算出
            // クリック線indexまでの部分長さ
            for (int i = 0; i < hitLine; i++) {
                sumPart += points[i].distance(points[i + 1]);
            }
            // クリック線indexの部分長さ追加
            sumPart += points[hitLine].distance(point);
            // ポイント比率算出
            pointRatio = sumPart / sumTotalLength;
        }
        return pointRatio;
    }

    /**
     * 始点通過線の角度を取得する。
     *
     * @return 始点通過線の角度
     */
    private double getLinkAngle() {
        // Angle of the segment the start point lies on, taken from points[hitLine] to the next
        // point; 0.0 when the start hits no segment.
        Pnt2d[] points = linkPresentation.getOuterPoints();
        // 関連線の移動のクリック点を調べる
        int hitLine = GeometryUtils.indexOfSegmentHit(startPoint, points);
        if (hitLine == -1) {
            return 0.0;
        }
        return points[hitLine].angle(points[hitLine + 1]);
    }

    /**
     * 始点座標系において、点pointが関連線の向きで始点より先にあるかどうかの真偽を返す判定。
     *
     * @param point
     *            判定する点
     * @return 先ならtrue
     */
    private boolean isAboveLink(Pnt2d point) {
        // 反時計回りに角度だけ回転して見る
        double angle = getLinkAngle();
        // Rotating the offset by minus the angle and keeping its x part projects it onto the
        // segment's direction: positive counts as ahead of the start, zero or negative as behind.
        // Example: angle 0, start (5,0), point (8,2) gives 3, so true.
        double cosAngle = Math.cos(-angle);
        double sinAngle = Math.sin(-angle);
        double x = point.getX();
        double y = point.getY();
        if (((x - startPoint.x) * cosAngle - (y - startPoint.y) * sinAngle)
                > 0.0) {
            // 座標系点回転後、x座標が正の場合true
            return true;
        } else {
            return false;
        }
    }

    /**
     * マウス(ボタン)を押したときの処理。
     */
    public void mousePressed(MouseEvent e) {
        // ポップアップ：何もしない
        if (MouseButtonUtil.isPopupClick(e)) {
            // Popup presses pass through unconsumed.
            return;
        }
        e.consume();
    }

    /**
     * mouseEntered処理。
     */
    public void mouseEntered(MouseEvent e) {
        e.consume();
    }

    /**
     * mouseExited処理。
     */
    public void mouseExited(MouseEvent e) {
        e.consume();
    }

    /**
     * mouseDragged処理。
     */
    public void mouseDragged(MouseEvent e) {
        // Drags update the preview exactly like moves, except with the popup button.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        mouseMoved(e);
    }

}
