package unnamed;

import java.awt.Font;

public abstract class LinkShapeBase
        extends AbstractLinkShape {
    public boolean active = false;
    public boolean visible4 = true;
    public boolean modified = false;
    public boolean locked = false;

    public void setOwner(Context owner) {
        super.setOwner(owner);

    }

    /**
     * drawn is cleared before the superclass runs, so if the superclass sets it again during
     * the recompute, that value is kept.
     */
    public void updateBounds(DrawContext context) {
        drawn = false;
        super.updateBounds(context);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setVisible(boolean visible) {
        this.visible4 = visible;
    }

    /**
     * This shape accepts level, font and location and ignores all three.
     */
    public void setLevel(int level) {
    }

    public void setFont(Font font) {
    }

    public void setLocation(double x, double y) {
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
