package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the points of a path into the cells of its text rendering.
 * <p>
 * The cells are LabelLayouts whose value is the symbol code: 9 vertical and 10 horizontal line,
 * 11 corner going down and right, 12 down and left, 13 up and right, 14 up and left.
 * Directions are numbered 0 up, 1 down, 2 right and 3 left.
 */
public class GeometryUtil {

    /**
     * Returns the cells of the path through the points, both ends included. A segment that is
     * neither horizontal nor vertical is drawn horizontally first, then vertically.
     */
    public static List buildElements(List points) {
        List path = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            Point p = (Point) points.get(i);
            if (!path.isEmpty()) {
                Point last = (Point) path.get(path.size() - 1);
                // Repeated points are dropped, so no segment has zero length and getDirection
                // never returns -1 below.
                if (last.equals(p)) {
                    continue;
                }
                // A diagonal step gets a corner point at (p.x, last.y). For example, (0,0) to
                // (3,2) becomes (0,0), (3,0), (3,2).
                if (last.x != p.x && last.y != p.y) {
                    path.add(new Point(p.x, last.y));
                }
            }
            path.add(p);
        }

        List cells = new ArrayList();
        // A single point gives one horizontal cell. An empty list gives no cells.
        if (path.size() == 1) {
            cells.add(new LabelLayout(new Point((Point) path.get(0)), 10));
        }
        for (int i = 0; i + 1 < path.size(); i++) {
            Point from = (Point) path.get(i);
            Point to = (Point) path.get(i + 1);
            int direction = getDirection(from, to);
            int code = (direction == 0 || direction == 1) ? 9 : 10;
            int dx = Integer.signum(to.x - from.x);
            int dy = Integer.signum(to.y - from.y);
            // The start of the first segment is a plain line cell; later starts are the corners
            // added below.
            int x = from.x;
            int y = from.y;
            if (i == 0) {
                cells.add(new LabelLayout(new Point(x, y), code));
            }
            x += dx;
            y += dy;
            // Every segment is horizontal or vertical, so one of dx and dy is 0 and the loop
            // reaches the end point exactly.
            while (x != to.x || y != to.y) {
                cells.add(new LabelLayout(new Point(x, y), code));
                x += dx;
                y += dy;
            }
            // An inner point is a corner that joins this segment to the next one. The last point
            // keeps the line code.
            if (i + 2 < path.size()) {
                int next = getDirection(to, (Point) path.get(i + 2));
                cells.add(new LabelLayout(new Point(to), getCornerCode(direction, next, code)));
            } else {
                cells.add(new LabelLayout(new Point(to), code));
            }
        }
        return cells;
    }

    /**
     * Returns the direction from one point toward the other, -1 when they are the same point.
     * Vertical distance wins over horizontal distance.
     */
    public static int getDirection(Point from, Point to) {
        int dx = to.x - from.x;
        int dy = to.y - from.y;
        if (dx == 0 && dy == 0) {
            return -1;
        }
        // A tie goes to the vertical direction. Paths built above are never diagonal, so no tie
        // arises there.
        if (Math.abs(dy) >= Math.abs(dx)) {
            return dy < 0 ? 0 : 1;
        }
        return dx > 0 ? 2 : 3;
    }

    /**
     * The corner between a segment arriving in direction in and one leaving in direction out.
     * The corner joins the side the path came from and the side it leaves by; a path that goes
     * on straight or turns back keeps the line code.
     */
    private static int getCornerCode(int in, int out, int lineCode) {
        // The side the path came from is the opposite of its arriving direction.
        boolean up = in == 1 || out == 0;
        boolean down = in == 0 || out == 1;
        boolean left = in == 2 || out == 3;
        boolean right = in == 3 || out == 2;
        // Example: arriving right (in 2) and leaving down (out 1) sets left and down, which gives
        // 12.
        if (down && right && !up && !left) {
            return 11;
        }
        if (down && left && !up && !right) {
            return 12;
        }
        if (up && right && !down && !left) {
            return 13;
        }
        if (up && left && !down && !right) {
            return 14;
        }
        return lineCode;
    }
}
