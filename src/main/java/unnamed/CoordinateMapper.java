package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Maps between model coordinates and screen coordinates.
 */
public class CoordinateMapper implements Serializable {

    /** Origin in model coordinates (maps to screenOriginX, screenOriginY). */
    public double offsetX = 0.0;
    public double offsetY = 0.0;

    /** Pixels per model unit. */
    public double scale = 1.0;

    /** Screen pixel coordinates of the model origin. */
    public int screenOriginX = 0;
    public int screenOriginY = 0;

    private PropertyChangeSupport changeSupport;

    /**
     * Sets the model coordinates that map to the screen origin, and tells the listeners of a
     * change as "origin".
     */
    public void setOrigin(double originX, double originY) {
        Vec2d oldOrigin = new Vec2d(offsetX, offsetY);
        this.offsetX = originX;
        this.offsetY = originY;
        if (changeSupport != null) {
            changeSupport.firePropertyChange("origin", oldOrigin, new Vec2d(originX, originY));
        }
    }

    /**
     * Returns the model X coordinate of the screen origin.
     */
    public double getOffsetX() {
        return offsetX;
    }

    /**
     * Returns the model Y coordinate of the screen origin.
     */
    public double getOffsetY() {
        return offsetY;
    }

    /**
     * Adjusts the offset by the given deltas.
     * @see #setOrigin(double, double)
     */
    public void translate(double dx, double dy) {
        // Deltas are in model units, so panning by p pixels needs p / scale.
        setOrigin(offsetX + dx, offsetY + dy);
    }

    /**
     * Adjusts the offset by the given vector.
     * @see #setOrigin(double, double)
     */
    public void translateBy(Vec2d delta) {
        translate(delta.x, delta.y);
    }

    /**
     * Sets the scale (pixels per model unit). Does not fire events.
     */
    public void setScale(double newScale) {
        this.scale = newScale;
    }

    /**
     * Returns the current scale (pixels per model unit).
     */
    public double getScale() {
        return scale;
    }

    /**
     * Sets the screen pixel coordinates that correspond to the model origin.
     * modelX = (screenX - screenOriginX) / scale + offsetX
     */
    public void setScreenOrigin(int screenX, int screenY) {
        this.screenOriginX = screenX;
        this.screenOriginY = screenY;
    }

    /**
     * Returns the screen X coordinate of the model origin.
     */
    public int getScreenOriginX() {
        return screenOriginX;
    }

    /**
     * Returns the screen Y coordinate of the model origin.
     */
    public int getScreenOriginY() {
        return screenOriginY;
    }

    // --- Main conversion methods ---

    /**
     * Converts a screen X coordinate to a model X coordinate.
     */
    public double toModelX(int screenX) {
        // Worked example: with screenOriginX 100, scale 2 and offsetX 5, screen x 140 gives (140 -
        // 100) / 2 + 5 = 25. The division is in double, so a scale of 0 yields infinity or NaN
        // rather than an exception.
        return (screenX - screenOriginX) / scale + offsetX;
    }

    /**
     * Converts a screen Y coordinate to a model Y coordinate.
     */
    public double toModelY(int screenY) {
        return (screenY - screenOriginY) / scale + offsetY;
    }

    /**
     * Converts a model X coordinate to a screen X coordinate.
     */
    public int toScreenX(double modelX) {
        // This is the inverse of toModelX: model x 25 gives 100 + round((25 - 5) * 2) = 140.
        // Math.round returns a long, and the int cast wraps values outside the int range.
        return screenOriginX + (int) Math.round((modelX - offsetX) * scale);
    }

    /**
     * Converts a model Y coordinate to a screen Y coordinate.
     */
    public int toScreenY(double modelY) {
        return screenOriginY + (int) Math.round((modelY - offsetY) * scale);
    }

    // --- Transform setup ---

    /**
     * Applies the coordinate transform to the graphics context:
     *  1. translate(screenOriginX, screenOriginY)
     *  2. scale(scale, scale)
     *  3. translate(-offsetX, -offsetY)
     * After this, drawing at model coordinates maps to the correct screen position.
     */
    public void applyTo(FigureEdgeContext g) {
        // With post-multiplied transforms, this order yields screenOrigin + (model - offset) *
        // scale, the same mapping as toScreenX. Swapping the steps would scale the screen origin
        // or apply the offset in pixels.
        g.shift(screenOriginX, screenOriginY);
        g.scale(scale, scale);
        g.translate(-offsetX, -offsetY);
    }

    // --- PropertyChange support ---

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Created on the first registration; a removal before any add does nothing.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }
}
