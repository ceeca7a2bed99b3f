package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Grid of the diagram editor: vertical and horizontal lines over its bounds (the diagram bounds),
 * at multiples of the x and y spacing, so that the lines stay in place when the bounds grow. The
 * lines are drawn only in grid mode; the grid is never hit by a selection.
 */
public class GridLines extends BoxFigure {

    /** 横方向の間隔 */
    private double xSpacing = 10.0;

    /** 縦方向の間隔 */
    private double ySpacing = 10.0;

    /** グリッドを描画する場合 true */
    private boolean gridMode = false;

    public GridLines() {
        super();
    }

    /**
     * @param mode 描画する場合 true
     */
    public void setGridMode(boolean mode) {
        gridMode = mode;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public void setXSpacing(double spacing) {
        xSpacing = spacing;
    }

    public double getXSpacing() {
        return xSpacing;
    }

    public void setYSpacing(double spacing) {
        ySpacing = spacing;
    }

    public double getYSpacing() {
        return ySpacing;
    }

    /**
     * Sets the same spacing in both directions.
     */
    public void setSpacing(double spacing) {
        xSpacing = spacing;
        ySpacing = spacing;
    }

    /**
     * @param color 線の色
     */
    public void setColor(Paint color) {
        setLineColor(color);
    }

    public Paint getColor() {
        return getLineColor();
    }

    /**
     * The lines of the grid, or null outside grid mode or for a spacing that is not positive.
     */
    public Shape getShape(int index) {
        // A spacing of zero would never move the loops on, and a negative one would never end
        // them, so both are refused here.
        if (!gridMode || xSpacing <= 0.0 || ySpacing <= 0.0) {
            return null;
        }
        // The index is not used. The grid is a single shape over the current bounds.
        double left = rect.x;
        double top = rect.y;
        double right = rect.x + rect.width;
        double bottom = rect.y + rect.height;
        GeneralPath path = new GeneralPath();
        // The first line is the smallest multiple at or after the left edge. For example, left 13
        // with spacing 10 starts at 20, then 30, up to right inclusive.
        for (double x = Math.ceil(left / xSpacing) * xSpacing; x <= right; x += xSpacing) {
            // GeneralPath takes float coordinates, so the double positions are narrowed.
            path.moveTo((float) x, (float) top);
            path.lineTo((float) x, (float) bottom);
        }
        for (double y = Math.ceil(top / ySpacing) * ySpacing; y <= bottom; y += ySpacing) {
            path.moveTo((float) left, (float) y);
            path.lineTo((float) right, (float) y);
        }
        return path;
    }

    public ShapeFigure copy() {
        GridLines copy = new GridLines();
        copy.setBounds(rect);
        copy.copyStyle(this);
        // The spacing and grid mode are copied as well, so the copy draws the same lines.
        copy.shapeMode = shapeMode;
        copy.xSpacing = xSpacing;
        copy.ySpacing = ySpacing;
        copy.gridMode = gridMode;
        return copy;
    }

    /**
     * The grid lies behind everything on the diagram and is never hit.
     */
    public boolean intersects(Rectangle2d r) {
        return false;
    }
}
