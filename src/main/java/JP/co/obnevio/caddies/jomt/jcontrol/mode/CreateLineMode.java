/*
 * Mouse-driven creation of a straight line on a diagram. A left press records the start point in
 * model coordinates and adds a DecoratedLine preview to the selection holder. Moves and drags
 * update the preview's second point, and a later left release builds a LinePresentation and
 * executes a "CreateLine" command. The fields idle, endSet and endPoint carry the gesture's state
 * between these handlers. Holding Shift snaps the end to a horizontal or vertical line through the
 * start. A non-left release or Escape removes the preview and returns the mode to idle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateLineCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinePresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public class CreateLineMode extends DiagramMode {
    private DecoratedLine lineFeedback;
    private Pnt2d startPoint;
    private Pnt2d endPoint;
    /**
     * True while no line is in progress; mousePressed clears it, and a finished release, a
     * non-left release or Escape set it again.
     */
    public boolean idle = true;
    /**
     * Set only by mouseMoved after a press, so a release that comes before any move cannot finish
     * the line.
     */
    public boolean endSet = false;
    public boolean constrained = false;
    /**
     * Two reused point objects handed to the preview: index 0 is the fixed start and index 1 the
     * current end; the constructor fills both so that set() can be called on them directly.
     */
    public Pnt2d[] points;
    
    public CreateLineMode() {
        points = new Pnt2d[2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Pnt2d();
        }
    }
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }
    public void mouseReleased(MouseEvent e) {
        if (!idle) {
            // A release with no press yet (endPoint null), or before any move, is consumed and the
            // gesture stays open, so a later release can still finish it.
            if (endPoint == null || !endSet) {
                e.consume();
                return;
            }
            // A non-left release cancels the gesture; endPoint and endSet keep their values here.
            if (!MouseButtonUtil.isLeftButtonClick(e)) {
                selectionHolder.removeFigure(lineFeedback);
                diagramCanvas.repaintView();
                idle = true;
                return;
            }
            // The release position gets the same Shift snap as the preview, e.g. start (10,10) and
            // release (50,14) with Shift give (50,10).
            Pnt2d constrainedCorner =
                constrainPoint(
                    coordinateConverter.toModelX(e.getX()),
                    coordinateConverter.toModelY(e.getY()));
            // createLine returns these coordinates unchanged as a Line2D; its constrainEnd call
            // changes only the endPoint field.
            Line2D.Double l =
                createLine(
                    startPoint.x,
                    startPoint.y,
                    constrainedCorner.getX(),
                    constrainedCorner.getY());
            ILinePresentation pres =
                new LinePresentation();
            pres.setStartLocation(new Pnt2d(l.getX1(), l.getY1()));
            pres.setEndLocation(new Pnt2d(l.getX2(), l.getY2()));
            // The new line's depth is one less than the diagram's presentation count, e.g. 5
            // presentations give depth 4.
            int depth =
                PresentationUtils.countPresentations(editor.getDiagram2());
            pres.setDepth(depth - 1);
            CreateLineCommand cmd =
                new CreateLineCommand();
            cmd.setPresentation(pres);
            cmd.setDiagram(editor.getDiagram2());
            // The Shift state at release time becomes the command's refresh flag.
            cmd.setRefresh(e.isShiftDown());
            CommandEvent cmdEvt =
                new CommandEvent(
                    e.getSource(),
                    e.getID(),
                    "CreateLine",
                    cmd,
                    e.getModifiers());
            executeCommand(cmdEvt);


            selectionHolder.removeFigure(lineFeedback);
            diagramCanvas.repaintView();
            idle = true;
            // Clearing endPoint makes mouseMoved return early until the next press.
            endPoint = null;
            endSet = false;
            e.consume();
            return;
        }
    }
    public void mousePressed(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e))
            return;
        if (idle) {
            if (!MouseButtonUtil.isLeftButtonClick(e))
                return;
            // The editor's onClose is called before each new line starts.
            editor.onClose();
            lineFeedback = new DecoratedLine();
            lineFeedback.setHandleStyle(3);
            selectionHolder.addFigure(lineFeedback);
            double localX = coordinateConverter.toModelX(e.getX());
            double localY = coordinateConverter.toModelY(e.getY());
            startPoint = new Pnt2d(localX, localY);

            // The start is copied into points[0], so the preview's first point stays fixed while
            // the end moves.
            points[0].set(startPoint);
            // A non-null endPoint is what lets mouseMoved start tracking the end.
            endPoint = new Pnt2d();
            endSet = false;
            idle = false;
            e.consume();
        }
        // Every non-popup press is consumed, including presses that come while a line is already
        // in progress.
        e.consume();
    }
    public void mouseDragged(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e))
            return;
        updateShiftState(e);
        mouseMoved(e);
    }
    private void updateShiftState(MouseEvent e) {
        if (e.isShiftDown()) {
            constrained = true;
        }
        else {
            constrained = false;
        }
    }
    public void mouseMoved(MouseEvent e) {
        e.consume();
        // Before the first press endPoint is null, so moves only consume the event.
        if (endPoint == null)
            return;
        updateShiftState(e);
        endSet = true;
        double localX = coordinateConverter.toModelX(e.getX());
        double localY = coordinateConverter.toModelY(e.getY());
        endPoint.set(localX, localY);

        // The snap is applied to endPoint before it is copied into points[1], so the preview shows
        // the constrained line.
        if (constrained)
            constrainEnd();
        points[1].set(endPoint.x, endPoint.y);

        lineFeedback.setPoints(points);
        diagramCanvas.activate();
        diagramCanvas.repaintView();
        dispatchMouseEvent(e);
    }
    /**
     * With Shift held, keeps the axis that has the larger offset from the start and flattens the
     * other. Equal offsets go vertical, e.g. start (0,0) and point (3,3) give (0,3).
     */
    private Pnt2d constrainPoint(double x, double y) {
        if (constrained) {
            if (Math.abs(x - startPoint.x)
                > Math.abs(y - startPoint.y))
                y = startPoint.y;
            else
                x = startPoint.x;
        }
        return new Pnt2d(x, y);
    }
    /**
     * Same snap rule as constrainPoint, applied in place to the endPoint field.
     */
    private void constrainEnd() {
        if (constrained) {
            if (Math.abs(endPoint.x - startPoint.x)
                > Math.abs(endPoint.y - startPoint.y))
                endPoint.y = startPoint.y;
            else
                endPoint.x = startPoint.x;
        }
    }
    public void keyTyped(KeyEvent e) {
    }
    public void keyPressed(KeyEvent e) {
    }
    public void keyReleased(KeyEvent e) {
        // Escape removes the preview and returns to idle; endPoint and endSet are left unchanged.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            selectionHolder.removeFigure(lineFeedback);
            diagramCanvas.repaintView();
            idle = true;
        }
    }
    /**
     * Returns a line from (startX,startY) to (endX,endY); the constrainEnd call inside changes
     * only the endPoint field, not the returned values.
     */
    private Line2D.Double createLine(
        double startX,
        double startY,
        double endX,
        double endY) {
        double s, e, d;
        s = startX;
        e = endX;
        d = startY;
        constrainEnd();
        return new Line2D.Double(s, d, e, endY);
    }
}
