/*
 * Draws a plain rectangle with a press, drag and release of the left button. The press records the
 * start point and shows a rubber-band polygon; each move updates its four corners; the release
 * after a drag normalises the two points into a rectangle, enforces a minimum size and executes a
 * CreateRect command. idle and dragged carry the gesture between these handlers, and resetState,
 * also reached by Escape, returns the mode to idle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRectCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.CanvasPainter;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PolygonFigure;
import unnamed.PresentationUtils;

/**
 * 単純な長方形を生成するモード。
 */
public class CreateRectMode
    extends DiagramMode {

    /**
     * Model-space point of the press, also corner 0 of the rubber band.
     */
    private Pnt2d startPoint;

    /**
     * Four corner points that each move updates in place with set rather than replacing.
     */
    private Pnt2d[] corners;

    private PolygonFigure rubberBand;

    /**
     * True until a press starts a gesture; further presses while it is false are ignored.
     */
    private boolean idle = true;

    /**
     * Set by the first move after a press; a release without it only consumes the event and leaves
     * the gesture open.
     */
    private boolean dragged = false;

    /**
     * コントローラを構築します。
     */
    public CreateRectMode() {
        corners = new Pnt2d[4];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Pnt2d();
        }
    }

    public void mouseClicked(MouseEvent event) {
        // イベントを消費します。
        event.consume();
    }

    /**
     * マウスボタンを離しました。
     */
    public void mouseReleased(MouseEvent event) {

        if (MouseButtonUtil.isLeftButtonClick(event) == false) {
            return;
        }

        // Creation happens only once a press has been followed by movement.
        if (!idle && dragged == true) {

            if (MouseButtonUtil.isLeftButtonClick(event) == true) {

                double mx = coordinateConverter.toModelX(event.getX());
                double my = coordinateConverter.toModelY(event.getY());

                Rectangle2d rect =
                    makeRectangle(startPoint.x, startPoint.y, mx, my);

                IRectPresentation pres = new RectPresentation();

                pres.setLocation(new Pnt2d(rect.getX(), rect.getY()));
                double width = rect.width;
                double height = rect.height;

                // Sides of 20 or less become 20, so a 5 by 40 drag gives a 20 by 40 rectangle.
                if (width <= 20.0) {
                    width = 20;
                }

                if (height <= 20.0) {
                    height = 20;
                }

                pres.setWidth(width);
                pres.setHeight(height);

                int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
                pres.setDepth(depth);

                CreateRectCommand command = new CreateRectCommand();
                command.setPresentation(pres);
                command.setDiagram(editor.getDiagram2());
                command.setShiftDown(event.isShiftDown());

                CommandEvent commandEvent = new CommandEvent(event.getSource(), event.getID(), "CreateRect", command, event.getModifiers());

                executeCommand(commandEvent);
                event.consume();

            }

            // Every left release that follows a drag resets the mode, whether or not a rectangle
            // was made.
            resetState();
        } else {
            event.consume();
        }
    }

    /**
     * マウスボタンを押しました。
     */
    public void mousePressed(MouseEvent event) {
        if (MouseButtonUtil.isLeftButtonClick(event) == false) {
            return;
        }
        event.consume();

        if (!idle) {
            return;
        }
        idle = false;

        editor.onClose();

        // A fresh rubber band is made for each gesture and added to the selection holder;
        // resetState removes it.
        rubberBand = new PolygonFigure();
        rubberBand.setLineStyle(3);
        selectionHolder.addFigure(rubberBand);

        double x = coordinateConverter.toModelX(event.getX());
        double y = coordinateConverter.toModelY(event.getY());

        startPoint = new Pnt2d(x, y);
        corners[0].set(startPoint);
    }

    public void mouseDragged(MouseEvent event) {
        if (MouseButtonUtil.isPopupClick(event) == true) {
            return;
        }
        mouseMoved(event);
    }

    /**
     * マウスを動かしました。
     *  CreateRectによるマウスポインタ移動時の処理
     */
    public void mouseMoved(MouseEvent event) {
        event.consume();

        // Moves before a press only consume the event.
        if (idle) {
            return;
        }
        dragged = true;

        double x2 = coordinateConverter.toModelX(event.getX());
        double y2 = coordinateConverter.toModelY(event.getY());

        // Corner 1 shares the start's y, corner 2 is the pointer and corner 3 shares the start's
        // x, so the four points outline the box in any drag direction.
        corners[1].set(x2, startPoint.y);
        corners[2].set(x2, y2);
        corners[3].set(startPoint.x, y2);

        // The event dispatch and the rubber-band update run between beginUpdate and endUpdate on
        // the canvas.
        CanvasPainter.beginUpdate(diagramCanvas);

        dispatchMouseEvent(event);

        rubberBand.setPoints(corners);

        CanvasPainter.endUpdate(diagramCanvas);
    }

    public void keyTyped(KeyEvent event) {}

    public void keyPressed(KeyEvent event) {}

    /**
     * Escape abandons the current gesture and removes the rubber band.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            resetState();
        }
    }

    private void resetState() {
        selectionHolder.removeFigure(rubberBand);
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
        idle = true;
        dragged = false;
    }

    /**
     * Returns a rectangle with non-negative size whatever the drag direction, e.g. from (100, 50)
     * to (90, 80) gives dx -10 and dy 30, so the rectangle sits at (90, 50) with size 10 by 30.
     */
    private Rectangle2d makeRectangle(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;

        if (dx >= 0.0 && dy >= 0.0) { // x1, y1
            return new Rectangle2d(x1, y1, dx, dy);
        }

        if (dx >= 0.0 && dy <  0.0) { // x1, y2
            return new Rectangle2d(x1, y2, dx, -dy);
        }

        if (dx <  0.0 && dy >= 0.0) { // x2, y1
            return new Rectangle2d(x2, y1, -dx, dy);
        }

        return new Rectangle2d(x2, y2, -dx, -dy); // x2, y2
    }
}
