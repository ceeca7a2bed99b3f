package unnamed;

import java.awt.Color;

/**
 * Makes the paints, renderers and drawables that the figures use. DefaultGraphicsFactory is the
 * one in use.
 */
public abstract class ColorSettings {

    protected static ColorSettings instance = null;

    public static ColorSettings getInstance() {
        return DefaultGraphicsFactory.getInstance();
    }

    public abstract Paint fromColor(Color c);

    public abstract Paint fromRgb(int r, int g, int b);

    public abstract Paint white();

    public abstract Paint fadeColor(Paint c, float factor, float alpha);

    public abstract Renderer createRenderer();

    public abstract Drawable createDrawable();

    /**
     * The paint of a color; null for no color.
     */
    public Paint toPaint(Color c) {
        if (c == null) {
            return null;
        }
        return fromColor(c);
    }

    /**
     * Unlike toPaint, this passes a null color on to fromColor.
     */
    public Paint getPaint(Color c) {
        return fromColor(c);
    }

    /**
     * The paint used where a figure has no color of its own.
     */
    public Paint getDefaultColor() {
        return white();
    }

    /**
     * The paint for a line of the given width drawn at the given scale: a line thinner than one
     * unit once scaled is drawn faded in proportion to its width.
     */
    public Paint scalePaint(Paint paint, float scale, float lineWidth) {
        if (paint == null) {
            return null;
        }
        // For example, scale 0.5 with width 1 gives 0.5, and the paint is faded to 0.5. Scale 2
        // gives 2, and the paint is returned as it is. A width of 0 or less is also returned
        // unchanged.
        float width = scale * lineWidth;
        if (width <= 0.0F || width >= 1.0F) {
            return paint;
        }
        // The scaled width is passed as the alpha, with the factor kept at 1.0.
        return fadeColor(paint, 1.0F, width);
    }
}
