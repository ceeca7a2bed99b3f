package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * Draws a shallow history pseudo state as a bordered container, a circle and the three two-point
 * line segments of an "H", with all geometry taken from the presentation.
 */
public class ShallowHistoryFigure extends FigureBase {
    private ContainerFigure outerFigure;
    private BodyShape innerFigure;
    private PolylineFigure[] segments;

    /**
     * Figures are created before refresh because applyDepth dereferences them and would fail on
     * null.
     */
    public ShallowHistoryFigure(IUPresentation presentation) {
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        createFigures();
        refresh();
    }

    public void update(Observable ob, Object o) {
        // An invalid presentation leaves the figure as last drawn.
        if (!((IShallowHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation()).isValid()) {
            return;
        }

        this.refresh();
    }

    public void refresh() {
        this.setDepth(((IShallowHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation()).getDepth());
        this.applyDepth();
        // Creation is guarded by null checks, so after the first call this only reapplies styles
        // and layers.
        this.createFigures();
        this.updateGeometry();
    }

    public void applyDepth() {
        // Depths are relative to the base depth, so a base of 10 gives segments 7, outer 8 and
        // inner 9.
        int k = this.getLayer();
        this.outerFigure.setDepth(k - 2);
        this.innerFigure.setDepth(k - 1);

        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].setDepth(k - 3);
        }
    }

    private void createFigures() {
        // The inner figure must exist first, because the outer figure registers it as a listener.
        this.createInnerFigure();
        this.createOuterFigure();
        this.createSegments();
        this.configureStyles();
        this.setLayers();
    }

    private void createSegments() {
        if (this.segments == null) {
            this.segments = new PolylineFigure[3];

            for (int i = 0; i < 3; ++i) {
                this.segments[i] = new PolylineFigure();
                // Layout writes indexes 0 and 1 of each point array in place, so every segment
                // needs exactly two points.
                Pnt2d[] pnt2ds = new Pnt2d[]{new Pnt2d(), new Pnt2d()};
                this.segments[i].setPoints(pnt2ds);
                this.segments[i].setDepth(-2);
                this.segments[i].setLineWidth(2);
                this.addChild(this.segments[i]);
            }
        }

    }

    private void createOuterFigure() {
        PresentationRef n = (PresentationRef) this.getPresentationRef();
        int depth = ((IShallowHistoryPresentation) n.getPresentation()).getDepth();
        if (this.outerFigure == null) {
            this.outerFigure = new ContainerFigure();
            this.outerFigure.setFlags(0 | 1 | 4);
            this.outerFigure.setPresentationRef(n);
            this.outerFigure.setDepth(depth - 1);
            this.outerFigure.setLineWidth(0.0F);
            // The outer figure, this figure and the inner figure all receive the outer figure's
            // events.
            this.outerFigure.addFigureListener(this.outerFigure);
            this.outerFigure.addFigureListener(this);
            this.outerFigure.addFigureListener(this.innerFigure);
            this.addChild(this.outerFigure, true);
        }

    }

    private void createInnerFigure() {
        PresentationRef n = (PresentationRef) this.getPresentationRef();
        IShallowHistoryPresentation presentation = (IShallowHistoryPresentation) n.getPresentation();
        Pnt2d location = presentation.getLocation();
        int depth = presentation.getDepth();
        if (this.innerFigure == null) {
            this.innerFigure = new BodyShape(location.x, location.y, presentation.getWidth(), presentation.getHeight());
            this.innerFigure.setPresentationRef(n);
            this.innerFigure.setFilled(false);
            this.innerFigure.setDepth(depth - 2);
            this.innerFigure.setLineWidth(2);
            this.addChild(this.innerFigure);
        }

    }

    public void configureStyles() {
        IPseudoStatePresentation presentation = (IPseudoStatePresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        this.innerFigure.setHandleSize(7);
        this.innerFigure.setFilled(true);
        this.innerFigure.setStartPointIndex(2);
        this.innerFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        this.outerFigure.setHandleStyle(2);

        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].setStartPointIndex(2);
        }

    }

    public void setLayers() {
        this.innerFigure.setLayer(2);
        this.outerFigure.setLayer(1);
    }

    public void updateGeometry() {
        this.layoutOuterFigure();
        this.layoutInnerFigure();
        this.layoutSegments();
    }

    // Segments 0 to 2 form the letter "H", centred in the circle.
    private void layoutSegments() {
        IShallowHistoryPresentation presentation = (IShallowHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The point array is edited in place and then passed back to the segment.
        Pnt2d[] pnt2ds = this.segments[0].getPoints();
        // With width 36 and height 24 the legs sit at x 13 and 23 from y 8 to 16, joined at y 12.
        pnt2ds[0].set(location.x + 13.0 * width / 36.0, location.y + height / 3.0);
        pnt2ds[1].set(location.x + 13.0 * width / 36.0, location.y + 2.0 * height / 3.0);
        this.segments[0].setPoints(pnt2ds);
        this.segments[0].setVisible(true);
        Pnt2d[] pnt2ds1 = this.segments[1].getPoints();
        pnt2ds1[0].set(location.x + 23.0 * width / 36.0, location.y + height / 3.0);
        pnt2ds1[1].set(location.x + 23.0 * width / 36.0, location.y + 2.0 * height / 3.0);
        this.segments[1].setPoints(pnt2ds1);
        this.segments[1].setVisible(true);
        Pnt2d[] pnt2ds2 = this.segments[2].getPoints();
        pnt2ds2[0].set(location.x + 13.0 * width / 36.0, location.y + height / 2.0);
        pnt2ds2[1].set(location.x + 23.0 * width / 36.0, location.y + height / 2.0);
        this.segments[2].setPoints(pnt2ds2);
        this.segments[2].setVisible(true);
    }

    private void layoutInnerFigure() {
        IShallowHistoryPresentation presentation = (IShallowHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        this.innerFigure.setLocation(location.x, location.y);
        this.innerFigure.setWidth(width);
        this.innerFigure.setHeight(height);
    }

    private void layoutOuterFigure() {
        IShallowHistoryPresentation presentation = (IShallowHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        this.outerFigure.setLocation(location.x, location.y);
        this.outerFigure.setWidth(width);
        this.outerFigure.setHeight(height);
    }

    public boolean intersects(Rectangle2d rectangle2d) {
        // Without an outer figure nothing intersects; with one, an empty rectangle always counts
        // as a hit, otherwise the outer figure decides.
        return this.outerFigure == null ? false : (!rectangle2d.isEmpty() && !this.outerFigure.intersects(rectangle2d) ? false : true);
    }
}
