package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.geom.GeneralPath;

/**
 * A boundary drawn as a cloud: every edge is split into bumps about BUMP_WIDTH long that bulge
 * outwards, away from the inside of the outline.
 */
public class CloudShape extends BoundaryShape {

    /**
     * The length of one bump along its edge; an edge shorter than this has a single bump.
     */
    public static final double BUMP_WIDTH = 20.0;

    /**
     * How far a bump bulges, as a part of its length.
     */
    public static final double BUMP_HEIGHT = 0.5;

    public GeneralPath createPath(Pnt2d[] points) {
        GeneralPath path = new GeneralPath();
        // Fewer than two points give an empty path. With two points the area is 0, side becomes 1,
        // and the outline is the edge there and back.
        if (points == null || points.length < 2) {
            return path;
        }
        int n = points.length;
        // The sign of the area tells which side of each edge lies outside: with a positive area
        // (clockwise on the screen, y pointing down) the outside is to the left of the edge.
        double area = 0.0;
        for (int i = 0; i < n; i++) {
            Pnt2d p = points[i];
            Pnt2d q = points[(i + 1) % n];
            area += p.x * q.y - q.x * p.y;
        }
        double side = area >= 0.0 ? 1.0 : -1.0;

        // Each edge ends on the next point, so the last edge already returns to this start before
        // closePath.
        path.moveTo((float) points[0].x, (float) points[0].y);
        for (int i = 0; i < n; i++) {
            Pnt2d p = points[i];
            Pnt2d q = points[(i + 1) % n];
            double dx = q.x - p.x;
            double dy = q.y - p.y;
            double length = Math.sqrt(dx * dx + dy * dy);
            // Repeated points give a zero-length edge. It is skipped, since the normal below
            // divides by length.
            if (length == 0.0) {
                continue;
            }
            // E.g. length 50: 50 / 20 = 2.5 rounds to 3 bumps, each 16.7 long and bulging 8.3.
            // Length 5 rounds to 0, and max makes it 1.
            int bumps = Math.max(1, (int) Math.round(length / BUMP_WIDTH));
            double stepX = dx / bumps;
            double stepY = dy / bumps;
            // The normal pointing outwards, as long as the bulge of one bump.
            double bulge = length / bumps * BUMP_HEIGHT;
            double nx = dy / length * bulge * side;
            double ny = -dx / length * bulge * side;
            for (int b = 0; b < bumps; b++) {
                double sx = p.x + stepX * b;
                double sy = p.y + stepY * b;
                double ex = sx + stepX;
                double ey = sy + stepY;
                // The control point sits twice the bulge off the midpoint. A quadratic curve
                // reaches half its control offset, so the apex bulges by exactly bulge.
                path.quadTo((float) ((sx + ex) / 2 + nx * 2), (float) ((sy + ey) / 2 + ny * 2),
                        (float) ex, (float) ey);
            }
        }
        path.closePath();
        return path;
    }

    public BoundaryShape createEmpty() {
        return new CloudShape();
    }
}
