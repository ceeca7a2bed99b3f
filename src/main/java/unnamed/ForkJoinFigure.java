package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * Draws a fork or a join as a filled bar inside a transparent hit box. Both take the
 * presentation's location and size, so the bar is horizontal or vertical as the presentation is
 * wide or tall.
 */
public class ForkJoinFigure
      extends FigureBase {

   private BoxFigure boxFigure;
   private BoxFigure barFigure;

   public ForkJoinFigure(IUPresentation presentation) {
      setPresentationRef(new PresentationRef(
            presentation.getModel(),
            presentation));
      initFigures();
      // The figures are created before refresh, because refresh reads both of them.
      refresh();
   }

   public void update(Observable o, Object obj) {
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
      boxFigure.setLayer(layer - 1);
      // The bar sits two layers down, under the box.
      barFigure.setLayer(layer - 2);
   }

   /**
    * The bar must exist before the box, because the box registers it as a listener.
    */
   private void initFigures() {
      ensureBar();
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

         boxFigure.addFigureListener(boxFigure);
         boxFigure.addFigureListener(this);

         boxFigure.addFigureListener(barFigure);

         addChild(boxFigure, true);
      }
   }

   private void ensureBar() {
      if (barFigure == null) {
         PresentationRef ref = (PresentationRef)getPresentationRef();
         int layer = getPresentation().getDepth();

         barFigure = new BoxFigure();
         barFigure.setPresentationRef(ref);
         barFigure.setLayer(layer - 2);
         barFigure.setFilled(true);

         addChild(barFigure);
      }
   }

   public void updateStyle() {
      IPseudoStatePresentation presentation = getPresentation();
      // The bar is drawn and filled in the line colour.
      barFigure.setStartPointIndex(2);
      barFigure.setEndPointIndex(2);
      Paint lineColor = ArrowStyleUtil.getLineColorValue(presentation);
      barFigure.setLineColor(lineColor);
      barFigure.setFillColor(lineColor);

      barFigure.setHandleSize(7);
      boxFigure.setHandleStyle(2);
   }

   public void setLayers() {
      barFigure.setZOrder(2);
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

      barFigure.setPosition(loc.x, loc.y);
      barFigure.setWidth(w);
      barFigure.setHeight(h);
   }

   public IPseudoStatePresentation getPresentation() {
      return (IPseudoStatePresentation) ((PresentationRef)getPresentationRef()).
            getPresentation();
   }

   /**
    * Hit testing uses the box only; an empty rectangle always hits once the box exists.
    */
   public boolean intersects(Rectangle2d rec) {
      if (boxFigure == null) {
         return false;
      }
      if (!rec.isEmpty() && !boxFigure.intersects(rec)) {
         return false;
      }
      return true;
   }

}
