/*
 * Draws a deep-history pseudo-state as a filled body shape with a same-sized container around it,
 * plus six two-point line segments drawn over them. Both the constructor and refresh read
 * location, size and depth from the IDeepHistoryPresentation behind the presentation ref.
 * createFigures builds each child only while its field is null, so refresh can call it repeatedly;
 * it then restyles the children and resets their layers. updateGeometry then moves every child to
 * match the presentation's current bounds. update reruns refresh only while the presentation
 * reports itself valid.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class DeepHistoryFigure extends FigureBase {
    private ContainerFigure outerFigure;
    private BodyShape innerFigure;
    private PolylineFigure[] segments;

    /**
     * The presentation ref must be set first, because every create and layout method reads the
     * presentation through it.
     */
    public DeepHistoryFigure(IUPresentation presentation) {
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        createFigures();
        refresh();
    }

    /**
     * An invalid presentation leaves the figure exactly as it was.
     */
    public void update(Observable ob, Object o) {
        if (!((IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation()).isValid()) {
            return;
        }

        this.refresh();
    }

    public void refresh() {
        // applyDepth dereferences the children, which already exist here because the constructor
        // calls createFigures before refresh.
        this.setDepth(((IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation()).getDepth());
        this.applyDepth();
        this.createFigures();
        this.updateGeometry();
    }

    /**
     * Children get depths offset from this figure's layer: segments k-3, outer k-2, inner k-1. For
     * example, layer 5 gives segments 2, outer 3 and inner 4. This replaces the depths set during
     * creation.
     */
    public void applyDepth() {
        int k = this.getLayer();
        this.outerFigure.setDepth(k - 2);
        this.innerFigure.setDepth(k - 1);

        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].setDepth(k - 3);
        }
    }

    /**
     * The inner figure must be built before the outer one, because createOuterFigure registers
     * innerFigure as a listener and would otherwise register null.
     */
    private void createFigures() {
        this.createInnerFigure();
        this.createOuterFigure();
        this.createSegments();
        this.configureStyles();
        this.setLayers();
    }

    private void createSegments() {
        // Segments are created only once; later calls keep the existing polylines and their
        // points.
        if (this.segments == null) {
            this.segments = new PolylineFigure[6];

            for (int i = 0; i < 6; ++i) {
                this.segments[i] = new PolylineFigure();
                // Placeholder endpoints that the layout methods later overwrite in place.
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
        int depth = ((IDeepHistoryPresentation) n.getPresentation()).getDepth();
        if (this.outerFigure == null) {
            this.outerFigure = new ContainerFigure();
            this.outerFigure.setFlags(0 | 1 | 4);
            this.outerFigure.setPresentationRef(n);
            // The creation depths (outer depth-1, inner depth-2) last only until applyDepth
            // overrides them from the layer.
            this.outerFigure.setDepth(depth - 1);
            this.outerFigure.setLineWidth(0.0F);
            // Outer figure events go to the outer figure itself, to this figure and to the inner
            // shape.
            this.outerFigure.addFigureListener(this.outerFigure);
            this.outerFigure.addFigureListener(this);
            this.outerFigure.addFigureListener(this.innerFigure);
            this.addChild(this.outerFigure, true);
        }

    }

    private void createInnerFigure() {
        PresentationRef n = (PresentationRef) this.getPresentationRef();
        IDeepHistoryPresentation presentation = (IDeepHistoryPresentation) n.getPresentation();
        Pnt2d location = presentation.getLocation();
        int depth = presentation.getDepth();
        if (this.innerFigure == null) {
            // The shape starts at the presentation's bounds and unfilled; configureStyles switches
            // filling on immediately afterwards.
            this.innerFigure = new BodyShape(location.x, location.y, presentation.getWidth(), presentation.getHeight());
            this.innerFigure.setPresentationRef(n);
            this.innerFigure.setFilled(false);
            this.innerFigure.setDepth(depth - 2);
            this.innerFigure.setLineWidth(2);
            this.addChild(this.innerFigure);
        }

    }

    /**
     * Runs on every refresh, so the fill colour is re-read from the presentation each time.
     */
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

    /**
     * Outer and inner figures get identical bounds, and each segment is placed at fixed fractions
     * of those bounds.
     */
    public void updateGeometry() {
        this.layoutOuterFigure();
        this.layoutInnerFigure();
        this.layoutLeftSegments();
        this.layoutRightSegments();
    }

    // Segments 3 to 5 form the star to the right of the "H".
    private void layoutRightSegments() {
        // Example with location (0,0) and size 24x24: segment 3 runs from (14.256, 9) to (17.736,
        // 11). Segment 4 swaps the x values to form the other diagonal. Segment 5 is vertical at
        // x=16, from y=8 to y=12.
        IDeepHistoryPresentation presentation = (IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Each point array is changed in place and then handed back through setPoints.
        Pnt2d[] pnt2ds = this.segments[3].getPoints();
        pnt2ds[0].set(location.x + 0.594 * width, location.y + 3.0 * height / 8.0);
        pnt2ds[1].set(location.x + 0.739 * width, location.y + 11.0 * height / 24.0);
        this.segments[3].setPoints(pnt2ds);
        this.segments[3].setVisible(true);
        Pnt2d[] pnt2ds1 = this.segments[4].getPoints();
        pnt2ds1[0].set(location.x + 0.739 * width, location.y + 3.0 * height / 8.0);
        pnt2ds1[1].set(location.x + 0.594 * width, location.y + 11.0 * height / 24.0);
        this.segments[4].setPoints(pnt2ds1);
        this.segments[4].setVisible(true);
        Pnt2d[] pnt2ds2 = this.segments[5].getPoints();
        pnt2ds2[0].set(location.x + 2.0 * width / 3.0, location.y + height / 3.0);
        pnt2ds2[1].set(location.x + 2.0 * width / 3.0, location.y + height / 2.0);
        this.segments[5].setPoints(pnt2ds2);
        this.segments[5].setVisible(true);
    }

    // Segments 0 to 2 form the letter "H".
    private void layoutLeftSegments() {
        IDeepHistoryPresentation presentation = (IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Example with location (0,0) and size 36x36: the verticals sit at x=9 and x=16 and run
        // from y=12 to y=24. The crossbar joins them at y=18.
        Pnt2d[] pnt2ds = this.segments[0].getPoints();
        pnt2ds[0].set(location.x + width / 4.0, location.y + height / 3.0);
        pnt2ds[1].set(location.x + width / 4.0, location.y + 2.0 * height / 3.0);
        this.segments[0].setPoints(pnt2ds);
        this.segments[0].setVisible(true);
        Pnt2d[] pnt2ds1 = this.segments[1].getPoints();
        pnt2ds1[0].set(location.x + 4.0 * width / 9.0, location.y + height / 3.0);
        pnt2ds1[1].set(location.x + 4.0 * width / 9.0, location.y + 2.0 * height / 3.0);
        this.segments[1].setPoints(pnt2ds1);
        this.segments[1].setVisible(true);
        Pnt2d[] pnt2ds2 = this.segments[2].getPoints();
        pnt2ds2[0].set(location.x + width / 4.0, location.y + height / 2.0);
        pnt2ds2[1].set(location.x + 4.0 * width / 9.0, location.y + height / 2.0);
        this.segments[2].setPoints(pnt2ds2);
        this.segments[2].setVisible(true);
        this.segments[2].setVisible(true);
    }

    private void layoutInnerFigure() {
        IDeepHistoryPresentation presentation = (IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        this.innerFigure.setLocation(location.x, location.y);
        this.innerFigure.setWidth(width);
        this.innerFigure.setHeight(height);
    }

    private void layoutOuterFigure() {
        IDeepHistoryPresentation presentation = (IDeepHistoryPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        this.outerFigure.setLocation(location.x, location.y);
        this.outerFigure.setWidth(width);
        this.outerFigure.setHeight(height);
    }

    /**
     * Returns false when there is no outer figure yet. An empty rectangle counts as a hit; any
     * other rectangle is tested against the outer figure's bounds.
     */
    public boolean intersects(Rectangle2d rectangle2d) {
        return this.outerFigure == null ? false : (!rectangle2d.isEmpty() && !this.outerFigure.intersects(rectangle2d) ? false : true);
    }
}
