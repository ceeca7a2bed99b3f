package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A figure drawn from geometric shapes: subclasses give the shapes (getHandleCount and getShape)
 * and the points of their outline; this class keeps the location and the line and fill style and
 * draws, fills and hit-tests the shapes.
 */
public abstract class ShapeFigure extends ExtensionPointFigure {

    /**
     * Style values of lineStyle.
     */
    public static final int SOLID = 0;
    public static final int DASHED = 1;
    public static final int DOTTED = 2;

    /**
     * Top left corner (or start point) of the shape.
     */
    public double x = 0.0;
    public double y = 0.0;

    /**
     * Cached bounds; modified marks them as out of date.
     */
    public Rectangle2d bounds = new Rectangle2d();
    public boolean modified = true;

    /**
     * Explicit colors; when null the palette colors at startPointIndex (line) and endPointIndex
     * (fill) of the draw context are used.
     */
    public Paint lineColor = null;
    public Paint fillColor = null;
    public int startPointIndex = 0;
    public int endPointIndex = 0;

    public boolean fillEnabled = false;

    /**
     * Shape kind of the subclass (for example the arc type).
     */
    public int type = 0;

    /**
     * When true, hits count only on the outline, not inside the shape.
     */
    public boolean frameOnly = false;

    /**
     * A closed outline runs back from the last point to the first; hits on a closed polygon are
     * tested along its edges.
     */
    public boolean closed = false;

    /**
     * Passed on to getShape by shapes that offer more than one outline.
     */
    public int shapeMode = 0;

    /**
     * Offset of the drawn shapes from the figure, used for shadows.
     */
    public DoublePoint offset = null;

    /**
     * Palette indices of the outline (handleStyle) and the inside (handleSize) of the handles
     * shown at the points while the shape is active.
     */
    public int handleStyle = 0;
    public int handleSize = 0;

    /**
     * Where the dash pattern of a dashed or dotted outline starts.
     */
    public float dashPhase = 0.0F;

    /**
     * When false the outline is drawn solid whatever the line style, as the decorations of a
     * dashed line are.
     */
    public boolean stroked = true;

    /**
     * How opaque the shapes are drawn: 1 fully, 0 not at all.
     */
    public float opacity = 1.0F;

    public ShapeFigure() {
    }

    // ---- geometry supplied by subclasses

    /**
     * Number of shapes returned by getShape.
     */
    public int getHandleCount() {
        return 1;
    }

    public abstract Shape getShape(int index);

    /**
     * The points of the outline; handles are put at these points.
     */
    public Pnt2d[] getPoints() {
        Rectangle2d r = getBounds();
        // The four corners run from the top left down to the bottom left, across to the bottom
        // right, then up to the top right.
        return new Pnt2d[] { new Pnt2d(r.x, r.y), new Pnt2d(r.x, r.y + r.height),
                new Pnt2d(r.x + r.width, r.y + r.height), new Pnt2d(r.x + r.width, r.y) };
    }

    /**
     * The handles of a shape stand at the points of its outline (see setActive).
     */
    public Pnt2d[] getHandlePoints() {
        return getPoints();
    }

    public abstract ShapeFigure copy();

    public abstract boolean intersects(Rectangle2d rect);

