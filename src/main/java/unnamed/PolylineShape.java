package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

abstract public class PolylineShape extends MovableElement {

    /**
     * 中間点をセットします。
     *
     * @param data 中間点のリスト。
     */
    public void setBendPoints(List data) {
        // The list passed in is stored as it is, so translate changes the caller's Point objects.
        bendPoints = data;
    }

    /**
     * 始点をセットします。
     *
     * @param point 始点。
     */
    public void setStartPoint(Point point) {
        startPoint = point;
    }

    /**
     * 始点を取得します。
     *
     * @return 始点。
     */
    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * 終点をセットします。
     *
     * @param point 終点。
     */
    public void setEndPoint(Point point) {
        endPoint = point;
    }

    /**
     * 終点を取得します。
     *
     * @return 終点。
     */
    public Point getEndPoint() {
        return endPoint;
    }

    /**
     * 選択状態をセットします。
     *
     * @param selected 選択状態。
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 選択状態を取得します。
     *
     * @return 選択状態がtrueの時、選択されています。
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 始点と中間点を含む四角の領域を取得します。
     *
     * @return 始点と中間点を含む四角の領域。
     */
    public Rectangle2d getBounds() {
        // Starts from a 1 by 1 rect at the start point and grows it to take in the bend points.
        // The end point is never included, so a line with no bend points gives just that 1 by 1
        // box.
        Rectangle2d r = new Rectangle2d();
        r.setRect(startPoint.x, startPoint.y, 1, 1);
        r.add(startPoint.x, startPoint.y);
        for (int i = 0; i < bendPoints.size(); i++) {
            r.add(((Point) bendPoints.get(i)).x,
                    ((Point) bendPoints.get(i)).y);
        }
        return r;
    }

    /**
     * 中間点にオフセット分、足し込みます。
     *
     * @param horizontal 横。
     * @param vertical   縦。
     */
    public void translate(int horizontal, int vertical) {
        // Only bend points move; the start point and end point stay where they are.
        for (Object bendPoint : bendPoints) {
            Point ownPoint = (Point) bendPoint;
            ownPoint.x += horizontal;
            ownPoint.y += vertical;
        }
    }

    /**
     * 始点。
     *
     * @uml.property name="startPoint"
     */
    public Point startPoint;

    /**
     * 終点。
     *
     * @uml.property name="endPoint"
     */
    public Point endPoint;

    /**
     * 中間点のリスト。
     *
     * @uml.property name="bendPoints"
     */
    public List bendPoints = new ArrayList();

    /**
     * 選択状態。
     *
     * @uml.property name="selected"
     */
    private boolean selected = false;
}
