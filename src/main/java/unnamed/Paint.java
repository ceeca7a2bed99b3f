package unnamed;

import java.awt.Color;

/**
 * Subclasses supply only the color. Position and width default to 0.
 */
public abstract class Paint {

    public abstract Color getColor();

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }
}
