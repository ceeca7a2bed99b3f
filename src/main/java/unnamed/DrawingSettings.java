/*
 * Keeps one lazily created instance whose renderer is built from the ColorSettings instance and
 * reset once. Each getInstance call reapplies the colour on that renderer, and release refreshes
 * it. The renderer and the Context live in static fields, so every caller shares them, and the
 * Context is stored and read without touching the instance.
 */
package unnamed;

import java.awt.Color;
import java.awt.HeadlessException;

/**
 * Shared drawing settings backed by a single renderer.
 */
public class DrawingSettings {
    //singleton
    private static DrawingSettings instance;

    private static Context style;

    //---Renderer
    private static Renderer context;

    /**
     * Returns the shared instance and sets its color.
     */
    public static DrawingSettings getInstance(final Color c) {
        if (instance == null) {
            instance = new DrawingSettings();
        }

        // The colour is set on every call, not only on creation, so the renderer carries the
        // colour of the latest caller.
        instance.setColor(c);

        return instance;
    }

    private void setColor(final Color c) {
        context.setColor(c);
    }

    public void release() {
        context.refresh();
    }

    private DrawingSettings() throws HeadlessException {
        init();
    }

    private void init() {
        context = ColorSettings.getInstance()
                                 .createRenderer();
        context.reset();
    }

    public int getLineWidth() {
        return context.getIndex();
    }

    public Paint getCanvas() {
        return context.getItem();
    }

    public static void setContext(final Context style) {
        DrawingSettings.style = style;
    }

    public static Context getStyle() {
        return DrawingSettings.style;
    }
}
