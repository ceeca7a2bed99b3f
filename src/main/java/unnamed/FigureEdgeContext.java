package unnamed;

import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The graphics the figures draw on: a java.awt.Graphics2D with the figure palette colors
 * (unnamed.Paint), a stack of drawing states, and the flags of a propagating draw.
 */
public abstract class FigureEdgeContext {

    public Graphics2D graphics;

    /**
     * Set while a draw is passed on to hidden children; forced draws them even when there are
     * none.
     */
    public boolean propagating = false;
    public boolean forced = false;

    /**
     * One entry per pushState not yet popped. Each entry is an array of composite, paint and
     * stroke, in that order.
     */
    private List states = new ArrayList();

    public FigureEdgeContext(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public Graphics2D getGraphics2D() {
        return graphics;
    }

    public boolean isPropagating() {
        return propagating;
    }

    public void setPropagating(boolean propagating) {
        this.propagating = propagating;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Saves the composite, paint and stroke; a Composite state is applied until popState.
     */
    public void pushState(Object state) {
        // The save happens before the composite changes, so popState restores the composite that
        // was in force before this push.
        states.add(new Object[] { graphics.getComposite(), graphics.getPaint(), graphics.getStroke() });
        // A state of any other type changes nothing but still adds an entry, so every push needs
        // exactly one pop.
        if (state instanceof Composite) {
            graphics.setComposite((Composite) state);
        }
    }

    /**
     * Restores what the matching pushState saved.
     */
    public void popState() {
        // Takes the newest entry, so pushes and pops must nest. A pop with no entry left throws
        // IndexOutOfBoundsException. Font, transform and hints are not saved or restored.
        Object[] saved = (Object[]) states.remove(states.size() - 1);
        graphics.setComposite((Composite) saved[0]);
        graphics.setPaint((java.awt.Paint) saved[1]);
        graphics.setStroke((Stroke) saved[2]);
    }

    public void setPaint(Paint paint) {
        // The palette color becomes the AWT paint; a surrounding push and pop restores the
        // previous paint.
        graphics.setPaint(paint.getColor());
    }

    public void setStroke(BasicStroke stroke) {
        graphics.setStroke(stroke);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public FontRenderContext getFontRenderContext() {
        return graphics.getFontRenderContext();
    }

    public void fill(Shape shape) {
        graphics.fill(shape);
    }

    public void draw(Shape shape) {
        graphics.draw(shape);
    }

    public void drawString(String text, int x, float y) {
        // The int x is widened to float, so this draws exactly like the float overload.
        graphics.drawString(text, (float) x, y);
    }

    public void drawString(String text, float x, float y) {
        graphics.drawString(text, x, y);
    }

    public void drawString(AttributedCharacterIterator text, float x, float y) {
        graphics.drawString(text, x, y);
    }

    public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver observer) {
        return graphics.drawImage(image, x, y, width, height, observer);
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return graphics.getRenderingHint(key);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        graphics.setRenderingHint(key, value);
    }

    public AffineTransform getTransform() {
        return graphics.getTransform();
    }

    public void setTransform(AffineTransform transform) {
        graphics.setTransform(transform);
    }

    /**
     * Moves the origin by whole device pixels.
     */
    public void shift(int dx, int dy) {
        graphics.translate(dx, dy);
    }

    public void translate(double dx, double dy) {
        graphics.translate(dx, dy);
    }

    public void scale(double sx, double sy) {
        graphics.scale(sx, sy);
    }

    /**
     * Rotates by angle (radians) about the point (x, y).
     */
    public void visitPoint(double angle, double x, double y) {
        // The rotation stays on the graphics until setTransform or an opposite rotation undoes it.
        graphics.rotate(angle, x, y);
    }
}
