/*
 * Computes the start and end points for placing a label on a topic edge, starting from the edge's
 * first two points. For bezier and sharpBezier shapes the points are moved toward the curve. The
 * start moves vertically by a third of the rise when the parent topic's connection type is spread,
 * and otherwise horizontally by the first control ratio. The end moves horizontally by the second
 * control ratio, in a direction chosen by which side the edge lies on. Other shapes return new
 * points at the raw endpoints.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.util.Iterator;
import java.util.List;

public class EdgeLabelPlacement {

    public static Pnt2d getStartPoint(IMMEdgePresentation edge) {
        Pnt2d points[] = edge.getPoints();
        // Copying into a new Pnt2d keeps the offsets below from changing the points in the array
        // returned by getPoints.
        Pnt2d startPos = new Pnt2d(points[0].x, points[0].y);

        double control1Ratio = MMTopicUtil.getControlPoint1Ratio(edge);
        if (EdgeLabelPlacement.isCurved(edge)) {
            if (EdgeLabelPlacement.isSpread(edge)) {
                if (points[1].y > points[0].y) {
                    // Example: start y 10 and end y 40 gives 10 + 30/3 = 20; start 40 and end 10
                    // gives 40 + (-30)/3 = 30.
                    startPos.y += ((points[1].y - points[0].y) / 3);
                } else {
                    startPos.y += ((points[1].y - points[0].y) / 3);
                }

            } else {
                // Moves the start toward the end: +ratio when the edge runs left to right, -ratio
                // otherwise.
                if (points[0].x < points[1].x) {
                    startPos.x += control1Ratio;
                } else {
                    startPos.x -= control1Ratio;
                }

            }
        }
        return startPos;
    }

    public static Pnt2d getEndPoint(IMMEdgePresentation edge) {

        Pnt2d points[] = edge.getPoints();
        Pnt2d endPos = new Pnt2d(points[1].x, points[1].y);
        double control2Ratio = MMTopicUtil.getControlPoint2Ratio(edge);
        if (EdgeLabelPlacement.isCurved(edge)) {

            // On the right side the end is pulled back to the left by the ratio; otherwise it is
            // pulled to the right.
            if (EdgeLabelPlacement.isRightSide(edge)) {
                endPos.x -= control2Ratio;
            } else {
                endPos.x += control2Ratio;
            }

        }

        return endPos;

    }

    private static boolean isCurved(IMMEdgePresentation edge) {
        if (MMTopicUtil.getShapeStyle(edge).equals("bezier") ||
            MMTopicUtil.getShapeStyle(edge).equals("sharpBezier")) {
            return true;
        }

        return false;
    }

    private static boolean isSpread(IMMEdgePresentation edge) {
        if (MMTopicUtil.getConnectionType(edge.getParentTopic()).equals(
                "spread")) {
            return true;
        }

        return false;
    }

    private static boolean isRightSide(IMMEdgePresentation edge) {

        // Children of the root take their side from the owning topic's "right" position; deeper
        // edges compare the x of their two endpoints instead.
        if (edge.getParentTopic().isRoot()) {
            IMMTopicPresentation t = EdgeLabelPlacement.findOwnerTopic(edge);
            if (t.getPosition().equals("right")) {
                return true;
            }
            return false;
        } else {
            Pnt2d points[] = edge.getPoints();
            if (points[0].x < points[1].x) {
                return true;
            }
            return false;
        }
    }

    private static IMMTopicPresentation findOwnerTopic(IMMEdgePresentation edge) {

        // Finds the child whose edge is this exact edge object (identity, not equals), or returns
        // null when no child owns it.
        List children = edge.getParentTopic().getChildren();

        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            IMMTopicPresentation t = (IMMTopicPresentation) iter.next();
            if (t.getEdge() == edge) {
                return t;
            }

        }
        return null;

    }

}
