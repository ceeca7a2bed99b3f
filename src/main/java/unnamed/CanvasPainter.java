package unnamed;

/**
 * Paints the feedback figures that the modes put on a diagram canvas while the mouse or a drag
 * moves (rubber bands, move and resize outlines, previews, highlights).
 * <p>
 * An update of a canvas is opened by one of beginPaint, beginUpdate, hide, detach, unregister,
 * erase or erasePreview, and closed by one of endPaint, endUpdate, show, attach, register,
 * repaint, drawPreview or setup. While an update is open the paint messages of the operating
 * system are ignored, so a half changed set of feedback figures is not painted. Closing the update
 * repaints the canvas; a close without an open update just repaints it.
 * <p>
 * Called with a figure, setup, register and attach prepare a new feedback figure before it is put
 * on a canvas: it takes no hits, so hit tests and area selections pass through it to the figures
 * of the diagram.
 */
public class CanvasPainter {

    /**
     * Only static methods; no instances.
     */
    private CanvasPainter() {
    }

    // ---- updates of a canvas view of an editor

    public static void beginPaint(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void endPaint(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void beginUpdate(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void endUpdate(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void hide(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void show(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void unregister(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void register(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void erase(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void repaint(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void erasePreview(CanvasView canvas) {
        open(canvasOf(canvas));
    }

    public static void drawPreview(CanvasView canvas) {
        close(canvasOf(canvas));
    }

    public static void setup(CanvasView canvas) {
        // On a canvas setup closes an update; on a figure it only prepares the figure. The
        // argument type picks which.
        close(canvasOf(canvas));
    }

    // ---- updates of a canvas itself

    public static void detach(ViewCanvas canvas) {
        open(canvas);
    }

    public static void attach(ViewCanvas canvas) {
        close(canvas);
    }

    // ---- feedback figures

    public static void setup(ExtensionPointFigure figure) {
        prepare(figure);
    }

    public static void register(ExtensionPointFigure figure) {
        prepare(figure);
    }

    public static void attach(ExtensionPointFigure figure) {
        prepare(figure);
    }

    // ---- implementation

    /**
     * The canvas views of the editors wrap a ViewCanvas (DiagramViewWrapper).
     */
    private static ViewCanvas canvasOf(CanvasView canvas) {
        // Any other CanvasView, or a wrapper around something other than a ViewCanvas, fails here
        // with ClassCastException.
        return (ViewCanvas) ((DiagramViewWrapper) canvas).component;
    }

    private static void open(ViewCanvas canvas) {
        // A single flag, not a counter: opens do not nest, and the first close ends the update
        // however many opens came before.
        canvas.setIgnoreRepaint(true);
    }

    private static void close(ViewCanvas canvas) {
        // The flag is cleared before repaint is called, so this repaint is not itself ignored.
        canvas.setIgnoreRepaint(false);
        canvas.repaint();
    }

    private static void prepare(ExtensionPointFigure figure) {
        // Feedback figures take no hits, so selections and hit tests reach the diagram's figures
        // beneath them.
        figure.setSelectable(false);
    }
}
