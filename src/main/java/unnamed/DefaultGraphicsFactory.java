/*
 * Supplies a ColorSettings singleton whose colors are ColorValue paints, creates the default
 * renderer and drawable, and wraps input streams in a Swing progress monitor.
 */
package unnamed;

import java.awt.Color;
import java.io.InputStream;

import javax.swing.ProgressMonitorInputStream;

public class DefaultGraphicsFactory extends ColorSettings {
    private DefaultGraphicsFactory() {
    }

    public static ColorSettings getInstance() {
        // Created on the first call and kept in the inherited static instance; later calls return
        // that same object.
        if (instance == null)
            instance = new DefaultGraphicsFactory();
        return instance;
    }

    public Paint fromColor(Color c) {
        return new ColorValue(c);
    }

    public Paint white() {
        return new ColorValue(Color.WHITE);
    }

    public Paint fadeColor(Paint c, float factor, float alpha) {
        // factor is clamped only from below, so each channel is capped at 255 after scaling, and
        // alpha is clamped to 0..1. Example: red 200, factor 1.5 and alpha 0.5 give red min(300,
        // 255) = 255 and alpha round(127.5) = 128. Alpha 0 returns opaque black, and factor 1 with
        // alpha 1 returns c itself.
        if (factor < 0)
            factor = 0;
        if (alpha < 0)
            alpha = 0;
        if (alpha > 1)
            alpha = 1;

        if (alpha == 0)
            return fromRgb(0, 0, 0);
        else if ((factor == 1) && (alpha == 1))
            return c;
        else
            return new ColorValue(new Color(Math.min(Math.round(c.getRed() * factor), 255), Math.min(Math.round(c.getGreen() * factor), 255), Math.min(Math.round(c.getBlue() * factor), 255), Math.round(alpha * 255)));
    }

    public Renderer createRenderer() {
        return new DefaultRenderer();
    }

    public InputStream wrapProgressStream(Context ctx, String message, InputStream in) {
	// ctx must be an ElementKey (the main window's FrameWrapper), or this cast throws
	// ClassCastException; a document read without one (a referred project) has no owner window.
	return new ProgressMonitorInputStream(
	    ctx == null ? null : ((ElementKey)ctx).getComponent(), message, in);
    }

    public Paint fromRgb(int r, int g, int b) {
	// Color(r, g, b) is fully opaque.
	return new ColorValue( new Color(r, g, b) );
    }

    public Drawable createDrawable() {
	return new DefaultDrawable();
    }
}
