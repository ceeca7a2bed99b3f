package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;

import java.util.Observable;

/**
 * The activation bar on a lifeline: a filled box at the presentation's location and size. It is
 * shown only while the presentation is visible.
 */
public class ActivationController extends FigureBase {

    // variables for children

    private BoxFigure bar;

    // Constructor

    public ActivationController(IActivationPresentation presentation) {
        // The reference must be set before createChildren, because createBar reads the depth from
        // it.
        setPresentationRef(new PresentationRef(presentation.getModel(),
                presentation));
        // The bar is built before refresh, since adjustDepths and updateGeometry use it without a
        // null check.
        createChildren();
        refresh();
    }

    // change notification

    public void update(Observable observed, Object arg) {
        IActivationPresentation p = getActivationPresentation();
        // Notifications for a presentation that is no longer valid are ignored, and the last drawn
        // geometry stays.
        if (!p.isValid()) {
            return;
        }
        refresh();
    }

    public void refresh() {
        IActivationPresentation p = getActivationPresentation();
        setDepth(p.getDepth());
        // The depth is set before adjustDepths, which derives the bar's depth from getLayer.
        adjustDepths();
        styleBar();
        updateGeometry();
    }

    /**
     * The bar sits one step below the base depth.
     */
    public void adjustDepths() {
        int base = getLayer();
        // For example, a base layer of 5 puts the bar at depth 4.
        bar.setDepth(base - 1);
    }

    private void createChildren() {
        createBar();
        styleBar();
    }

    private void createBar() {

        PresentationRef ref = (PresentationRef) getPresentationRef();

        int depth = getActivationPresentation().getDepth();

        // This check stops a second call from adding a second bar child.
        if (this.bar == null) {
            bar = new BoxFigure();

            // set style flags
            int flags = 0 | 1 | 4;
            bar.setFlags(flags);

            bar.setPresentationRef(ref);
            // At creation the bar's depth comes from the presentation's depth minus one. Each
            // refresh then recomputes it from getLayer.
            bar.setDepth(depth - 1);
            bar.setFilled(true);
            bar.addFigureListener(bar);
            // The bar listens both to itself and to this controller.
            bar.addFigureListener(this);
            addChild(bar, true);
        }

    }

    /**
     * This runs from createChildren and again on every refresh, so style changes on the
     * presentation reach the bar.
     */
    public void styleBar() {
        IActivationPresentation p = getActivationPresentation();
        bar.setLineStyle(0);
        bar.setHandleStyle(2);
        bar.setHandleSize(7);
        bar.setFillColor(ArrowStyleUtil.getFillColorValue(p));
        // A null color leaves the bar's current line color unchanged.
        Paint lineColor = ArrowStyleUtil.getLineColorValue(p);
        if (lineColor != null) {
            bar.setLineColor(lineColor);
        }
    }

    public void updateGeometry() {
        IActivationPresentation p = getActivationPresentation();
        Pnt2d loc = p.getLocation();

        bar.setLocation(loc.x, loc.y);
        bar.setWidth(p.getWidth());
        bar.setHeight(p.getHeight());

        // A hidden activation keeps its geometry but is neither drawn nor selectable.
        bar.setVisible(p.getVisibility());
        bar.setSelectable(p.getVisibility());
    }

    public IActivationPresentation getActivationPresentation() {
        return (IActivationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    /**
     * Hit testing uses the bar only; an empty rectangle always hits once the bar exists.
     */
    public boolean intersects(Rectangle2d r) {
        if (bar == null) {
            return false;
        }
        if (!r.isEmpty() && !bar.intersects(r)) {
            return false;
        }
        return true;
    }

}
