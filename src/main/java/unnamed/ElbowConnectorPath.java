/*
 * Builds the handle list for an elbow connector. The bend points are turned into path elements,
 * and then a LabelLayout end piece is appended whose shape code depends on the direction from the
 * first point to the second.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * エルボコネクタパス。<br>
 * 標準のエルボコネクタのパスにおける矢印形状を制御します。
 */
public class ElbowConnectorPath extends ConnectorPath {

    /**
     * 終端セグメントに矢印形状を加えたパスのイテレータを返します。
     * 
     * @return 矢印形状を含むパスのイテレータ
     */
    public ListIterator getHandles() {
        // Works on a copy of bendPoints. The end segment is appended after the points only when a
        // direction is found.
        List points = new ArrayList();
        points.addAll(bendPoints);
        List features = GeometryUtil.buildElements(points);
        // Null when the direction is not recognised, in which case only the bend-point elements
        // are returned.
        LabelLayout endSegment = createEndSegment(points);

        if (endSegment != null) {
            features.add(endSegment);
        }
        return features.listIterator();
    }

    /**
     * 終端セグメントを返します。<br>
     * 先頭の2点の位置関係から終端セグメントの向きを特定して返します。
     * 
     * @param points
     *            パスリスト
     * @return 終端セグメント
     */
    public LabelLayout createEndSegment(List points) {
        LabelLayout endSegment = null;
        // Needs at least two points, because points.get(1) fails on a shorter list.
        int direction = GeometryUtil.getDirection((Point) points.get(0),
                (Point) points.get(1));

        // Each direction from 0 to 3 selects one fixed code, anchored at the first point. Any
        // other value logs a debug line and returns null.
        switch (direction) {
        case 0:
            endSegment = new LabelLayout((Point) points.get(0), 24);
            break;
        case 1:
            endSegment = new LabelLayout((Point) points.get(0), 23);
            break;
        case 2:
            endSegment = new LabelLayout((Point) points.get(0), 22);
            break;
        case 3:
            endSegment = new LabelLayout((Point) points.get(0), 21);
            break;
        default:
            ErrorReporter.debugPrint("invalid direction");
            endSegment = null;
        }
        return endSegment;
    }
}
