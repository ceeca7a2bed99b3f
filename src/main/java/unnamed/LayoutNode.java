/*
 * Layout node that keeps two separate positions: plain x and y values, and a Pnt2d point.
 * setPosition updates that point in place, while setPoint replaces it. The node also holds an
 * ordered list of child diagram nodes.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.ArrayList;
import java.util.List;

public class LayoutNode implements Layoutable {

    private double x;
    private double y;

    private Pnt2d point;
    private List children = new ArrayList();

    public LayoutNode() {
        point = new Pnt2d(0.0, 0.0);
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
    public double getX() {
        return x;
    }
    public double getY() {
        return y;
    }
    public void setPosition(double x, double y) {
        // This changes the current point object, so after setPoint the caller's Pnt2d is changed
        // too.
        point.set(x, y);
    }

    public void setPoint(Pnt2d p) {
        point = p;
    }

    public Pnt2d getPoint() {
        return point;
    }

    public void addChild(DiagramNode figure) {
        children.add(figure);
    }

    /**
     * Returns a new array in insertion order, so changes to it leave the stored list unchanged.
     */
    public DiagramNode[] getChildren() {
        int c = children.size();
        DiagramNode[] result = new DiagramNode[c];
        for (int i = 0; i < c; i++) {
            result[i] = (DiagramNode) children.get(i);
        }
        return result;
    }

}
