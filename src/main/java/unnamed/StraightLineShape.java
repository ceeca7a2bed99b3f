package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.geom.GeneralPath;

/**
 * A boundary drawn as straight lines from point to point, closed back to the first point.
 */
public class StraightLineShape extends BoundaryShape {

    public GeneralPath createPath(Pnt2d[] points) {
        GeneralPath path = new GeneralPath();
        // Fewer than two points give an empty path, not a lone moveTo.
        if (points == null || points.length < 2) {
            return path;
        }
        path.moveTo((float) points[0].x, (float) points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo((float) points[i].x, (float) points[i].y);
        }
        // This adds the segment back to the first point. Two points give a line drawn there and
        // back.
        path.closePath();
        return path;
    }

    public BoundaryShape createEmpty() {
        return new StraightLineShape();
    }
}
