package unnamed;

import java.awt.Color;

/**
 * Subclasses supply only the color. Red, green and blue are read from it.
 */
public abstract class Paint {

    public abstract Color getColor();

    public int getRed() {
        return getColor().getRed();
    }

    public int getGreen() {
        return getColor().getGreen();
    }

    public int getBlue() {
        return getColor().getBlue();
    }
}
