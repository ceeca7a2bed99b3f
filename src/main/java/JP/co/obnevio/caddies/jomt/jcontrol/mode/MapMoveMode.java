/*
 * Lets the user scroll the main diagram view by dragging on the map view. A press that passes
 * isMoveEvent records the start point and overlays a copy of the current selection box on the map
 * viewer. Each drag step scrolls the selected view by the mouse movement since the previous event,
 * converted from map pixels into model units. Release removes the overlay and resets the state.
 * pressPoint, lastPoint and moveRect are only meaningful between a press and its release.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.awt.Point;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.MapView;
import unnamed.MouseButtonUtil;
import unnamed.ResourceManager;

/**
 * マップ画面のマウスイベントを処理するマップ作製モードクラス。
 * 
 */
public class MapMoveMode extends MapMode {
    /** マウスをプレスしたときのポイント */
    public Point pressPoint;

    /** 最後に処理したポイント */
    public Point lastPoint;

    /** 移動表示用のボックス */
    public BoxFigure moveRect;

    /**
     * コンストラクタ
     * 
     * @param mapView
     *            マップビュアー
     */
    public MapMoveMode(MapView mapView) {
        super(mapView);
    }

    /**
     * mouse press event handler
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // A press starts a move only if it passes the same button test used for drag and release.
        // Otherwise the event is left unconsumed for other listeners.
        if (!isMoveEvent(e)) {
            return;
        }

        pressPoint = new Point(e.getX(), e.getY());

        BoxFigure selectionBox = editor.getSelectionHandler();
        // The overlay is a new BoxFigure built from the first shape of the selection handler, so
        // it starts at the current selection rectangle.
        moveRect = new BoxFigure((Rectangle2d) selectionBox.getShape(0));
        moveRect.setStartPointIndex(4);
        moveRect.setHandleStyle(4);
        CanvasPainter.setup(moveRect);
        editor.getViewer().addChild(moveRect);
        // Setting lastPoint to the press point makes the first drag step measure from where the
        // button went down.
        lastPoint = pressPoint;
        e.consume();
    }

    /**
     * mouse release event handler
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        if (!isMoveEvent(e)) {
            return;
        }

        endMove();
        e.consume();
    }

    private void endMove() {
        editor.getViewer().removeChild(moveRect);

        moveRect = null;
        pressPoint = null;
        lastPoint = null;

        // Only on macOS does ending a move also clear the map.
        if (ResourceManager.isMacOs()) {
            editor.clearMap();
        }
    }

    /**
     * mouse drag event handler
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        if (!isMoveEvent(e)) {
            return;
        }

        Point point = new Point(e.getX(), e.getY());
        // The deltas are incremental: each step scrolls by the distance from the previous event,
        // then lastPoint advances. The total scroll therefore equals the whole drag distance.
        moveBy(deltaOf(lastPoint, point));
        lastPoint = point;
        e.consume();
    }

    /**
     * <p>
     * 移動イベントの検知
     * </p>
     * 
     * @param e
     *            マウスイベント
     * @return <code>true</code>：移動イベントである<br>
     *         <code>false</code>：移動イベントでない
     */
    private boolean isMoveEvent(MouseEvent e) {
        // With mouse operation enabled, a move needs the left button; otherwise it needs the popup
        // trigger. A selected view is required either way. MapResizeMode uses the opposite button
        // assignment, so the two modes split the buttons between them.
        if (editor.isMouseOperationEnabled()) {
            if (!MouseButtonUtil.isLeftButtonClick(e)
                    || editor.getSelection() == null) {
                return false;
            }
        } else {
            if (!MouseButtonUtil.isPopupClick(e)
                    || editor.getSelection() == null) {
                return false;
            }
        }
        return true;
    }

    public void moveBy(Vec2d delta) {
        editor.getSelection().scrollBy(delta);
        editor.getSelection().repaintView();
    }

    private Vec2d deltaOf(Point last, Point point) {
        // Pixel differences on the map are divided by the map scale to give model units; for
        // example, a 20-pixel drag at scale 2 scrolls by 10.
        return new Vec2d((point.x - last.x) / mapScale.getScale(),
                (point.y - last.y) / mapScale.getScale());
    }
}