    // ---- location and size

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
        modified = true;
        // The handles stand at the points of the shape, so an active shape puts them again.
        if (active) {
            setActive(true);
        }
    }

    public void setPosition(double x, double y) {
        setLocation(x, y);
    }

    public void moveTo(double x, double y) {
        setLocation(x, y);
    }

    public Pnt2d getLocation() {
        return new Pnt2d(x, y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return getBounds().width;
    }

    public double getHeight() {
        return getBounds().height;
    }

    /**
     * Shapes with a free size override these; the others keep the size their points give.
     */
    public void setWidth(double w) {
        modified = true;
    }

    public void setHeight(double h) {
        modified = true;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setOffset(DoublePoint offset) {
        this.offset = offset;
    }

    /**
     * Marks the bounds out of date; they are recomputed on the next getBounds.
     */
    public void updateBounds() {
        modified = true;
    }

    /**
     * The union of the bounds of the shapes.
     */
    public Rectangle2d getBounds() {
        // The cache is valid only while modified is false. Anything that changes the shapes must
        // set modified, or stale bounds are returned.
        if (!modified) {
            return bounds;
        }
        // With no non-null shape, the bounds collapse to an empty rectangle at (x, y).
        bounds.setRect(x, y, 0, 0);
        int count = getHandleCount();
        boolean first = true;
        for (int i = 0; i < count; i++) {
            Shape shape = getShape(i);
            if (shape == null) {
                continue;
            }
            Rectangle2D r = shape.getBounds2D();
            // The first shape replaces the bounds instead of joining them, so the placeholder
            // point (x, y) does not stretch the union.
            if (first) {
                bounds.setRect(r);
                first = false;
            } else {
                bounds.add(r);
            }
        }
        modified = false;
        return bounds;
    }

    // ---- style

    public void copyStyle(ShapeFigure other) {
        lineColor = other.lineColor;
        fillColor = other.fillColor;
        startPointIndex = other.startPointIndex;
        endPointIndex = other.endPointIndex;
        lineWidth = other.lineWidth;
        lineStyle = other.lineStyle;
        fillStyle = other.fillStyle;
        fillEnabled = other.fillEnabled;
        frameOnly = other.frameOnly;
        closed = other.closed;
    }

    public void setLineColor(Paint paint) {
        lineColor = paint;
    }

    public Paint getLineColor() {
        return lineColor;
    }

    public void setFillColor(Paint paint) {
        fillColor = paint;
    }

    public Paint getFillColor() {
        return fillColor;
    }

    public void setStartPointIndex(int index) {
        startPointIndex = index;
    }

    public void setEndPointIndex(int index) {
        endPointIndex = index;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    /**
     * A filled shape also paints its inside.
     */
    public void setFilled(boolean filled) {
        // setFillEnabled changes only fillEnabled. This method keeps the superclass flag and
        // fillEnabled in step.
        super.setFilled(filled);
        fillEnabled = filled;
    }

    public void setHandleStyle(int style) {
        handleStyle = style;
    }

    public void setHandleSize(int size) {
        handleSize = size;
    }

    /**
     * While active, and if bit 0x1 of the flags is set (as on the bodies of the figures), a
     * handle is shown at each point of the shape; deactivating removes them.
     */
    public void setActive(boolean active) {
        super.setActive(active);
        // Old handles go first, so calling setActive(true) again does not stack a second set.
        removeHandles();
        if (active && (flags & 0x1) != 0) {
            Pnt2d[] points = getPoints();
            for (int i = 0; points != null && i < points.length; i++) {
                // The handle's top left is moved back by half its size so that its centre sits on
                // the point.
                IndexedShape handle = new IndexedShape(points[i].x - IndexedShape.SIZE / 2,
                        points[i].y - IndexedShape.SIZE / 2, i);
                handle.setStartPointIndex(handleStyle);
                handle.setEndPointIndex(handleSize);
                handle.setFillEnabled(true);
                handle.setLayer(layer - 1);
                addChild(handle);
            }
        }
    }

    private void removeHandles() {
        int i = 0;
        // The index advances only when nothing was removed, because removal shifts the next child
        // into slot i.
        while (i < children.size()) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            if (child.zOrder == IndexedShape.DEFAULT_A) {
                removeChild(child);
            } else {
                i++;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setShapeMode(int mode) {
        shapeMode = mode;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setFrameOnly(boolean frameOnly) {
        this.frameOnly = frameOnly;
    }

    public void setDashPhase(float phase) {
        dashPhase = phase;
    }

    public void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Arrowheads are children marked with IndexedShape.DEFAULT_KIND; the old ones are removed
     * before a subclass adds new ones.
     */
    public void addArrowheads() {
        int i = 0;
        // The index advances only when nothing was removed, because removal shifts the next child
        // into slot i.
        while (i < children.size()) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            if (child.zOrder == IndexedShape.DEFAULT_KIND) {
                removeChild(child);
            } else {
                i++;
            }
        }
    }

    /**
     * The stroke for the line width and style; an outline that is not stroked is solid.
     */
    public BasicStroke getStroke() {
        float width = lineWidth;
        // Pattern 6 on, 4 off for dashed and 2 on, 2 off for dotted. Both start at dashPhase. Any
        // other style value is solid.
        switch (stroked ? lineStyle : SOLID) {
        case DASHED:
            return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
                    new float[] { 6.0F, 4.0F }, dashPhase);
        case DOTTED:
            return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
                    new float[] { 2.0F, 2.0F }, dashPhase);
        default:
            return new BasicStroke(width);
        }
    }

    // ---- drawing

    /**
     * Children behind the layer, the shapes (filled if fillEnabled, then outlined), then the
     * children in front, which include those of the shape's own layer (a node's front edges over
     * its filled outline). A zero line width draws no outline. A handle is not drawn while the
     * context hides handles (a page drawn for printing or export).
     */
    public void draw(DrawContext context) {
        // drawn is cleared before the early return, so a figure that is skipped reports not drawn.
        drawn = false;
        if (!visible || (context.hidden && zOrder == IndexedShape.DEFAULT_A)) {
            return;
        }
        FigureEdgeContext graphics = context.getGraphics();
        Painter painter = applyDrawers(graphics);

        int k = indexOfLayer(children, layer + 1);
        for (int i = 0; i < k; i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            if (child.visible) {
                child.draw(context);
            }
        }

        if (shapeVisible) {
            Paint linePaint = lineColor;
            // A palette index at or past the palette's length leaves the paint null, and that part
            // is then not painted.
            if (linePaint == null && context.figures != null && startPointIndex < context.figures.length) {
                linePaint = context.figures[startPointIndex];
            }
            Paint fillPaint = fillColor;
            if (fillPaint == null && context.figures != null && endPointIndex < context.figures.length) {
                fillPaint = context.figures[endPointIndex];
            }
            graphics.setStroke(getStroke());
            Composite composite = null;
            // The composite is swapped only for partial opacity and restored after the shapes, so
            // the children keep the old one. A negative opacity is raised to 0, because
            // AlphaComposite rejects alpha outside 0 to 1.
            if (opacity < 1.0F) {
                composite = graphics.getGraphics2D().getComposite();
                graphics.getGraphics2D().setComposite(
                        AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(opacity, 0.0F)));
            }
            int count = getHandleCount();
            for (int i = 0; i < count; i++) {
                Shape shape = offsetShape(getShape(i));
                if (shape == null) {
                    continue;
                }
                // The fill is painted before the outline, so the outline stays visible over it.
                if (fillEnabled && fillPaint != null) {
                    graphics.setPaint(fillPaint);
                    graphics.fill(shape);
                }
                if (lineWidth != 0.0F && linePaint != null) {
                    graphics.setPaint(linePaint);
                    graphics.draw(shape);
                }
            }
            if (composite != null) {
                graphics.getGraphics2D().setComposite(composite);
            }
        }
        drawn = true;

        for (int i = k; i < children.size(); i++) {
            ExtensionPointFigure child = (ExtensionPointFigure) children.get(i);
            if (child.visible) {
                child.draw(context);
            }
        }
        // The transform set by applyDrawers is restored only after the front children, so every
        // child is drawn under it.
        if (painter != null) {
            painter.restoreTransform(graphics);
        }
    }

    private Shape offsetShape(Shape shape) {
        // No offset, or a zero offset, returns the same shape object instead of a translated copy.
        if (shape == null || offset == null || (offset.x == 0.0 && offset.y == 0.0)) {
            return shape;
        }
        return AffineTransform.getTranslateInstance(offset.x, offset.y).createTransformedShape(shape);
    }

    /**
     * A hit on the shapes, or on a selectable child.
     */
    public boolean hitTest(FigureEdgeContext graphics, Rectangle area) {
        // A figure that is not selectable hides its children from hit tests as well.
        if (!selectable) {
            return false;
        }
        // An empty area, such as a single click point, is widened to 1 by 1 so that intersects can
        // still find the shape.
        Rectangle2d rect = new Rectangle2d(area.x, area.y, Math.max(area.width, 1), Math.max(area.height, 1));
        if (intersects(rect)) {
            return true;
        }
        return super.hitTest(graphics, area);
    }
}
