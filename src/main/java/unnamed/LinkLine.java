/*
 * A shape figure whose outline is a cubic curve, with arrowheads at both ends in four-point mode.
 * updateCurve is where the geometry changes: it sets the curve, stores the absolute x and y spans,
 * moves the location to the start point, refreshes the points array and updates the bounds. In
 * four-point mode points holds the ends and both control points, otherwise just the two ends;
 * addArrowheads uses this to aim a head from each end toward its control point.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.CubicCurve2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

public class LinkLine extends ShapeFigure {
  public CubicCurve2d curve;
  /**
   * Absolute spans between the end points; for example, from (10,5) to (4,9) gives dx 6 and dy 4.
   */
  public double dx = 0.0D, dy = 0.0D;
  
  private boolean fourPoint;
  private int endStyle;
  
  public LinkLine() {
    this(false);
  }
  
  public LinkLine(boolean fourPoint) {
    curve = new CubicCurve2d();
    this.fourPoint = fourPoint;
  }
  
  public LinkLine(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
    this(false, x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
  }
  
  public LinkLine(boolean fourPoint, double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
    curve = new CubicCurve2d();
    this.fourPoint = fourPoint;
    updateCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
  }
  
  /**
   * Allocated on the first updateCurve and reused afterwards; its length, 4 or 2, follows
   * fourPoint, which is fixed at construction.
   */
  public Pnt2d[] points;
  
  public void updateCurve(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
    curve.setCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
    dx = x2 - x1;
    if (dx < 0.0D)
      dx = -dx;
    dy = y2 - y1;
    if (dy < 0.0D)
      dy = -dy;
    setLocation(x1, y1);
    if (fourPoint) {
      if (points == null)
        points = new Pnt2d[4];
      points[0] = new Pnt2d(x1, y1);
      points[1] = new Pnt2d(ctrlx1, ctrly1);
      points[2] = new Pnt2d(ctrlx2, ctrly2);
      points[3] = new Pnt2d(x2, y2);
    } else {
      if (points == null)
        points = new Pnt2d[2];
      points[0] = new Pnt2d(x1, y1);
      points[1] = new Pnt2d(x2, y2);
    } 
    updateBounds();
  }
  
  public void setLocation(double x, double y) {
    super.setLocation(x, y);
  }
  
  public int getHandleCount() {
    return 1;
  }
  
  public Shape getShape(int key) {
    return curve;
  }

public Pnt2d[] getPoints(){
	return points;
	
}

public String toString() {
return "GCurve";
}
  
  /**
   * The scratch image, graphics and rectangle are static, shared by every LinkLine, and serve only
   * the hit test in intersects.
   */
  private static final BufferedImage scratchImage = new BufferedImage(10, 10, 1);
  
  private static final Graphics2D scratchGraphics = scratchImage.createGraphics();
  
  private static final Rectangle hitBounds = new Rectangle();
  
  public boolean intersects(Rectangle2d r) {
    // An empty rectangle or a figure without points counts as a hit, as does either end point
    // inside r, before the curve itself is tested.
    if (r.isEmpty() || points == null)
      return true; 
    if (r.contains(curve.x1, curve.y1) || r.contains(curve.x2, curve.y2))
      return true; 
    // The rectangle is truncated to ints, so x 3.7 becomes 3; hit with onStroke true tests the
    // curve's stroked outline.
    hitBounds.setRect((int)r.x, (int)r.y, (int)r.width, (int)r.height);
    return scratchGraphics.hit(hitBounds, curve, true);
  }
  
  public ShapeFigure copy() {
    // The copy uses the two-point constructor and carries over only the line width.
    LinkLine copy = new LinkLine(this.curve.x1, this.curve.y1, this.curve.ctrlx1, this.curve.ctrly1, this.curve.ctrlx2, this.curve.ctrly2, this.curve.x2, this.curve.y2);
    copy.setLineWidth(this.lineWidth);
    return copy;
  }
  
  public void setEndStyle(int end) {
    this.endStyle = end;
  }

  public void addArrowheads() {
    super.addArrowheads();
    
    // Only four-point curves get a head at each end, pointing along
    // the end point and its control point.
    Pnt2d[] allPoints = getPoints();
    if(!fourPoint || allPoints == null || allPoints.length != 4) {
      return;
    }
    
    PolylineFigure head = createArrowhead(new Pnt2d[] {allPoints[0], allPoints[1]});
    addChild(head);
    
    head = createArrowhead(new Pnt2d[] {allPoints[3], allPoints[2]});
    addChild(head);
  }

  private PolylineFigure createArrowhead(Pnt2d[] allPoints) {
    PolylineFigure head = new PolylineFigure();

    // endStyle overrides the line style just copied from this figure; the head cannot be selected
    // or moved and sits one layer above the line.
    head.setPoints(allPoints);
    head.setLineStyle(getLineStyle());
    head.setLineStyle(endStyle);
    head.setLineColor(lineColor);
    head.setFillColor(fillColor);
    head.setSelectable(false);
    head.setMovable(false);
    head.zOrder = IndexedShape.DEFAULT_KIND;
    head.setLayer(layer + 1);
    addChild(head);
    return head;
  }
}
