package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of every figure: a node that holds child figures, ordered by layer, and listeners that
 * are told when its selection changes. It draws nothing itself; it draws its visible children.
 */
public class ExtensionPointFigure implements FigureListener {

    /**
     * Set while every figure of a diagram is being selected at once.
     */
    public static boolean selectingAll = false;

    /**
     * Number of palette colors the figures index by startPointIndex and endPointIndex.
     */
    public static int colorCount = 16;

    public static double defaultMarginX = 0.0;
    public static double defaultMarginY = 0.0;

    /**
     * The count is static, so it changes for every figure at once.
     */
    public static void setColorCount(int count) {
        colorCount = count;
    }

    public static void setDefaultMargin(double x, double y) {
        defaultMarginX = x;
        defaultMarginY = y;
    }

    /**
     * Child figures, ordered by layer: a smaller layer lies nearer the front, so the list runs
     * from the highest layer (drawn first) to the lowest (drawn last).
     */
    public List children = new ArrayList();

    /**
     * Listeners told about selection changes.
     */
    public List listeners = new ArrayList();

    /**
     * Painters applied to the graphics before the figure is drawn; the first one saves and
     * restores the transform.
     */
    public List drawers = new ArrayList();

    /**
     * addChild does not remove the child from a former parent. Remove it there first, or it sits
     * in both lists.
     */
    public ExtensionPointFigure parent = null;

    /**
     * The FigureGroup (layer of a canvas) this figure lies in directly, or null.
     */
    public FigureGroup group = null;

    /**
     * The model object (usually a PresentationRef) this figure draws.
     */
    public Object presentationRef = null;

    /**
     * Marks figures of a special kind, such as handles (IndexedShape.DEFAULT_A).
     */
    public int zOrder = 0;

    /**
     * Drawing order among siblings: a smaller layer lies nearer the front.
     */
    public int layer = 0;

    /**
     * Handle flags read by Figure.setActive: 0x1 adds point handles, 0x2 the end handle.
     */
    public int depth = 0;

    /**
     * This bit mask is tested by hasFlag and by the mask overloads of draw, hitTest and
     * getSelectedFigures; 128 marks a name label.
     */
    public int flags = 0;

    public int padding = 0;

    /**
     * Line and fill style of the figure; figures made of parts pass them on to the parts.
     */
    public float lineWidth = 1.0F;
    public int lineStyle = 0;
    public int fillStyle = 0;

    public double shadowOffsetX = 0.0;
    public double shadowOffsetY = 0.0;

    public boolean visible = true;
    public boolean selectable = true;
    public boolean movable = true;
    public boolean resizable = true;
    public boolean enabled = true;
    public boolean editable = false;
    public boolean selected = false;
    public boolean highlighted = false;
    public boolean filled = false;
    public boolean locked = false;
    public boolean textVisible = true;
    public boolean shapeVisible = true;

    /**
     * True after the last draw actually painted the figure.
     */
    public boolean drawn = false;

    public boolean active = false;

    public ExtensionPointFigure() {
    }

    // ---- children

    /**
     * Index of the first figure in list whose layer is below the given layer, that is the first
     * one in front of a figure of that layer.
     */
    public static int indexOfLayer(List list, int layer) {
        int i = 0;
        // Layers [5, 3, 1] with layer 3 give index 2, after the existing 3. An empty list gives 0.
        // The list must run in falling layer order.
        while (i < list.size() && ((ExtensionPointFigure) list.get(i)).layer >= layer) {
            i++;
        }
        return i;
    }

    public void addChild(ExtensionPointFigure child) {
        addChild(child, true);
    }

    /**
     * With ordered true the child goes after the children of its layer or behind it; otherwise it
     * is appended at the end.
     */
    public void addChild(ExtensionPointFigure child, boolean ordered) {
        if (ordered) {
            // Children of the same layer keep their insertion order, so the newest is drawn last
            // among them.
            children.add(indexOfLayer(children, child.layer), child);
        } else {
            // An unordered append can break the falling order that indexOfLayer relies on for
            // later inserts.
            children.add(child);
        }
        child.parent = this;
    }

