/*
 * Draws a pseudo state as a filled diamond polygon inside a box with zero line width. Both child
 * figures follow the presentation's location, size and depth. Construction and each update on a
 * valid presentation run refresh, which resets the layers, creates any missing children, restyles
 * them and recomputes the geometry. Children are built only once, so later refreshes restyle and
 * move the same two figures.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

import java.util.Observable;

public class PseudoStateFigure
      extends FigureBase {

   private BoxFigure boxFigure;
   private PolygonFigure shapeFigure;

   public PseudoStateFigure(IPseudoStatePresentation presentation) {
      setPresentationRef(new PresentationRef(
            presentation.getModel(),
            presentation));
      initFigures();
      refresh();
   }

   public void update(Observable o, Object obj) {
      // Updates that arrive after the presentation stops being valid are ignored.
      if (!getPresentation().isValid()) {
         return;
      }
      refresh();
   }

   public void refresh() {
      int layer = getPresentation().getDepth();
      setLayer(layer);
      updateLayers();

      initFigures();

      updateGeometry();
   }

   public void updateLayers() {
      int layer = getLayer();
      // Both layers derive from the figure's layer, so a depth of 10 gives the box 9 and the
      // polygon 8.
      boxFigure.setLayer(layer - 1);
      shapeFigure.setLayer(layer - 2);

   }

   private void initFigures() {
      // The shape must come first because ensureBox registers shapeFigure as a listener of the
      // box; in the other order it would register null.
      ensureShape();
      ensureBox();
      updateStyle();
      setLayers();
   }

   private void ensureBox() {
      if (boxFigure == null) {
         PresentationRef ref = (PresentationRef)getPresentationRef();
         int layer = getPresentation().getDepth();

         boxFigure = new BoxFigure();

         boxFigure.setFlags(0 | 1 | 4);
         boxFigure.setPresentationRef(ref);
         boxFigure.setLayer(layer - 1);
         boxFigure.setLineWidth(0.0f);

         // The box reports its changes to itself, to this figure and to the polygon.
         boxFigure.addFigureListener(boxFigure);
         boxFigure.addFigureListener(this);

         boxFigure.addFigureListener(shapeFigure);

         addChild(boxFigure, true);

      }
   }

   private void ensureShape() {
      if (shapeFigure == null) {
         PresentationRef ref = (PresentationRef)getPresentationRef();
         int layer = getPresentation().getDepth();

         Pnt2d[] points = {
                          new Pnt2d(), new Pnt2d(), new Pnt2d(), new Pnt2d()};
         shapeFigure = new PolygonFigure(points);
         shapeFigure.setPresentationRef(ref);
         shapeFigure.setLayer(layer - 2);

         // This replaces the depth-based layer set just above. The refresh that follows
         // construction puts it back to depth minus 2 through updateLayers.
         shapeFigure.setLayer(2);
         shapeFigure.setFilled(true);


         addChild(shapeFigure);
      }
   }

   public void updateStyle() {

      IPseudoStatePresentation presentation = getPresentation();
      // Start point index, fill color and handle size are set on each refresh, so a changed fill
      // color on the presentation is picked up.
      shapeFigure.setStartPointIndex(2);
      shapeFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));

      shapeFigure.setHandleSize(7);
      boxFigure.setHandleStyle(2);
   }

   public void setLayers() {
      // The polygon gets the higher z-order, 2, and the box gets 1.
      shapeFigure.setZOrder(2);
      boxFigure.setZOrder(1);

   }

   public void updateGeometry() {
      IPseudoStatePresentation presentation = getPresentation();

      Pnt2d loc = presentation.getLocation();
      double w = presentation.getWidth();
      double h = presentation.getHeight();

      boxFigure.setPosition(loc.x, loc.y);
      boxFigure.setWidth(w);
      boxFigure.setHeight(h);


      // Edits the polygon's own vertex array in place, then passes it back so setPoints rebuilds
      // the AWT polygon and the bounds. The in-place edits alone would not mark the figure
      // modified. At location (10,20), width 40 and height 30, the vertices are left (10,35), top
      // (30,20), right (50,35) and bottom (30,50).
      Pnt2d[] polygon_point = shapeFigure.getPoints();
      polygon_point[0].set(loc.x,(loc.y + (h / 2.0)));
      polygon_point[1].set((loc.x + (w / 2.0)),loc.y);
      polygon_point[2].set((loc.x + w), (loc.y + (h / 2.0)));
      polygon_point[3].set((loc.x + (w / 2.0)), (loc.y + h));

      shapeFigure.setPoints(polygon_point);
   }


   public IPseudoStatePresentation getPresentation() {
      return (IPseudoStatePresentation) ((PresentationRef)getPresentationRef()).
            getPresentation();
   }

   public boolean intersects(Rectangle2d rec) {
      // Nothing is hit before the box exists. After that an empty rectangle always hits, and
      // otherwise the box's own test decides.
      if (boxFigure == null) {
         return false;
      }
      if (!rec.isEmpty() && !boxFigure.intersects(rec)) {
         return false;
      }
      return true;
   }

}
