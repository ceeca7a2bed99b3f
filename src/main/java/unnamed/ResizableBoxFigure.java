package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A box of the text rendering of a diagram: a rectangle of cells with its name inside.
 * <p>
 * The box covers the cells from its location to location + (width, height); the border lies on
 * the outermost of them. getHandles gives one LabelLayout per border cell, whose value is the
 * symbol code of that cell: 1 top, 2 bottom, 3 left and 4 right side, 5 top left, 6 top right,
 * 7 bottom left and 8 bottom right corner. The name is a text handle (code 45) in the first row
 * inside the box.
 * <p>
 * Sides are numbered 0 north, 1 south, 2 east and 3 west. Port p of a side is the border cell p
 * cells from the side's start (its left end for north and south, its top end for east and west).
 */
public class ResizableBoxFigure extends MovableElement {

    public int width = 0;

    public int height = 0;

    public String name = "";

    /**
     * The number of ports on each side, indexed by side number.
     */
    public int[] sideMargins = new int[4];

    public void setLocation(Point location) {
        setPosition(location);
    }

    public Point getLocation() {
        return getPosition();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the number of ports on a side. The ports sit one cell apart between the two corners,
     * so a side too short for them is lengthened: count ports need a side of count + 1 cells.
     */
    public void setSideMargin(int side, int count) {
        sideMargins[side] = count;
        if (side == 0 || side == 1) {
            if (width < count + 1) {
                width = count + 1;
            }
        } else {
            if (height < count + 1) {
                height = count + 1;
            }
        }
    }

    /**
     * Returns a new point at port position of the given side.
     */
    public Point getSidePoint(int side, int position) {
        Point location = getLocation();
        switch (side) {
            case 0 :
                return new Point(location.x + position, location.y);
            case 1 :
                return new Point(location.x + position, location.y + height);
            case 2 :
                return new Point(location.x + width, location.y + position);
            case 3 :
                return new Point(location.x, location.y + position);
            default :
                ErrorReporter.reportImpossibleAction();
                return new Point(location);
        }
    }

    public Rectangle2d getBounds() {
        Point location = getLocation();
        return new Rectangle2d(location.x, location.y, width, height);
    }

    /**
     * The border cells, corners included, then the name.
     */
    public ListIterator getHandles() {
        List handles = new ArrayList();
        Point location = getLocation();
        int left = location.x;
        int top = location.y;
        int right = location.x + width;
        int bottom = location.y + height;
        for (int x = left + 1; x < right; x++) {
            handles.add(new LabelLayout(new Point(x, top), 1));
            handles.add(new LabelLayout(new Point(x, bottom), 2));
        }
        for (int y = top + 1; y < bottom; y++) {
            handles.add(new LabelLayout(new Point(left, y), 3));
            handles.add(new LabelLayout(new Point(right, y), 4));
        }
        handles.add(new LabelLayout(new Point(left, top), 5));
        handles.add(new LabelLayout(new Point(right, top), 6));
        handles.add(new LabelLayout(new Point(left, bottom), 7));
        handles.add(new LabelLayout(new Point(right, bottom), 8));
        // A box without an inner row has no room for its name.
        if (name != null && height > 1) {
            LabelLayout label = new LabelLayout(getNamePoint(), 0);
            label.setText(name);
            handles.add(label);
        }
        return handles.listIterator();
    }

    /**
     * The cell where the name starts: the first inner cell.
     */
    public Point getNamePoint() {
        Point location = getLocation();
        return new Point(location.x + 1, location.y + 1);
    }
}
