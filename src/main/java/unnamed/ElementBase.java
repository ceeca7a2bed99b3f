package unnamed;

import java.awt.Point;

/**
 * A box of a model element (class, package, instance) in the text rendering. Unlike a note,
 * whose text starts at the left, the name is centred in the first inner row.
 */
public class ElementBase extends ResizableBoxFigure {

    /**
     * A name covers one cell per two characters, so a name of 5 characters covers 3 cells. It is
     * centred among the width - 1 inner cells, and starts at the first of them when it is wider.
     */
    public Point getNamePoint() {
        Point location = getLocation();
        int cells = (name.length() - 1) / 2 + 1;
        // Example: width 10 and a 3-cell name give an offset of (10 - 1 - 3) / 2 = 3, rounded
        // down, so extra space goes to the right.
        int offset = (width - 1 - cells) / 2;
        if (offset < 0) {
            offset = 0;
        }
        // The 1 on each axis skips the box's border column and row.
        return new Point(location.x + 1 + offset, location.y + 1);
    }
}
