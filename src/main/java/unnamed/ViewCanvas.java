/*
 * Swing panel that draws an ordered list of FigureGroup layers through one shared DrawContext. Its
 * canvas normally targets an offscreen image and is swapped to the panel's own graphics for direct
 * redraws, then restored. The image is created lazily on first use, and is rebuilt, cleared and
 * redrawn when reshape sees a size change. findFigures and selectFigures hit-test the layers, and
 * selection changes go to PresentationHandler listeners as SelectionChangeEvent objects. The
 * accepting flag decides whether add(Component) attaches child components such as in-place editor
 * fields.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class ViewCanvas extends JPanel implements ObjectListener {

    /**
     * Kept in drawing order; the select hit test scans from the end, so later layers count as
     * topmost.
     */
    public List layers = new ArrayList();

    /**
     * Its canvas is the offscreen image's graphics once createOffscreenImage has run;
     * repaintLayers and repaintFull replace it only for one drawLayers call.
     */
    public DrawContext graphics;

    /**
     * Null until first needed, and stays null when createImage returns null, as AWT does for a
     * panel that is not displayable.
     */
    public Image offscreenImage;

    public List listeners = new ArrayList();

    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private boolean transformOn = true;

    private boolean accepting = true;

    public boolean isAccepting() {
        return accepting;
    }

    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    public ViewCanvas() {
        // A null layout manager leaves child components where their own bounds put them.
        super(null);
        this.setBackground(Color.WHITE);
        graphics = new DrawContext(new DiagramViewWrapper(this));
    }

    public void addLayer(FigureGroup layer) {
        layers.add(layer);
    }

    public void removeLayer(FigureGroup layer) {
        layers.remove(layer);
    }

    public void addListener(PresentationHandler listener) {
        listeners.add(listener);
    }

    public void removeListener(PresentationHandler listener) {
        listeners.remove(listener);
    }

    public FigureGroup[] getLayers() {
        return (FigureGroup[]) layers.toArray(new FigureGroup[layers.size()]);
    }

    /**
     * Draws the buffered image first, then the components on the canvas (an in-place editor's
     * field), then refreshes each visible layer.
     */
    public void paint(Graphics g) {
        // Creates the image lazily; it can still be null here if the panel is not displayable.
        if (offscreenImage == null) createOffscreenImage();

        g.drawImage(offscreenImage, 0, 0, this);
        paintChildren(g);

        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            if (layer.visible) {
                layer.refreshVisible();
            }
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void redrawTransformed() {
        if (offscreenImage == null) createOffscreenImage();

        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            if (!layer.visible) continue;
            // The mapper is read once per layer; when it is null, no bounds are set for that
            // layer.
            CoordinateMapper transform = graphics.getContainer();
            if (transformOn) {
                if (transform != null) {
                    double modelX = transform.toModelX(0);
                    double modelY = transform.toModelY(0);
                    // Bounds are the model-space area the panel shows, found by mapping its pixel
                    // corners: if the mapper halves x and adds 10, a 400-wide panel gives modelX
                    // 10 and width 200.
                    double modelWidth = transform.toModelX(getWidth()) - modelX;
                    double modelHeight = transform.toModelY(getHeight()) - modelY;
                    graphics.setBounds(modelX, modelY, modelWidth, modelHeight);
                    graphics.setInitialized(true);
                }
            } else {
                graphics.setInitialized(false);
            }

            layer.paintChildren(graphics);

            // Reset after each layer so no bounds carry over to the next layer or to other
            // drawing.
            graphics.setBounds(0, 0, 0, 0);
            graphics.setInitialized(false);
        }
    }

    public void createOffscreenImage() {
        int width = getWidth();
        int height = getHeight();
        // createImage is never asked for a size below 1, but the clip keeps the real size, so a
        // 0-wide panel gets an image that nothing is drawn into.
        offscreenImage = createImage(width < 1 ? 1 : width, height < 1 ? 1 : height);
        if (offscreenImage == null) return;
        Graphics g = offscreenImage.getGraphics();
        g.setClip(0, 0, width, height);
        // Points DrawContext at the new image, so every later offscreen draw lands here.
        graphics.setCanvas(new GraphicsAdapter(g));
    }

    public void drawLayers() {
        if (offscreenImage == null) createOffscreenImage();

        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            if (!layer.visible) continue;

            layer.visitChildren(graphics);
        }
    }

    public void repaintLayers() {
        // Keeps the old canvas so that offscreen drawing resumes after drawing straight to the
        // panel.
        DiagramGraphics old = graphics.canvas;
        graphics.setCanvas(new GraphicsAdapter(getGraphics()));
        drawLayers();
        graphics.setCanvas(old);
    }

    public void repaintNow() {
        // Paints synchronously with the panel's current graphics rather than queuing a repaint.
        Graphics g = getGraphics();
        paint(g);
    }

    public void repaintFull() {
        // Same swap as repaintLayers, with DrawContext locked for its duration.
        graphics.setLocked(true);
        DiagramGraphics old = graphics.canvas;
        graphics.setCanvas(new GraphicsAdapter(getGraphics()));
        drawLayers();
        graphics.setCanvas(old);
        graphics.setLocked(false);
    }

    public void paintLayersOnly() {
        // Draws to the current canvas under the same lock as repaintFull, without swapping it.
        graphics.setLocked(true);
        drawLayers();
        graphics.setLocked(false);
    }

    /**
     * Clears the offscreen image and removes the child components but the one that has the
     * keyboard, the in-place field being typed into, which keeps it. It does nothing if no image
     * can be created.
     */
    public void disposeCanvas() {
        if (offscreenImage == null) {
            createOffscreenImage();
            if (offscreenImage == null) return;
        }

        Painter.applyIdentity(graphics.getGraphics());
        clearOffscreen();

        // getComponents returns a copy, so removing children while looping skips none of them.
        for (Component child : getComponents()) {
            if (!child.isFocusOwner()) {
                remove(child);
            }
        }
    }

    private void clearOffscreen() {
        if (offscreenImage == null) createOffscreenImage();
        graphics.canvas.setPaint(new ColorValue(getBackground()));
        // Fills the image's own size, which is at least 1 pixel each way even for a 0-sized panel.
        graphics.canvas.fillRect(0, 0, offscreenImage.getWidth(this), offscreenImage.getHeight(this));
    }

    /**
     * With isSelect, returns the hits of only the topmost hit-testable layer that has any;
     * otherwise gathers hits from all hit-testable layers from first to last. The result is never
     * null but may be empty.
     */
    public List findFigures(Rectangle rectangle, int type, boolean isSelect) {
        List list;
        if (isSelect) {
            // Topmost layer with a hit wins
            for (int i = layers.size() - 1; i >= 0; i--) {
                FigureGroup layer = (FigureGroup) layers.get(i);
                if (layer.hitTestable) {
                    list = layer.hitTestWithLimit(graphics.getGraphics(), rectangle, type, true);
                    if (list != null && list.size() > 0) {
                        return list;
                    }
                }
            }
            return new ArrayList(0);
        } else {
            list = new ArrayList();
            int size = layers.size();
            for (int i = 0; i < size; i++) {
                FigureGroup layer = (FigureGroup) layers.get(i);
                if (layer.hitTestable) {
                    List found = layer.hitTest(graphics.getGraphics(), rectangle, type);
                    if (found != null && !found.isEmpty()) {
                        list.addAll(found);
                    }
                }
            }
            return list;
        }
    }

    public void selectFigures(Rectangle rectangle, int type, boolean isSelect) {
        List oldFigures = getSelectedFigures();
        // Adds to the existing selection without clearing it; the old and new lists are taken
        // around the change so listeners see both.
        List list = findFigures(rectangle, type, isSelect);
        for (int i = 0; i < list.size(); i++) {
            // Every hit must be an ExtensionPointFigure, or the cast throws.
            ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
            figure.setSelected(true);
        }
        List newFigures = getSelectedFigures();

        fireChange(new SelectionChangeEvent(this, oldFigures, newFigures));
    }

    public synchronized void fireChange(SelectionChangeEvent text) {
        // Size is reread on each pass, so a listener added during dispatch is called in the same
        // pass.
        for (int i = 0; i < listeners.size(); i++) {
            PresentationHandler listener = (PresentationHandler) listeners.get(i);
            listener.handle(text);
        }
    }

    public void refreshLayers() {
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            // Clears selection in every layer, including invisible ones, and fires no
            // SelectionChangeEvent from here.
            layer.unselectAll();
        }
    }

    public void setSelected(List list) {
        // Marks the figures selected without calling fireChange, unlike selectFigures.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ExtensionPointFigure figure = (ExtensionPointFigure) iterator.next();
            figure.setSelected(true);
        }
    }

    public List getSelectedFigures() {
        List tmp = null;
        // Concatenated in layer order; layers that return null or an empty list add nothing.
        List result = new ArrayList();
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            tmp = layer.collectSelection();
            if (tmp != null && !tmp.isEmpty()) {
                result.addAll(tmp);
            }
        }
        return result;
    }

    public List getMarkedFigures() {
        List tmp = null;
        // Gathers getAllDescendants of each layer, in layer order, with no filter on their state.
        List result = new ArrayList();
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            tmp = layer.getAllDescendants();
            if (tmp != null && !tmp.isEmpty()) {
                result.addAll(tmp);
            }
        }
        return result;
    }

    public List getFiguresOfKind(int kind) {
        List list = new ArrayList();
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            FigureGroup layer = (FigureGroup) layers.get(i);
            List tmp = layer.collectLayer(kind);
            // Layers with no list are skipped and null entries are dropped, so the result holds no
            // nulls.
            if (tmp == null) continue;
            for (int j = 0; j < tmp.size(); j++) {
                if (tmp.get(j) != null) {
                    list.add(tmp.get(j));
                }
            }
        }
        return list;
    }

    public void setElements(Paint[] elements) {
        graphics.setFigures(elements);
    }

    public boolean isFocusable() {
        // Always focusable so the canvas can take key events.
        return true;
    }

    public void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
    }

    public void reshape(int x, int y, int width, int height) {
        // Compared before super.reshape updates the size, so a pure move keeps the current image.
        boolean needFull = getWidth() != width || getHeight() != height;
        super.reshape(x, y, width, height);
        // On a size change the code makes a new image, clears it and drops unfocused child
        // components, then redraws the layers into it.
        if (needFull) {
            createOffscreenImage();
            disposeCanvas();
            redrawTransformed();
        }
    }

    public FigureGroup[] getLayerArray() {
        return getLayers();
    }

    public void setTransformOn(boolean b) {
        transformOn = b;
    }

    public Component add(Component component) {
        // Only this one-argument add is gated; the other inherited add overloads still attach
        // components.
        if (accepting) {
            return super.add(component);
        }
        // Callers get null instead of the component when adding is turned off.
        return null;
    }
}
