/*
 * Builds the drawable parts of an arrow-style line: the geometry elements from the bend points,
 * plus an arrowhead label placed at the first bend point and picked by the direction from the
 * first to the second point.
 */
package unnamed;

import java.awt.Point;
import java.util.List;
import java.util.ListIterator;

/**
 * （UMLの）矢印（線に見えるもの）を描画するためのIteratorを生成します。
 *
 */
public class ArrowLineIterator extends LineIteratorBase {

    public ListIterator getHandles() {
        List path = GeometryUtil.buildElements(bendPoints);
        LabelLayout arrow = createArrow(bendPoints);
        // When the direction code matches no case, no arrowhead is added and only the path
        // elements are iterated.
        if (arrow != null) {
            path.add(arrow);
        }
        return path.listIterator();
    }

    public LabelLayout createArrow(List p) {
        // Needs at least two points, and each of the four direction codes selects its own label
        // kind.
        switch (GeometryUtil.getDirection((Point)p.get(0), (Point)p.get(1))) {
        case 0:
            return new LabelLayout((Point)p.get(0), 36);
        case 1:
            return new LabelLayout((Point)p.get(0), 35);
        case 2:
            return new LabelLayout((Point)p.get(0), 34);
        case 3:
            return new LabelLayout((Point)p.get(0), 33);
        default:
            ErrorReporter.debugPrint("invalid direction");
        }
        return null;
    }
}
