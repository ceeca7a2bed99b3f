/*
 * Draws a termination presentation as a box with two diagonal lines forming an X across it. The
 * constructor creates the children once and then calls refresh. Later change notices rerun refresh
 * unless the presentation is invalid; refresh sets depths from the presentation and recomputes the
 * box bounds and line ends.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class TerminationFigure extends FigureBase {

    // variables for children

    private BoxFigure boundary;
    private PolylineFigure diagonalLeft;
    private PolylineFigure diagonalRight;

    // Constructor

    public TerminationFigure(IUPresentation presentation) {
        setPresentationRef(new PresentationRef(presentation.getModel(),
                presentation));
        createChildren();
        refresh();
    }

    // change notification

    public void update(Observable observed, Object arg) {
        ITerminationPresentation p = (ITerminationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        // Invalid presentations are ignored, with no refresh.
        if (!p.isValid()) {
            return;
        }
        refresh();
    }

    public void refresh() {
        ITerminationPresentation p = (ITerminationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        setDepth(p.getDepth());
        adjustDepths();
        updateGeometry();
    }

    public void adjustDepths() {
        // With base 10: boundary 9, both diagonals 8.
        int base = getLayer();
        boundary.setDepth(base - 1);
        diagonalLeft.setDepth(base - 2);
        diagonalRight.setDepth(base - 2);
    }

    private void createChildren() {
        // Both diagonals are created before the boundary, because createBoundary registers them as
        // listeners on it and they would otherwise still be null.
        createDiagonalLeft();
        createDiagonalRight();
        createBoundary();
        styleShapes();
        setEdgeStyles();
    }

    private void createBoundary() {

        PresentationRef ref = (PresentationRef) getPresentationRef();

        int depth = ((ITerminationPresentation) ref.getPresentation()).getDepth();

        if (this.boundary == null) {
            boundary = new BoxFigure();

            // set style flags
            int flags = 0 | 1 | 4;
            boundary.setFlags(flags);

            boundary.setPresentationRef(ref);
            boundary.setDepth(depth - 1);
            boundary.setLineWidth(0.0f);
            boundary.addFigureListener(boundary);
            boundary.addFigureListener(this);
            boundary.addFigureListener(diagonalLeft);
            boundary.addFigureListener(diagonalRight);
            addChild(boundary, true);
        }

    }

    private void createDiagonalRight() {

        if (this.diagonalRight == null) {
            // Starts with two new points that updateGeometry overwrites; the depth -2 set below is
            // replaced by adjustDepths during refresh.
            Pnt2d[] points = {new Pnt2d(), new Pnt2d()};

            this.diagonalRight = new PolylineFigure();
            diagonalRight.setPoints(points);
            diagonalRight.setLineWidth(2);
            diagonalRight.setDepth(-2);
            addChild(diagonalRight);
        }

    }

    private void createDiagonalLeft() {
        if (this.diagonalLeft == null) {
            Pnt2d[] points = {new Pnt2d(), new Pnt2d()};

            this.diagonalLeft = new PolylineFigure();
            diagonalLeft.setPoints(points);
            diagonalLeft.setLineWidth(2);
            diagonalLeft.setDepth(-2);
            addChild(diagonalLeft);
        }
    }

    public void styleShapes() {
        diagonalLeft.setStartPointIndex(2);
        diagonalLeft.setHandleStyle(2);
        diagonalLeft.setHandleSize(7);

        diagonalRight.setStartPointIndex(2);
        diagonalRight.setHandleStyle(2);
        diagonalRight.setHandleSize(7);

        boundary.setHandleStyle(2);
    }

    public void setEdgeStyles() {
        diagonalLeft.setStartPointIndex(2);
        diagonalRight.setStartPointIndex(2);
    }

    public void updateGeometry() {
        ITerminationPresentation p = (ITerminationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d loc = p.getLocation();
        double w = p.getWidth();
        double h = p.getHeight();

        boundary.setLocation(loc.x, loc.y);
        boundary.setWidth(w);
        boundary.setHeight(h);

        // The array returned by getPoints has its points set and is handed back to setPoints.
        // Example: location (10, 20), width 30, height 40 give a left line from (10, 20) to (40,
        // 60) and a right line from (40, 20) to (10, 60).
        Pnt2d[] ps = diagonalLeft.getPoints();
        ps[0].set(loc.x, loc.y);
        ps[1].set(loc.x + w, loc.y + h);
        diagonalLeft.setPoints(ps);

        ps = diagonalRight.getPoints();
        ps[0].set(loc.x + w, loc.y);
        ps[1].set(loc.x, loc.y + h);
        diagonalRight.setPoints(ps);

    }

}
