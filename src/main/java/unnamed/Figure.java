/*
 * Base figure that paints itself and its children in layers, hit-tests against a rectangle and
 * manages handle children. draw applies the drawers' transforms, draws the children below its
 * layer, then its own shapes, then the children above. The shape paints come from the figure's own
 * colors or, when those are null, from context.figures picked by index. Subclasses supply the
 * shapes, stroke, handle points and end handle, and the defaults here supply none. setActive adds
 * handles according to flags, and moveTo rebuilds them only when a DEFAULT_A child is attached.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public abstract class Figure extends ExtensionPointFigure
{
  public double originX = 0.0D;
  public double originY = 0.0D;
  /**
   * Indexes into context.figures that draw uses for the line and fill paints when primaryColor or
   * strokeColor is null, so they must stay within that array.
   */
  public int startPointIndex = 0;
  public int endPointIndex = 0;

  /**
   * In draw, strokeColor feeds the fill paint and primaryColor feeds the line paint.
   */
  public Color strokeColor = null;
  public Color primaryColor = null;

  /**
   * Both values feed scalePaint, and a lineWidth of 0 makes draw skip the figure's own shapes.
   */
  public float scale = 1.0F;
  public float lineWidth = 1.0F;
  /**
   * handleStyle becomes each point handle's start index, and also its end index when multiHandle
   * is set; handleSize and dashRatio configure the end handle.
   */
  public int handleStyle = 0;
  public boolean multiHandle = false;
  public int handleSize = 0;
  public float dashRatio = 0.5F;

  /**
   * Kept alongside the superclass state so that isSelected reads this copy.
   */
  public boolean selected2 = false;
  public Rectangle2d bounds = null;

  public boolean visible2 = true;

  public void setPosition(Pnt2d point)
  {
    moveTo(point.x, point.y);
  }

  public void moveTo(double x, double y) {
    this.originX = x;
    this.originY = y;
    // Rebuilds the handle children after the origin changes.
    refreshHandles();
  }

  // Recreates the handles if any handle child is currently attached.
  public void refreshHandles() {
    int i = this.children.size();
    for (int j = 0; j < i; j++)
    {
      ExtensionPointFigure child = (ExtensionPointFigure)this.children.get(j);
      if (child.zOrder == IndexedShape.DEFAULT_A)
      {
        // Switching off and then on removes the DEFAULT_A children and adds handles again
        // according to flags; the break makes this happen only once.
        setActive(false);
        setActive(true);
        break;
      }
    }
  }

  public double getOriginX()
  {
    return this.originX;
  }

  public double getOriginY()
  {
    return this.originY;
  }

  public void setStartPointIndex(int index)
  {
    this.startPointIndex = index;
  }

  public void setEndPointIndex(int index)
  {
    this.endPointIndex = index;
  }

  public void setHandleStyle(int style)
  {
    this.handleStyle = style;
  }

  public void setHandleSize(int size)
  {
    this.handleSize = size;
  }

  public void setScale(float scale)
  {
    this.scale = scale;
  }

  public void setLineWidth(float width)
  {
    this.lineWidth = width;
  }

  public void draw(DrawContext context)
  {
    // drawn is reset first, so it stays false on every early return below.
    this.drawn = false;

    // A DEFAULT_A figure is skipped when the context is hidden; an invisible figure, or a context
    // without a figures array, draws nothing.
    if (((context.hidden) && (this.zOrder == IndexedShape.DEFAULT_A)) || (!this.visible) || (context.figures == null)) {
      return;
    }

    FigureEdgeContext graphics = context.getGraphics();
    Painter painter = null;

    int drawerCount = this.drawers.size();
    if (drawerCount > 0) {
      painter = (Painter)this.drawers.get(0);
      // The first drawer saves the transform, which is restored only at the end, so the children
      // are drawn under the same transform.
      painter.saveTransform(graphics);

      for (int j = 0; j < drawerCount; j++) {
        ((Painter)this.drawers.get(j)).paint(graphics);
      }
    }

    // children before this index are drawn beneath the figure, the rest above it
    int layerStart = indexOfLayer(this.children, this.layer);
    drawChildRange(context, 0, layerStart);

    Object linePaint = null;
    if (this.primaryColor != null)
      linePaint = ColorSettings.getInstance().toPaint(this.primaryColor);
    else {
      linePaint = ColorSettings.getInstance().scalePaint(context.figures[this.startPointIndex], this.scale, this.lineWidth);
    }

    Object fillPaint = null;
    if (this.strokeColor != null)
      fillPaint = ColorSettings.getInstance().scalePaint(ColorSettings.getInstance().toPaint(this.strokeColor), this.scale, this.lineWidth);
    else {
      fillPaint = ColorSettings.getInstance().scalePaint(context.figures[this.endPointIndex], this.scale, this.lineWidth);
    }

    if (context.locked) {
      // While the context is locked, a background state is pushed around the shape drawing and
      // popped before the upper children are drawn.
      graphics.pushState(context.model.createBackground());
    }

    // A zero lineWidth skips the shapes, yet drawn is still set to true.
    if (this.lineWidth != 0.0F)
      drawShapes(graphics, (Paint)linePaint, (Paint)fillPaint);
    this.drawn = true;

    if (context.locked) {
      graphics.popState();
    }
    drawChildRange(context, layerStart, this.children.size());

    if (painter != null)
      painter.restoreTransform(graphics);
  }

  private void drawChildRange(DrawContext context, int from, int to)
  {
    for (int i = from; i < to; i++) {
      ExtensionPointFigure child = (ExtensionPointFigure)this.children.get(i);
      if (!child.visible) continue;
      child.draw(context);
    }
  }

  public void drawShapes(FigureEdgeContext graphics, Paint linePaint, Paint fillPaint)
  {
    // The handle count doubles as the number of shapes to draw.
    int i = getHandleCount();
    if (i > 0) {
      graphics.setStroke(getStroke());

      for (int j = 0; j < i; j++) {
        Shape shape = getShape(j);
        // The current hint is saved for each shape so it can be restored after a rectangle turns
        // antialiasing off.
        Object antialiasing = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // rectangles are drawn without antialiasing to keep their edges sharp
        if ((shape instanceof Rectangle2D)) {
          graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        // The fill is painted before the outline, so the outline stays on top.
        if (usesExtraHandle()) {
          graphics.setPaint(fillPaint);
          graphics.fill(shape);
        }
        graphics.setPaint(linePaint);
        graphics.draw(shape);

        if ((shape instanceof Rectangle2D))
          graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
      }
    }
  }

  public void setSelected(boolean selected)
  {
    this.selected2 = selected;
    // A text or image figure is selected like any other figure, so a click on a name selects
    // the figure that shows it.
    super.setSelected(selected);
  }

  public boolean isSelected()
  {
    return this.selected2;
  }

  public boolean hitTest(FigureEdgeContext graphics, Rectangle area)
  {
    // An unselectable figure returns false without touching the transform.
    if (this.selectable) {
      Painter painter = null;

      int drawerCount = this.drawers.size();
      if (drawerCount > 0) {
        painter = (Painter)this.drawers.get(0);
        painter.saveTransform(graphics);

        for (int k = 0; k < drawerCount; k++) {
          Painter drawer = (Painter)this.drawers.get(k);
          drawer.paint(graphics);
        }
      }

      // an empty area is widened to one pixel so it can still be hit
      if (area.width == 0) {
        // Examples: a 0x0 area becomes 1x1, 0x5 becomes 1x5, and 4x0 becomes 4x1.
        area = new Rectangle(area.x, area.y, 1, area.height == 0 ? 1 : area.height);
      }
      else if (area.height == 0) {
        area = new Rectangle(area.x, area.y, area.width, 1);
      }

      // The figure's own shapes are tested before any child, and every return path restores the
      // transform that the first drawer saved.
      if ((getHandleCount() > 0) && 
        (isInside(area)))
      {
        if (painter != null) {
          painter.restoreTransform(graphics);
        }
        return true;
      }

      int childCount = this.children.size();
      // The first selectable child that reports a hit ends the search.
      for (int i1 = 0; i1 < childCount; i1++) {
        ExtensionPointFigure child = (ExtensionPointFigure)this.children.get(i1);
        if ((!child.selectable) || 
          (!child.hitTest(graphics, area)))
          continue;
        if (painter != null) {
          painter.restoreTransform(graphics);
        }
        return true;
      }

      if (painter != null) {
        painter.restoreTransform(graphics);
      }
    }
    return false;
  }

  private boolean isInside(Rectangle area)
  {
    // A hit means the area intersects the figure; the area does not have to lie entirely inside
    // it.
    Rectangle2d rectangle = new Rectangle2d(area.x, area.y, area.width, area.height);
    if (intersects(rectangle)) {
      return true;
    }
    return false;
  }

  /**
   * Bit 0x2 of flags adds the end handle and bit 0x1 adds the point handles; both may apply.
   * Deactivating removes every child whose zOrder is DEFAULT_A.
   */
  public void setActive(boolean active)
  {
    super.setActive(active);

    if (active) {
      if ((this.flags & 0x2) != 0)
        addEndHandle();
      if ((this.flags & 0x1) != 0)
        addHandles();
    }
    else
    {
      removeHandles();
    }
  }

  private void addHandles() {
    // A null point array adds no handles; each point gets a handle offset by 3 in x and y,
    // carrying its index i and placed one layer below this figure.
    Pnt2d[] points = getHandlePoints();
    if (points != null) {
      IndexedShape handle = null;
      for (int i = 0; i < points.length; i++) {
        handle = new IndexedShape(points[i].x - 3.0D, points[i].y - 3.0D, i);
        handle.setStartPointIndex(this.handleStyle);
        if (this.multiHandle) {
          handle.setFillEnabled(true);
          handle.setEndPointIndex(this.handleStyle);
        }
        handle.setLayer(this.layer - 1);
        addChild(handle);
      }
    }
  }

  /**
   * The end handle is tagged DEFAULT_A so that refreshHandles and removeHandles can find it; it is
   * fixed in place, one layer above the figure, and offset by the shadow offsets.
   */
  public void addEndHandle() {
    ShapeFigure endHandle = createEndHandle();
    if (endHandle != null) {
      endHandle.setStartPointIndex(this.handleSize);
      endHandle.setEndPointIndex(this.handleSize);
      endHandle.setLineWidth(this.dashRatio);
      endHandle.setFillEnabled(usesExtraHandle());
      endHandle.setMovable(false);
      endHandle.setResizable(false);
      endHandle.zOrder = IndexedShape.DEFAULT_A;
      endHandle.setLayer(this.layer + 1);
      endHandle.setOffset(new DoublePoint(this.shadowOffsetX, this.shadowOffsetY));
      addChild(endHandle);
    }
  }

  private void removeHandles() {
    int i = 0;
    // The index advances only when nothing is removed, because a removal shifts the later children
    // down into the current slot.
    while (i < this.children.size())
    {
      ExtensionPointFigure child = (ExtensionPointFigure)this.children.get(i);
      if (child.zOrder == IndexedShape.DEFAULT_A) {
        this.children.remove(child);
      } else {
        i++;
      }
    }
  }

  /**
   * These defaults describe a figure with no shapes, stroke, handle points or end handle, so draw
   * and hitTest do nothing of their own until a subclass overrides them.
   */
  public int getHandleCount()
  {
    return 0;
  }

  public Shape getShape(int index)
  {
    return null;
  }

  public Pnt2d[] getHandlePoints()
  {
    return null;
  }

  public BasicStroke getStroke()
  {
    return null;
  }

  public boolean usesExtraHandle()
  {
    return false;
  }

  public ShapeFigure createEndHandle()
  {
    return null;
  }

  public void setStrokeColor(Paint paint)
  {
    // Only the paint's color is stored, and draw uses it for the fill paint.
    this.strokeColor = paint.getColor();
  }

  public Color getPrimaryColor()
  {
    return this.primaryColor;
  }

  public void setPrimaryColor(Paint paint)
  {
    // Only the paint's color is stored, and draw uses it for the line paint.
    this.primaryColor = paint.getColor();
  }
}
