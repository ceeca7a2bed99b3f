package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.geom.GeneralPath;

/**
 * A boundary drawn through the middles of its edges with every corner rounded: each point is the
 * control point of a curve from the middle of the edge before it to the middle of the edge after
 * it.
 */
public class RoundedLineShape extends BoundaryShape {

    public GeneralPath createPath(Pnt2d[] points) {
        GeneralPath path = new GeneralPath();
        // Fewer than two points give an empty path.
        if (points == null || points.length < 2) {
            return path;
        }
        int n = points.length;
        Pnt2d last = points[n - 1];
        // Starts at the middle of the closing edge. With points (0,0), (10,0), (10,10), it starts
        // at (5,5), and the first curve bends at (0,0) to end at (5,0).
        path.moveTo((float) ((last.x + points[0].x) / 2), (float) ((last.y + points[0].y) / 2));
        for (int i = 0; i < n; i++) {
            Pnt2d corner = points[i];
            // Wraps to points[0], so the last curve ends where the path started.
            Pnt2d next = points[(i + 1) % n];
            path.quadTo((float) corner.x, (float) corner.y,
                    (float) ((corner.x + next.x) / 2), (float) ((corner.y + next.y) / 2));
        }
        path.closePath();
        return path;
    }

    public BoundaryShape createEmpty() {
        return new RoundedLineShape();
    }
}
