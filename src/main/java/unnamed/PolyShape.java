/*
 * Base for figures made from a point array and a path, with cached bounds and a hit test against a
 * rectangle. Subclasses supply setPoints and copy; the constructor creates bounds and path before
 * calling setPoints so subclasses can use both.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public abstract class PolyShape extends ShapeFigure {
    public PolyShape() {
        this(new Pnt2d[]{new Pnt2d()});
    }

    public PolyShape(Pnt2d[] pArray) {
        bounds = new Rectangle2d();
        path = new GeneralPath();
        setPoints(pArray);
    }

    public abstract void setPoints(Pnt2d[] pArray);

    public int getHandleCount() {
        return 1;
    }

    public Shape getShape(int i) {
        return path;
    }

    public Pnt2d[] getPoints() {
        return points;
    }

    public abstract ShapeFigure copy();

    public Rectangle2d getBounds() {
        // Returns the cache until modified is set again; only this method clears it.
        if (!modified) return bounds;
        // Bounds start as a 1 by 1 rectangle at the first point and grow to include each later
        // point; a null first point leaves a zero-size rectangle at the origin before the others
        // are added.
        bounds.setRect(0, 0, 0, 0);
        if (points[0] != null) {
            Pnt2d p = points[0];
            bounds.setRect(p.x, p.y, 1, 1);
        }
        for (int i = 1; i < points.length; ++i) {
            bounds.add(points[i]);
        }
        modified = false;
        return bounds;
    }

    public Pnt2d[] points;
    public GeneralPath path;

    public boolean intersects(Rectangle2d bounds) {
        // An empty test rectangle or a null point array counts as a hit.
        if (bounds.isEmpty() || points == null) {
            return true;
        }

        for (int i = 0; i < points.length; ++i) {
            if (bounds.contains(points[i])) {
                return true;
            }
        }

        if (isClosed()) {
            // 線のあたりまでチェック
            for (int i = 0; i < points.length; ++i) {
                // Each edge is tested as a two-point polyline, including the closing edge from the
                // last point back to the first through the modulo, e.g. 3 points test 0-1, 1-2 and
                // 2-0.
                if (new PolylineFigure(
                        new Pnt2d[]{points[i],
                                points[(i + 1) % points.length]}).
                        intersects(bounds)) {
                    return true;
                }
            }
        } else if (bounds.intersects(getBounds())) {
            // 四角で判定. 一部でかかっていればすべて含めるものとする。
            return true;
        }

        return false;
    }
}