    public void removeChild(ExtensionPointFigure child) {
        // Only a child actually in the list loses its parent link.
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public void removeAllChildren() {
        for (int i = 0; i < children.size(); i++) {
            ((ExtensionPointFigure) children.get(i)).parent = null;
        }
        children.clear();
    }

    public List getChildren() {
        // The live list is returned, so changes made through it bypass the parent links.
        return children;
    }

    public ExtensionPointFigure getParent() {
        return parent;
    }

    /**
     * Called by a FigureGroup after it added this figure.
     */
    public void joinGroup(FigureGroup group) {
        this.group = group;
    }

    /**
     * Called by a FigureGroup after it removed this figure; a figure moved meanwhile into another
     * group keeps that one.
     */
    public void leaveGroup(FigureGroup group) {
        if (this.group == group) {
            this.group = null;
        }
    }

    /**
     * Passes the visitor to every figure of the lists and their subtrees that listens for
     * presentations, each parent before its children.
     */
    public static void notifyPresentation(List figures, Visitor visitor) {
        for (int i = 0; i < figures.size(); i++) {
            ExtensionPointFigure figure = (ExtensionPointFigure) figures.get(i);
            if (figure instanceof PresentationListener) {
                ((PresentationListener) figure).handlePresentation(visitor);
            }
            notifyPresentation(figure.children, visitor);
        }
    }

    // ---- listeners

    public void addFigureListener(FigureListener listener) {
        // A listener is added at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFigureListener(FigureListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener that the selection changed. The size is read once, so listeners added
     * meanwhile are not called in this pass.
     */
    public void fireItemChanged(boolean state) {
        SelectionEvent event = new SelectionEvent(this, state);
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((FigureListener) listeners.get(i)).itemChanged(event);
        }
    }

    /**
     * A figure listening to a selectable figure (often to itself) is active, and shows its
     * handles, while that figure is selected.
     */
    public void itemChanged(SelectionEvent event) {
        setActive(event.isEnabled());
    }

    // ---- owner

    public Object getPresentationRef() {
        return presentationRef;
    }

    public void setPresentationRef(Object ref) {
        this.presentationRef = ref;
    }

    /**
     * Owner and presentation ref are the same field, so setOwner replaces the presentation ref.
     */
    public Object getOwner() {
        return presentationRef;
    }

    public void setOwner(Object owner) {
        this.presentationRef = owner;
    }

    // ---- state

    /**
     * Setting the same state again does nothing; a change is passed to the listeners.
     */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        // The active flag follows only through listeners, so it changes here only if this figure
        // listens to itself.
        fireItemChanged(selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
    }

    public void setShapeVisible(boolean shapeVisible) {
        this.shapeVisible = shapeVisible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setFillStyle(int style) {
        fillStyle = style;
    }

    public int getFillStyle() {
        return fillStyle;
    }

    /**
     * A figure made of parts passes the palette index of the lines on to its parts.
     */
    public void setStartPointIndex(int index) {
        // A figure that draws a part itself must override this and the two setters below. Here the
        // value is only passed on, and a leaf ignores it.
        for (int i = 0; i < children.size(); i++) {
            ((ExtensionPointFigure) children.get(i)).setStartPointIndex(index);
        }
    }

    /**
     * A figure made of parts passes the palette index of the inside of the handles on to its
     * parts.
     */
    public void setHandleSize(int size) {
        for (int i = 0; i < children.size(); i++) {
            ((ExtensionPointFigure) children.get(i)).setHandleSize(size);
        }
    }

    /**
     * A figure made of parts passes the shadow style on to its parts.
     */
    public void setShadow(int shadow) {
        for (int i = 0; i < children.size(); i++) {
            ((ExtensionPointFigure) children.get(i)).setShadow(shadow);
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasFlag(int flag) {
        // This is true if any bit of flag is set: hasFlag(3) holds for flags 1.
        return (flags & flag) != 0;
    }

    /**
     * A name label (flag 128) that is already selected: a click on it edits the name instead of
     * selecting again, while the first click on it only selects its figure.
     */
    public boolean isActivatable() {
        return hasFlag(128) && selected;
    }

    /**
     * A figure given another layer takes its place by that layer among its parent's children, so
     * a part laid out after it was added is drawn where its layer puts it.
     */
    public void setLayer(int layer) {
        this.layer = layer;
        // Removing this figure first keeps indexOfLayer from counting it. A parent that does not
        // hold it gets nothing reinserted.
        if (parent != null && parent.children.remove(this)) {
            parent.children.add(indexOfLayer(parent.children, layer), this);
        }
    }

    public int getLayer() {
        return layer;
    }

    /**
     * The depth of a figure is its layer: a figure puts its parts in front of itself with
     * setDepth(getDepth() - 1), the same order that a presentation's depth gives on a diagram.
     */
    public void setDepth(int depth) {
        setLayer(depth);
    }

    public int getDepth() {
        return getLayer();
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void addDrawer(Painter painter) {
        // Drawers run in the order added. The first one added also saves and restores the
        // transform.
        drawers.add(painter);
    }

    // ---- drawing and hit testing

    /**
     * Draws the children in layer order, inside the transform of the drawers. A figure that only
     * groups others draws nothing itself, so its own visible flag does not hide its parts (a
     * StereotypeIconNode starts hidden and shows its parts one by one); each part that draws a
     * shape checks its own flag.
     */
    public void draw(DrawContext context) {
        // drawn becomes true even when there is no child to draw.
        drawn = false;
        FigureEdgeContext graphics = context.getGraphics();
        Painter painter = applyDrawers(graphics);
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            child.draw(context);
        }
        drawn = true;
        if (painter != null) {
            // The transform is restored by the same drawer that saved it, after every child has
            // drawn under it.
            painter.restoreTransform(graphics);
        }
    }

    /**
     * Draws, in this subtree, only the figures that share a flag with mask (each with its own
     * children), inside the transform of the drawers; as in draw, each part checks its own flag.
     */
    public void draw(DrawContext context, int mask) {
        // A matching figure draws its whole subtree, whatever its children's flags.
        if ((flags & mask) != 0) {
            draw(context);
            return;
        }
        FigureEdgeContext graphics = context.getGraphics();
        // A figure that does not match still applies its drawers, so matching descendants draw in
        // its transform.
        Painter painter = applyDrawers(graphics);
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            child.draw(context, mask);
        }
        if (painter != null) {
            painter.restoreTransform(graphics);
        }
    }

    /**
     * Repaints the Swing components shown over the canvas (the in-place editors) in this subtree,
     * after the canvas has painted its image.
     */
    public void refreshComponents() {
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            // Unlike draw, a hidden child hides its whole subtree here.
            if (child.visible) {
                child.refreshComponents();
            }
        }
    }

    /**
     * Draws the visible children that lie in the bounds of the context, or all of them while the
     * context has no bounds yet.
     */
    public void handleEvent(DrawContext context, FigureEdgeContext graphics, Painter toolkit) {
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            // Unlike draw, hidden children are skipped here. drawn is not reset, and it is set
            // only when some child draws.
            if (child.visible
                    && (!context.isInitialized() || child.intersects(context.getBounds()))) {
                child.draw(context);
                drawn = true;
            }
        }
        if (toolkit != null) {
            // This restores a transform it did not save, so the caller must have saved it with the
            // toolkit beforehand.
            toolkit.restoreTransform(graphics);
        }
    }

    /**
     * Saves the transform with the first drawer and lets every drawer prepare the graphics.
     * Returns the first drawer, or null if there is none.
     */
    public Painter applyDrawers(FigureEdgeContext graphics) {
        // With no drawers nothing is saved, and callers skip the restore on null.
        if (drawers.isEmpty()) {
            return null;
        }
        Painter painter = (Painter) drawers.get(0);
        // The transform is saved before any drawer paints, so the restore undoes every drawer's
        // change.
        painter.saveTransform(graphics);
        for (int i = 0; i < drawers.size(); i++) {
            ((Painter) drawers.get(i)).paint(graphics);
        }
        return painter;
    }

    /**
     * A hit on any selectable child counts.
     */
    public boolean hitTest(FigureEdgeContext graphics, Rectangle area) {
        // An unselectable figure is never hit, whatever its children.
        if (!selectable) {
            return false;
        }
        Painter painter = applyDrawers(graphics);
        boolean hit = false;
        // The loop stops at the first child that is hit.
        for (int i = 0; i < children.size() && !hit; i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            // With no children the base never reports a hit, so a figure that draws a shape must
            // override this.
            hit = child.selectable && child.hitTest(graphics, area);
        }
        if (painter != null) {
            painter.restoreTransform(graphics);
        }
        return hit;
    }

    /**
     * The visible figures of this subtree that share a flag with mask and that the area hits,
     * frontmost first: the children from the last drawn to the first, each before its parent. As
     * in draw, a hidden figure does not hide its parts.
     */
    public List hitTest(FigureEdgeContext graphics, Rectangle area, int mask) {
        List result = new ArrayList();
        collectHits(graphics, area, mask, result);
        return result;
    }

    private void collectHits(FigureEdgeContext graphics, Rectangle area, int mask, List result) {
        Painter painter = applyDrawers(graphics);
        // Later children are drawn on top, so walking from the last one puts the frontmost first.
        for (int i = children.size() - 1; i >= 0; i--) {
            ((ExtensionPointFigure) children.get(i)).collectHits(graphics, area, mask, result);
        }
        if (painter != null) {
            painter.restoreTransform(graphics);
        }
        // This is tested after the restore because hitTest applies the drawers again itself; the
        // parent is added after its children.
        if (visible && (flags & mask) != 0 && hitTest(graphics, area)) {
            result.add(this);
        }
    }

    /**
     * The selected figures of this subtree, each parent before its children.
     */
    public List getSelectedFigures() {
        List result = new ArrayList();
        if (selected) {
            result.add(this);
        }
        for (int i = 0; i < children.size(); i++) {
            result.addAll(((ExtensionPointFigure) children.get(i)).getSelectedFigures());
        }
        return result;
    }

    /**
     * The selected figures of this subtree that share a flag with mask, each parent before its
     * children.
     */
    public List getSelectedFigures(int mask) {
        List result = new ArrayList();
        if (selected && (flags & mask) != 0) {
            result.add(this);
        }
        for (int i = 0; i < children.size(); i++) {
            result.addAll(((ExtensionPointFigure) children.get(i)).getSelectedFigures(mask));
        }
        return result;
    }

    /**
     * Every figure below this one, each parent before its children.
     */
    public List getDescendants() {
        List result = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            result.add(child);
            result.addAll(child.getDescendants());
        }
        return result;
    }

