/*
 * Draws a stub-state presentation from three children: an outline box over the full bounds, a thin
 * inner box along its top edge, and a label. The constructor creates the children once and then
 * calls refresh. Each later change notice reruns refresh unless the presentation is invalid;
 * refresh sets depths from the presentation and lays the children out again.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class StubStateFigure extends FigureBase {

    // variables for children

    private BoxFigure outline;
    private BoxFigure innerBox;

    // Constructor

    public StubStateFigure(IUPresentation presentation) {
        // The presentation's model and the presentation itself are wrapped in one PresentationRef,
        // which the outline, the inner box and the label are all given.
        setPresentationRef(new PresentationRef(presentation.getModel(),
                presentation));
        createChildren();
        refresh();
    }

    // change notification

    public void update(Observable observed, Object arg) {
        IStubStatePresentation p = (IStubStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        if (!p.isValid()) {
            return;
        }
        refresh();
    }

    public void refresh() {
        IStubStatePresentation p = (IStubStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        setDepth(p.getDepth());
        adjustDepths();
        updateGeometry();
    }

    public void adjustDepths() {
        // With base 10: outline 9, inner box and label 8.
        int base = getLayer();
        outline.setDepth(base - 1);
        innerBox.setDepth(base - 2);
        primaryNode.setDepth(base - 2);
    }

    private void createChildren() {
        // outline must be created first, because createInnerBox registers the inner box as a
        // listener on it; the two styling steps need all three children to exist.
        createOutline();
        createInnerBox();
        createLabel();
        styleLabel();
        styleShapes();
    }

    private void createLabel() {

        PresentationRef ref = (PresentationRef) getPresentationRef();

        int depth = ((IStubStatePresentation) ref.getPresentation()).getDepth();

        if (this.primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel(ref);
            addChild(primaryNode);

            // This creation-time depth, like those in the other create methods, is replaced by
            // adjustDepths during the refresh that follows in the constructor.
            primaryNode.setDepth(depth - 1);

            primaryNode.setLineStyle(1);

            primaryNode.setLineWidth(0.0f);

            int flags = 0 | 0x40 | 0x80 | 0x40000000;
            primaryNode.setFlags(flags);
        }

    }

    private void createInnerBox() {

        PresentationRef ref = (PresentationRef) getPresentationRef();
        IStubStatePresentation p = (IStubStatePresentation) ref.getPresentation();
        Pnt2d loc = p.getLocation();

        int depth = p.getDepth();

        if (this.innerBox == null) {
            innerBox = new BoxFigure(loc.x, loc.y, p.getWidth(),
                    p.getHeight());

            innerBox.setPresentationRef(ref);
            innerBox.setFilled(true);
            innerBox.setDepth(depth - 2);
            innerBox.setLineWidth(2);

            outline.addFigureListener(innerBox);
            addChild(innerBox);
        }

    }

    private void createOutline() {

        PresentationRef ref = (PresentationRef) getPresentationRef();
        int depth = ((IStubStatePresentation) ref.getPresentation()).getDepth();

        if (this.outline == null) {
            this.outline = new BoxFigure();

            // set the style flags
            int flags = 0 | 1 | 4;
            outline.setFlags(flags);

            outline.setPresentationRef(ref);

            outline.setLineWidth(0.0f);
            outline.setDepth(depth - 1);
            outline.addFigureListener(outline);
            outline.addFigureListener(this);
            addChild(outline, true);
        }
    }

    public void styleLabel() {
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        // Called again from every updateGeometry, so this layer and the fill colour from the
        // inherited fillColors array are reapplied on each refresh.
        innerBox.setLayer(7);
        innerBox.setFillColor(fillColors[2]);
        innerBox.setLineStyle(2);
        outline.setHandleStyle(2);
    }

    public void styleShapes() {
        primaryNode.applyShapeStyle(1);
        innerBox.setCornerRadius(2);
        outline.setCornerRadius(1);
    }

    public void updateGeometry() {
        IStubStatePresentation p = (IStubStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d loc = p.getLocation();
        double w = p.getWidth();
        double h = p.getHeight();

        // The inner box spans the full width but is fixed at 3 units high.
        innerBox.setLocation(loc.x, loc.y);
        innerBox.setWidth(w);
        innerBox.setHeight(3.0);

        styleLabel();
        // The label is centred horizontally: location x 100, width 80 and text width 40 give x =
        // 100 + 40 - 20 = 120.
        double width = TextMetrics.measureWidth(p.getFont(), p.getLabel());
        primaryNode.moveTo(loc.x + w / 2 - width / 2, loc.y + h + 10);
        primaryNode.setTextValue(p.getLabel());
        primaryNode.setName(p.getLabel());
        primaryNode.setFont(p.getFont());
        // setBounds places the label at loc.y + 3 + 3, just below the inner box, with the
        // presentation's label height.
        primaryNode.setBounds(loc.x + w / 2 - width / 2,
                loc.y + innerBox.getHeight() + 3,
                width, p.getLabelHeight());
        outline.setLocation(loc.x, loc.y);
        outline.setWidth(w);
        outline.setHeight(h);
    }

}
