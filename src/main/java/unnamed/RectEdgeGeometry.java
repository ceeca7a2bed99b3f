/*
 * Static geometry helpers for a link drawn between a source and a target rectangle. The helpers
 * test overlap of axis ranges, give a point's relative position within a rectangle, and apply a
 * 2-unit tolerance to decide whether points are straight or axis-aligned. simplifyRoute trims a
 * bend list by dropping points inside either end rectangle and nearly collinear middle points.
 * routeElbow and routeMidpointElbow replace the link's bends with right-angle ones.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RectEdgeGeometry {

    /**
     * True when the closed x-ranges of the two rectangles overlap, found by testing each vertical
     * edge of one against the other's range; e.g. source x 0..10 and target x 8..20 match because
     * 8 lies in 0..10.
     */
    public static boolean isHorizontallyAligned(IBinaryRelationPresentation link) {
        Rectangle2d src = link.getSourceRect();
        Rectangle2d snk = link.getTargetRect();
        if(isWithinX(src, snk.x)) return true;
        if(isWithinX(src, snk.x + snk.width)) return true;
        if(isWithinX(snk, src.x)) return true;
        if(isWithinX(snk, src.x + src.width)) return true;
        return false;
    }

    public static boolean isVerticallyAligned(IBinaryRelationPresentation link) {
        Rectangle2d src = link.getSourceRect();
        Rectangle2d snk = link.getTargetRect();
        if(isWithinY(src, snk.y)) return true;
        if(isWithinY(src, snk.y + snk.height)) return true;
        if(isWithinY(snk, src.y)) return true;
        if(isWithinY(snk, src.y + src.height)) return true;
        return false;
    }

    /**
     * Offset of p from the left edge as a fraction of the width, e.g. r.x 0, width 10, p.x 5 gives
     * 0.5; points outside the rectangle give values below 0 or above 1.
     */
    public static double horizontalRatio(Rectangle2d r, Pnt2d p) {
        return (p.x - r.x) / r.width;
    }

    public static double verticalRatio(Rectangle2d r, Pnt2d p) {
        return (p.y - r.y) / r.height;
    }

    public static boolean containsX(Rectangle2d r, Pnt2d p) {
        return isWithinX(r, p.x);
    }

    public static boolean containsY(Rectangle2d r, Pnt2d p) {
        return isWithinY(r, p.y);
    }

    /**
     * Closed interval, so an x exactly on either edge counts as inside.
     */
    public static boolean isWithinX(Rectangle2d r, double x) {
        return (r.x <= x && r.x + r.width >= x);
    }

    public static boolean isWithinY(Rectangle2d r, double y) {
        return (r.y <= y && r.y + r.height >= y);
    }

    /**
     * Points are kept in order; a route whose points all lie inside the source skips both loops
     * and yields an empty result.
     */
    public static Pnt2d[] simplifyRoute(IBinaryRelationPresentation link, Pnt2d[] p) {
        Rectangle2d src = link.getSourceRect();
        Rectangle2d snk = link.getTargetRect();
        List<Pnt2d> s = new ArrayList<Pnt2d>();
        Pnt2d prev = null;
        int i;
        // find first point outside of source
        for(i = 0; i < p.length; i++) {
            if(src.contains(p[i])) continue;
            s.add(p[i]);
            prev = p[i];
            // Moves i past the point just added so the collinearity pass starts at the next one.
            i++;
            break;
        }
        // remove colinear points
        for(; i < p.length - 1; i++) {
            // A middle point is dropped when it, the last kept point and the following point fit
            // in a box under 2 units wide or tall.
            if(isNearlyStraight(prev, p[i], p[i + 1])) continue;
            s.add(p[i]);
            prev = p[i];
        }
        // Adds the final input point, which the loop above never visits because it stops one
        // short.
        if(i < p.length) s.add(p[i]);
        // remove final points inside of sink
        while(s.size() > 0 && snk.contains(s.get(s.size() - 1))) s.remove(s.size() - 1);

        // The first bend is dropped when its segment to the next bend is horizontal and within the
        // source's y-range, or vertical and within its x-range.
        if(s.size() > 1) {
            Pnt2d p0 = s.get(0);
            Pnt2d p1 = s.get(1);
            if((isHorizontalPair(p0, p1) && containsY(src, p0)) ||
                            (isVerticalPair(p0, p1) && containsX(src, p0))) s.remove(p0);
        }

        if(s.size() > 1) {
            Pnt2d last = s.get(s.size() - 1);
            Pnt2d next = s.get(s.size() - 2);
            if((isHorizontalPair(last, next) && containsY(snk, last))
                            || (isVerticalPair(last, next) && containsX(snk, last)))
                s.remove(last);
        }

        // A lone bend that lies within both ends' x-range or both ends' y-range is removed,
        // leaving no bends.
        if(s.size() == 1) {
            Pnt2d p0 = s.get(0);
            if((containsX(src, p0) && containsX(snk, p0))
                            || (containsY(src, p0) && containsY(snk, p0))) s.remove(0);
        }

        Pnt2d[] a = new Pnt2d[s.size()];
        s.toArray(a);
        return a;
    }

    /**
     * Checks only the bounding box, so (0,0), (5,1), (10,0) counts as straight because its box is
     * 10 by 1.
     */
    private static boolean isNearlyStraight(Pnt2d p0, Pnt2d p1, Pnt2d p2) {
        int threshold = 2;
        Rectangle2D r = new Rectangle2D.Double(p0.x, p0.y, 0, 0);
        r.add(p1);
        r.add(p2);
        return (r.getWidth() < threshold || r.getHeight() < threshold);
    }

    public static boolean isHorizontalPair(Pnt2d p0, Pnt2d p1) {
        int threshold = 2;
        Rectangle2D r = new Rectangle2D.Double(p0.x, p0.y, 0, 0);
        r.add(p1);
        return r.getHeight() < threshold;
    }

    public static boolean isVerticalPair(Pnt2d p0, Pnt2d p1) {
        int threshold = 2;
        Rectangle2D r = new Rectangle2D.Double(p0.x, p0.y, 0, 0);
        r.add(p1);
        return r.getWidth() < threshold;
    }

    /**
     * With no existing bends, only the right-angle constraint is set and the route is left empty.
     */
    public static void routeElbow(IBinaryRelationPresentation link) {
        Pnt2d[] r = link.getPoints();
        if(r.length < 1) {
            link.setRightAngleConstraint(true);
            return;
        }
        Pnt2d p0 = link.getSourceEndPnt();
        Pnt2d p1 = link.getTargetEndPnt();
        // Rotating by minus theta makes z and zz signed distances of the first bend and of the
        // corner (target x, source y) from the straight source-to-target line.
        double theta = Math.atan2(p1.y - p0.y, p1.x - p0.x);
        double cosTheta = Math.cos(-theta);
        double sinTheta = Math.sin(-theta);

        double z = (r[0].x - p0.x) * sinTheta + (r[0].y - p0.y) * cosTheta;
        Pnt2d p = new Pnt2d(link.getTargetEndPnt().x, link.getSourceEndPnt().y);
        double zz = (p.x - p0.x) * sinTheta + (p.y - p0.y) * cosTheta;

        // horizontal-vertical route
        Pnt2d[] q = new Pnt2d[1];
        // The corner on the same side as the existing first bend is used; a zero distance on
        // either side falls to the other corner.
        if((z > 0 && zz > 0) || (z < 0 && zz < 0)) {
            q[0] = p;
        }
        // vertical-horizontal route
        else {
            q[0] = new Pnt2d(link.getSourceEndPnt().x, link.getTargetEndPnt().y);
        }

        link.setPoints(q);
        link.setRightAngleConstraint(true);
    }

    /**
     * Two bends at the mid x, one at the source y and one at the target y; e.g. ends (0,0) and
     * (100,40) give (50,0) and (50,40).
     */
    public static void routeMidpointElbow(IBinaryRelationPresentation link) {
        Pnt2d[] r = new Pnt2d[2];
        if(link.getSourceEndPnt() == null || link.getTargetEndPnt() == null) return;
        r[0] = new Pnt2d((link.getSourceEndPnt().x + link.getTargetEndPnt().x) / 2,
                        link.getSourceEndPnt().y);
        r[1] = new Pnt2d((link.getSourceEndPnt().x + link.getTargetEndPnt().x) / 2,
                        link.getTargetEndPnt().y);
        link.setPoints(r);
    }

}
