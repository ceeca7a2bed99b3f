/*
 * Draws a note as two child figures kept in step with a NotePresentation's location and size. One
 * is a five-point polygon outline with a cut top-right corner, the other a three-point polyline
 * for the folded corner. Style setters forward to one or both children, and initShapes must have
 * run before any of them.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;

public class NoteOutlineFigure extends ExtensionPointFigure {

    private PolygonFigure		outline;
    private PolylineFigure		cornerFold;

    public NoteOutlineFigure() {
        super();
        initShapes();
    }

    /**
     * The fold line is drawn one unit thinner than the outline.
     */
    public void setThickness(int thickness) {
        super.setLineWidth(thickness);
        outline.setLineWidth(thickness);
        cornerFold.setLineWidth(thickness - 1);
    }
    public void setHandleSize(int size) {
        outline.setHandleSize(size);
        cornerFold.setHandleSize(size);
    }
    public void setBorderStyle(int style) {
        super.setLineStyle(style);
        outline.setLineStyle(style);
    }
    /**
     * Null checks keep repeated calls from adding the children twice; the points start empty and
     * are filled by updateGeometry.
     */
    public void initShapes() {
        if (outline == null) {
            Pnt2d points[] = new Pnt2d[5];
            points[0] = new Pnt2d();
            points[1] = new Pnt2d();
            points[2] = new Pnt2d();
            points[3] = new Pnt2d();
            points[4] = new Pnt2d();
            outline = new PolygonFigure(points);
            addFigureListener(outline);
            outline.addFigureListener(outline);
            outline.addFigureListener(NoteOutlineFigure.this);
            addChild(outline);
        }
        if(cornerFold == null) {
            Pnt2d pnt2d[] = new Pnt2d[3];
            pnt2d[0] = new Pnt2d();
            pnt2d[1] = new Pnt2d();
            pnt2d[2] = new Pnt2d();
            cornerFold = new PolylineFigure(pnt2d);
            addChild(cornerFold);
        }
    }
    public void setShadow(int shadow) {
        outline.setStartPointIndex(shadow);
        cornerFold.setStartPointIndex(shadow);
    }
    public void syncFromPresentation() {
        PresentationRef ref = (PresentationRef)getPresentationRef();
        NotePresentation _entity = (NotePresentation)ref.getPresentation();
        Pnt2d p = _entity.getLocation();
        double width = _entity.getWidth();
        double height = _entity.getHeight();
        updateGeometry(p.x, p.y, width, height);
    }

    /**
     * d and d1 are the top-left corner, d2 the width and d3 the height, with a 10-unit corner
     * fold. For (0, 0, 100, 50) the outline is (0,0), (0,50), (100,50), (100,10), (90,0) and the
     * fold is (100,10), (90,10), (90,0).
     */
    public void updateGeometry(double d, double d1, double d2, double d3) {
        Pnt2d outLinePnts[] = outline.getPoints();
        outLinePnts[0].set(d, d1);
        outLinePnts[1].set(d, d1 + d3);
        outLinePnts[2].set(d + d2, d1 + d3);
        outLinePnts[3].set(d + d2, d1 + 10D);
        outLinePnts[4].set(d + d2 - 10D, d1);
        // The point objects are edited in place and then set back so the figure takes the new
        // shape.
        outline.setPoints(outLinePnts);

        Pnt2d pnt2ds[] = cornerFold.getPoints();
        pnt2ds[0].set(d + d2, d1 + 10D);
        pnt2ds[1].set(d + d2 - 10D, d1 + 10D);
        pnt2ds[2].set(d + d2 - 10D, d1);
        cornerFold.setPoints(pnt2ds);
    }

    /**
     * Forwards the event to each listener in listeners in order.
     */
    public void paintChildren(SelectionEvent evt) {
        int size = listeners.size();
        for (int i = 0; i<size; i++)
            ((FigureListener)listeners.get(i)).itemChanged(evt);
    }
    public void setShadowFillStyle(int fillStyle) {
        outline.setFillStyle(fillStyle);
    }

    public void setFill(Paint paint) {
        outline.setFillColor(paint);
    }

    public void setLineColor(Paint paint) {
        outline.setLineColor(paint);
        cornerFold.setLineColor(paint);
    }

    public void setFilled(boolean filled) {
        outline.setFilled(filled);
    }
}
