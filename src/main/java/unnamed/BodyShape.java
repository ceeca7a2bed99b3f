package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Ellipse2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;

/**
 * An ellipse figure (a circle when width and height agree), placed by its bounding box.
 */
public class BodyShape extends ShapeFigure {

    public Ellipse2d ellipse;

    public BodyShape() {
        // A zero-size ellipse at the origin until it is given bounds or a size.
        this(0.0, 0.0, 0.0, 0.0);
    }

    public BodyShape(double x, double y, double w, double h) {
        ellipse = new Ellipse2d(x, y, w, h);
        // Calls super.setLocation rather than the override, since the ellipse already has this
        // position.
        super.setLocation(x, y);
    }

    public void setBounds(double x, double y, double w, double h) {
        ellipse.setFrame(x, y, w, h);
        super.setLocation(x, y);
    }

    /**
     * Moves the ellipse and keeps its size.
     */
    public void setLocation(double x, double y) {
        super.setLocation(x, y);
        ellipse.x = x;
        ellipse.y = y;
    }

    public void setWidth(double w) {
        ellipse.width = w;
        // The size setters change only the ellipse, so they mark the figure modified here.
        modified = true;
    }

    public void setHeight(double h) {
        ellipse.height = h;
        modified = true;
    }

    public double getWidth() {
        return ellipse.width;
    }

    public double getHeight() {
        return ellipse.height;
    }

    public Shape getShape(int index) {
        return ellipse;
    }

    public ShapeFigure copy() {
        // Builds a new ellipse, so moving the copy leaves this shape alone.
        BodyShape copy = new BodyShape(ellipse.x, ellipse.y, ellipse.width, ellipse.height);
        copy.copyStyle(this);
        return copy;
    }

    /**
     * With frameOnly a rectangle lying wholly inside the ellipse does not count.
     */
    public boolean intersects(Rectangle2d r) {
        if (!ellipse.intersects(r)) {
            return false;
        }
        return !frameOnly || !ellipse.contains(r);
    }
}
