/*
 * Lets the user draw a rectangle on the map view and zooms the main diagram view to it. A press
 * records the anchor in model coordinates, adds an outline box, and stores the main view's visible
 * width and height in model units. Each drag resizes the box from the anchor toward the cursor,
 * keeping that width-to-height ratio. On release, the main view's origin is set to the box's
 * corner and the view is zoomed so the box's width fills it. The resized flag separates a plain
 * click from a drag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.CanvasView;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.MapView;
import unnamed.MouseButtonUtil;

/**
 * マップ画面のマウスイベントを処理するマップ作製モードクラス。
 * 
 */
public class MapResizeMode extends MapMode {

    /**
     * Anchor in map model coordinates, set where the button went down; the same object is reused
     * on every press.
     */
    private Pnt2d anchor = new Pnt2d();

    private BoxFigure resizeRect;

    /**
     * baseWidth and baseHeight hold the main view's visible extent in model units at press time,
     * and their ratio fixes the box's aspect ratio.
     */
    private double baseWidth;

    private double baseHeight;

    /**
     * Set by the first drag step; a release without it only removes the box.
     */
    private boolean resized;

    /**
     * コンストラクタ
     * 
     * @param mapView
     *            マップビュアー
     */
    public MapResizeMode(MapView mapView) {
        super(mapView);
    }

    /**
     * mouse press event handler
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        if (!isResizeEvent(e)) {
            return;
        }

        // Converted through mapScale, so the anchor and the box are in model coordinates rather
        // than pixels.
        anchor.x = mapScale.toModelX(e.getX());
        anchor.y = mapScale.toModelY(e.getY());
        resizeRect = new BoxFigure();
        resizeRect.setStartPointIndex(4);
        resizeRect.setHandleStyle(4);
        CanvasPainter.setup(resizeRect);
        editor.getViewer().addChild(resizeRect);

        DiagramEditorView mainView = editor.getSelection();
        CoordinateMapper scale = mainView.getViewport();
        CanvasView model = mainView.getSelectionModel();
        // The view size divided by the viewport scale gives the visible size in model units; for
        // example, an 800-pixel-wide view at scale 2 covers 400 units.
        baseWidth = model.getViewWidth()
        / scale.getScale();
        baseHeight = model.getViewHeight()
        / scale.getScale();
        resized = false;

        e.consume();
    }

    /**
     * <p>
     * リサイズイベントの検知
     * </p>
     * 
     * @param e
     *            マウスイベント
     * @return <code>true</code>：リサイズイベントである<br>
     *         <code>false</code>：リサイズイベントでない
     */
    private boolean isResizeEvent(MouseEvent e) {
        // The button rule mirrors MapMoveMode with the roles swapped: popup trigger when mouse
        // operation is enabled, left button otherwise. A selected view is required either way.
        if (editor.isMouseOperationEnabled()) {
            if (!MouseButtonUtil.isPopupClick(e)
                    || editor.getSelection() == null) {
                return false;
            }
        } else {
            if (!MouseButtonUtil.isLeftButtonClick(e)
                    || editor.getSelection() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * mouse release event handler
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        if (!isResizeEvent(e)) {
            return;
        }
        // A press with no drag, or a box of zero width, only removes the outline. It leaves the
        // zoom unchanged and does not consume the event.
        if (!resized || resizeRect.getWidth() <= 0) {
            if (resizeRect != null) {
                editor.getViewer().removeChild(resizeRect);
            }
            return;
        }
        DiagramEditorView mainView = editor.getSelection();
        double scale = mainView.getViewport().getScale();
        // The box's top-left corner becomes the view origin before the zoom is applied.
        mainView.getViewport().setOrigin(resizeRect.getX(),
                resizeRect.getY());
        // The new zoom is the current scale times baseWidth divided by the box width, so the box's
        // width fills the view. For example, scale 1, baseWidth 400 and a box width of 100 give
        // zoom 4.
        mainView.zoomTo(scale * baseWidth / resizeRect.getWidth(),
                false);
        mainView.repaintView();
        editor.getViewer().removeChild(resizeRect);
        e.consume();
    }

    /**
     * mouse drag event handler
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        if (!isResizeEvent(e)) {
            return;
        }

        resized = true;
        // Width is taken from the horizontal distance only, and height follows from the stored
        // ratio. For example, baseWidth 400, baseHeight 300 and a 100-unit drag give a 100 by 75
        // box.
        double width = Math.abs(mapScale.toModelX(e.getX())
                - anchor.x);
        double height = width * baseHeight / baseWidth;
        // The signs of the cursor's offset from the anchor choose the quadrant. The anchor stays
        // the fixed corner, and the box extends left or up when the cursor is on that side.
        if (mapScale.toModelX(e.getX()) - anchor.x > 0) {
            if (mapScale.toModelY(e.getY()) - anchor.y > 0) {
                resizeRect.setBounds(anchor.x, anchor.y, width, height);
            } else {
                resizeRect.setBounds(anchor.x, anchor.y - height, width, height);
            }
        } else {
            if (mapScale.toModelY(e.getY()) - anchor.y > 0) {
                resizeRect.setBounds(anchor.x - width, anchor.y, width, height);
            } else {
                resizeRect.setBounds(anchor.x - width, anchor.y - height, width, height);
            }
        }
        // The map model's items are cleared and rebuilt after every change to the box bounds.
        mapModel.clearItems();
        mapModel.refreshItems();
        e.consume();
    }
}
