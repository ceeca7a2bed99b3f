/*
 * Polygon shape figure that keeps its vertex array and also an integer AWT polygon rounded from
 * it, and the polygon is what it returns as its shape. Setting points rebuilds the polygon, marks
 * the figure modified and refreshes the bounds. getBounds recomputes only while the modified flag
 * is set. Hit testing checks the vertices first, then the edges when the polygon is closed, and
 * the bounding box otherwise.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Polygon;
import java.awt.Shape;

public class PolygonFigure extends ShapeFigure {
   public Pnt2d[] points;
   public Polygon polygon;

   public PolygonFigure() {
      polygon = new Polygon();
      bounds = new Rectangle2d();
      // The default polygon holds a single point, so points[0] exists for getBounds.
      setPoints(new Pnt2d[] { new Pnt2d() });
   }

   public PolygonFigure(Pnt2d[] newPoints) {
      bounds = new Rectangle2d();
      polygon = new Polygon();
      setPoints(newPoints);
   }

   public void setPoints(Pnt2d[] newPoints) {
      modified = true;
      polygon.reset();
      for (int i = 0; i < newPoints.length; i++) {
         // Each coordinate is rounded to the nearest integer, so (2.5, -1.4) becomes (3, -1).
         polygon.addPoint(
               (int)Math.round(newPoints[i].x),
               (int)Math.round(newPoints[i].y));
      }
      // Keeps the caller's array without copying, so later edits to it change this figure without
      // setting it modified.
      points = newPoints;
      updateBounds();
      // The handles stand at the points, so an active polygon puts them again.
      if (active) {
         setActive(true);
      }
   }

   public Pnt2d[] getPoints() {
      return points;
   }

   public int getHandleCount() {
      // There is one handle whatever the vertex count.
      return 1;
   }

   public Shape getShape(int index) {
      return polygon;
   }

   public Pnt2d[] getVertices() {
      return points;
   }

   public ShapeFigure copy() {
      // The copy shares this figure's vertex array, because the constructor keeps it without
      // copying.
      PolygonFigure form = new PolygonFigure(points);
      form.copyStyle(this);
      form.setLayer(layer);
      return form;
   }

   public Rectangle2d getBounds() {
      if (!modified) {
         return bounds;
      }
      // Starts from an empty rectangle. A non-null first vertex seeds a 1x1 box at that point, and
      // each later vertex widens the box.
      bounds.setRect(0.0, 0.0, 0.0, 0.0);
      if (points[0] != null) {
         Pnt2d point = points[0];
         bounds.setRect(point.x, point.y, 1.0, 1.0);
      }
      for (int i = 1; i < points.length; i++) {
         bounds.add(points[i]);
      }
      modified = false;
      return bounds;
   }

   public boolean intersects(Rectangle2d rect) {
      // An empty query rectangle, or having no vertices, counts as a hit.
      if (rect.isEmpty() || points == null) {
         return true;
      }

      for (int i = 0; i < points.length; i++) {
         if (rect.contains(points[i])) {
            return true;
         }
      }

      // A closed polygon tests each edge, and the modulo supplies the closing edge: with 4
      // vertices, i=3 pairs points[3] with points[0].
      if (isClosed()) {
         for (int i = 0; i < points.length; i++) {
            Pnt2d[] pts =
               new Pnt2d[] { points[i], points[(i + 1) % points.length] };
            PolylineFigure line = new PolylineFigure(pts);
            if (line.intersects(rect)) {
               return true;
            }
         }
      }
      else {
         // An open polygon falls back to a bounding-box overlap.
         if (rect.intersects(getBounds())) {
            return true;
         }
      }
      return false;
   }
}