    /**
     * The points where the handles of a selected figure stand, which a resize drags; a figure
     * without handles has none.
     */
    public Pnt2d[] getHandlePoints() {
        // This is null, not an empty array, when there are no handles, so callers must check for
        // null.
        return null;
    }

    /**
     * True if any visible child touches the rectangle. As in draw, a hidden figure that only
     * groups others does not hide its parts.
     */
    public boolean intersects(Rectangle2d rect) {
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            // Only hidden ShapeFigure and Figure children are left out; any other child is checked
            // through its own parts.
            boolean shown = child.visible || !(child instanceof ShapeFigure || child instanceof Figure);
            if (shown && child.intersects(rect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The union of the bounds of the visible children, or null without any. As in draw, a hidden
     * figure that only groups others does not hide its parts.
     */
    public Rectangle2d getBounds() {
        Rectangle2d result = null;
        for (int i = 0; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            boolean shown = child.visible || !(child instanceof ShapeFigure || child instanceof Figure);
            Rectangle2d childBounds = shown ? child.getBounds() : null;
            // Children without bounds, such as an empty group, are left out.
            if (childBounds == null) {
                continue;
            }
            if (result == null) {
                // This is a new rectangle, so adding to it below leaves the child's own bounds
                // unchanged.
                result = new Rectangle2d(childBounds.x, childBounds.y, childBounds.width, childBounds.height);
            } else {
                result.add(childBounds);
            }
        }
        return result;
    }
}
