package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The outline of a mind-map boundary: a closed path through the points that the boundary
 * presentation gives (along the top of the enclosed topics, then back along the bottom). The
 * subclasses give the style of the outline.
 */
public abstract class BoundaryShape extends ShapeFigure {

    public Pnt2d[] points = new Pnt2d[0];

    public GeneralPath path = new GeneralPath();

    public BoundaryShape() {
        // Every boundary outline is closed, whatever the subclass.
        setClosed(true);
    }

    /**
     * The path is built again from the points; the array is kept as given.
     */
    public void setPoints(Pnt2d[] points) {
        // The caller's array is kept, not copied, so changing its points later does not rebuild
        // the path.
        this.points = points;
        path = createPath(points);
        updateBounds();
    }

    public Pnt2d[] getPoints() {
        return points;
    }

    /**
     * The closed outline through the points, in the style of the subclass. Fewer than two points
     * give an empty path.
     */
    public abstract GeneralPath createPath(Pnt2d[] points);

    public Shape getShape(int index) {
        return path;
    }

    /**
     * With frameOnly a rectangle lying wholly inside the outline does not count.
     */
    public boolean intersects(Rectangle2d rect) {
        if (!path.intersects(rect)) {
            return false;
        }
        return !frameOnly || !path.contains(rect);
    }

    /**
     * A copy of the same style on copies of the points.
     */
    public ShapeFigure copy() {
        // The style comes from createEmpty, so each subclass must return its own type there.
        BoundaryShape copy = createEmpty();
        Pnt2d[] copied = new Pnt2d[points.length];
        for (int i = 0; i < points.length; i++) {
            // New points, so moving the copy's points leaves this outline alone.
            copied[i] = new Pnt2d(points[i].x, points[i].y);
        }
        // setPoints rebuilds the copy's path from the copied points before the style is copied.
        copy.setPoints(copied);
        copy.copyStyle(this);
        return copy;
    }

    /**
     * A new shape of the same style, without points.
     */
    public abstract BoundaryShape createEmpty();
}
