/*
 * Builds a closed outline of quadratic curves through a list of points. setPoints first adds
 * evenly spaced points along each edge, including the closing edge from the last point back to the
 * first. It then joins each consecutive pair with a curve whose control point sits 10 units to one
 * side of the edge midpoint. The smoothed points are stored as the shape's points.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.ArrayList;
import java.util.List;

public class CurvedPolygon extends PolyShape {

    /** Constructor */
    public CurvedPolygon() {
    }

    /** Constructor */
    public CurvedPolygon(final Pnt2d[] points) {
        super(points);
    }

    public void setPoints(final Pnt2d[] pointsArg) {
        closed = true;
        path.reset();

        final Pnt2d[] points = smoothPoints(pointsArg);

        if (points.length > 0) {
            path.moveTo((float) points[0].x, (float) points[0].y);
            // Running i up to length and indexing with i % length adds a final curve back to the
            // first point, closing the loop.
            for (int i = 1; i <= points.length; i++) {
                Pnt2d controlPoint =
                        controlPoint(points[i - 1], points[i % points.length]);
                path.quadTo((float)controlPoint.x, (float)controlPoint.y,
                        (float)points[i % points.length].x,
                        (float)points[i % points.length].y);
            }
        }

        this.points = points;
        updateBounds();
    }

    private Pnt2d[] smoothPoints(final Pnt2d[] points) {
        final List smoothPoints = new ArrayList();

        if (points != null) {
            for (int i = 0; i < points.length; i ++) {
                smoothPoints.add(points[i]);
                smoothPoints.addAll(interpolate(points[i], points[(i + 1) % points.length]));
            }
        }

        return (Pnt2d[])smoothPoints.toArray(new Pnt2d[0]);
    }

    private List interpolate(final Pnt2d point1, final Pnt2d point2) {
        final List points = new ArrayList();
        final int max = 40;
        // The count is the distance over 40, rounded: a 100-unit edge gives 3 and adds points at
        // one and two thirds, while edges under 60 units get none.
        final int interpolateCount = (int)Math.round(point1.distance(point2) / max);
        for (int i = 1; i < interpolateCount; i++) {
            points.add(new Pnt2d(point1.x + ((point2.x - point1.x) / interpolateCount) * i, point1.y + ((point2.y - point1.y) / interpolateCount) * i));
        }

        return points;
    }

    private Pnt2d controlPoint(final Pnt2d point1, final Pnt2d point2) {
        final double centerX = Math.min(point1.x, point2.x) + Math.abs(point1.x - point2.x) / 2;
        final double centerY = Math.min(point1.y, point2.y) + Math.abs(point1.y - point2.y) / 2;
        final double r = 10;

        if (point1.x == point2.x) {
            double x = 0;
            if (point1.y < point2.y)
                x = centerX + r;
            else
                x = centerX - r;
            return new Pnt2d(x, centerY);
        }

        final double s = slope(point1, point2);
        // Theta scales the offset (s*theta, theta) to length 10, and its sign picks the side
        // relative to the edge direction: from 0,0 to 40,0, s = 0, theta = -10 and the control
        // point is (20, -10).
        double theta = Math.sqrt(Math.pow(r, 2) / (1 + Math.pow(s, 2)));

        if (point1.x < point2.x) theta = -theta;
        return new Pnt2d(centerX+ s * theta, centerY + theta);
    }

    private double slope(final Pnt2d point1, final Pnt2d point2) {
        return -(point2.y - point1.y) / (point2.x - point1.x);
    }

    public ShapeFigure copy() {
        PolyShape f = new CurvedPolygon(points);
        f.setLineWidth(lineWidth);
        return f;
    }
}
