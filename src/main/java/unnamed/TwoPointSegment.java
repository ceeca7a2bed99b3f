/*
 * Polyline figure whose single handle is the midpoint of its first two points. getHandlePoints
 * reuses one cached array and recomputes that point on every call; for example, points (0,0) and
 * (4,2) give (2,1).
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public class TwoPointSegment
    extends PolylineFigure {

    private Pnt2d[] midpointHolder;

    public TwoPointSegment() {
        super();
    }

    public TwoPointSegment(Pnt2d[] points) {
        super(points);
    }

    public Pnt2d[] getHandlePoints() {
        if (midpointHolder == null) {
            midpointHolder = new Pnt2d[1];
            midpointHolder[0] = new Pnt2d();
        }

        midpointHolder[0].set( (points[0].x + points[1].x) / 2,
                (points[0].y + points[1].y) / 2);

        return midpointHolder;
    }
}
