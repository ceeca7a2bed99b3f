package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle figure. With a corner radius it is drawn with rounded corners.
 */
public class BoxFigure extends ShapeFigure {

    public Rectangle2d rect;

    public double cornerRadius = 0.0;

    public BoxFigure() {
        this(0.0, 0.0, 0.0, 0.0);
    }

    public BoxFigure(double x, double y, double w, double h) {
        rect = new Rectangle2d(x, y, w, h);
        // The figure's location is kept equal to the rectangle's top left corner; every setter
        // that moves the box updates both.
        super.setLocation(x, y);
    }

    public BoxFigure(Rectangle2d r) {
        this(r.x, r.y, r.width, r.height);
    }

    public void setBounds(double x, double y, double w, double h) {
        rect.setRect(x, y, w, h);
        super.setLocation(x, y);
    }

    public void setBounds(Rectangle2d r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Moves the box and keeps its size.
     */
    public void setLocation(double x, double y) {
        // Only the corner moves; width and height stay as they are.
        rect.x = x;
        rect.y = y;
        super.setLocation(x, y);
    }

    public void setLocation(Pnt2d p) {
        setLocation(p.x, p.y);
    }

    public void setPosition(Pnt2d p) {
        setLocation(p.x, p.y);
    }

    public void setWidth(double w) {
        rect.width = w;
        // Marks the bounds stale; getBounds copies rect into bounds and clears the flag.
        modified = true;
    }

    public void setHeight(double h) {
        rect.height = h;
        modified = true;
    }

    public double getWidth() {
        return rect.width;
    }

    public double getHeight() {
        return rect.height;
    }

    public Rectangle2d getRect() {
        // A copy, so a caller changing it neither moves nor resizes the box.
        return new Rectangle2d(rect.x, rect.y, rect.width, rect.height);
    }

    public void setCornerRadius(double radius) {
        cornerRadius = radius;
    }

    public Shape getShape(int index) {
        if (cornerRadius > 0.0) {
            // The arc width and height are diameters, hence twice the radius: a radius of 5 gives
            // 10 by 10 corner arcs.
            return new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height,
                    cornerRadius * 2, cornerRadius * 2);
        }
        // The field itself is returned, not a copy.
        return rect;
    }

    public Rectangle2d getBounds() {
        bounds.setRect(rect);
        modified = false;
        return bounds;
    }

    /**
     * Corners from the top left, down, across, then up.
     */
    public Pnt2d[] getPoints() {
        return new Pnt2d[] { new Pnt2d(rect.x, rect.y), new Pnt2d(rect.x, rect.y + rect.height),
                new Pnt2d(rect.x + rect.width, rect.y + rect.height), new Pnt2d(rect.x + rect.width, rect.y) };
    }

    public ShapeFigure copy() {
        // Built through the constructor so the copy's location is set as well as its rectangle.
        BoxFigure copy = new BoxFigure(rect.x, rect.y, rect.width, rect.height);
        copy.copyStyle(this);
        copy.cornerRadius = cornerRadius;
        copy.shapeMode = shapeMode;
        return copy;
    }

    /**
     * With frameOnly only the four edges count; otherwise any overlap with the box.
     */
    public boolean intersects(Rectangle2d r) {
        if (frameOnly) {
            double x0 = rect.x;
            double y0 = rect.y;
            double x1 = rect.x + rect.width;
            double y1 = rect.y + rect.height;
            // Edges in order left, bottom, right, top. A rectangle wholly inside the box that
            // crosses no edge does not count as a hit.
            return r.intersectsLine(x0, y0, x0, y1) || r.intersectsLine(x0, y1, x1, y1)
                    || r.intersectsLine(x1, y0, x1, y1) || r.intersectsLine(x0, y0, x1, y0);
        }
        return r.intersects(rect);
    }
}
