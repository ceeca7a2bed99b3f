/*
 * Draws a rectangle presentation as one container figure that takes the presentation's bounds,
 * line color, line style and line width. The constructor and every valid update call refresh.
 * refresh rebases the depth, ensures the container exists through updateBounds, copies location
 * and size, then applies fill and line settings. The presentation reference is built with no model
 * element.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;

import java.util.Observable;

public class RectangleFigure extends FigureBase {

    private ContainerFigure view;

    /**
     * コンストラクタ<br>
     */
    public RectangleFigure(IRectPresentation r) {
        setPresentationRef(new PresentationRef(null, r));
        setDepth(r.getDepth());
        updateBounds();
        refresh();
    }

    public void updateBounds() {
        IRectPresentation r = (IRectPresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        int topDepth = r.getDepth();
        Pnt2d loc = r.getLocation();
        double wi = r.getWidth();
        double he = r.getHeight();
        // The container is built only once; later calls reapply only style and line style. refresh
        // therefore copies the bounds itself.
        if (view == null) {
            view = new ContainerFigure();
            view.setPosition(loc.x, loc.y);
            view.setWidth(wi);
            view.setHeight(he);
            view.setLineStyle(2);
            view.setFlags(0 | 1 | 4);
            view.setDepth(topDepth - 1);
            view.setPresentationRef(getPresentationRef());
            view.setFilled(true);
            view.setLineStyle(0);
            view.addFigureListener(view);
            view.addFigureListener(this);
            addChild(view, true);
        }
        updateStyle();
        // updateDepth sets line style 3. refresh later replaces it in updateFill with the
        // presentation's own line style index.
        updateDepth();
    }

    public void updateStyle() {
        // This cast needs the concrete RectPresentation, not just the interface the constructor
        // accepts.
        RectPresentation presentation = (RectPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        view.setHandleStyle(2);
        Paint paint = ArrowStyleUtil.getLineColorValue(presentation);
        view.setLineColor(paint);
        view.setHandleSize(7);
    }

    public void updateDepth() {
        view.setLineStyle(3);
    }

    public void update(Observable source, Object arg) {
        IRectPresentation p = (IRectPresentation)((PresentationRef) getPresentationRef()).getPresentation();
        if(!p.isValid()){return;}
        refresh();
    }

    public void refresh() {
        IRectPresentation r = (IRectPresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        setDepth(r.getDepth());
        // updateLayer runs before updateBounds and touches the container, so it relies on the
        // constructor having already called updateBounds.
        updateLayer();
        updateBounds();
        Pnt2d loc = r.getLocation();
        double wi = r.getWidth();
        double he = r.getHeight();
        view.setPosition(loc.x, loc.y);
        view.setWidth(wi);
        view.setHeight(he);
        updateFill();
        updateLineStyle();
    }

    public void updateFill() {
        IRectPresentation p = (IRectPresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        view.setFillStyle(5);
        // The line style is taken from the presentation's line style index.
        int layerIndex = ArrowStyleUtil.getLineStyleIndex(p);
        view.setLineStyle(layerIndex);
    }

    public void updateLineStyle() {
        IRectPresentation pres = (IRectPresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        int lineWidth = ArrowStyleUtil.getLineWidth(pres);
        view.setLineWidth(lineWidth);
    }

    public void updateLayer() {
        int topDepth = getLayer();
        view.setDepth(topDepth - 1);
    }

    public boolean isVisibleIn(Rectangle2d bounds) {
        // Empty bounds count as showing everything. Otherwise the figure is visible only when the
        // container exists and intersects the bounds.
        if(bounds.isEmpty()) return true;
        if(view == null) return false;
        if(view.intersects(bounds)) return true;
        return false;
    }
}
