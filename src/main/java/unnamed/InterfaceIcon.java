package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * Icon of the stereotype "interface": a circle filling the body of the presentation.
 */
public class InterfaceIcon extends AbstractLinePresenter {

    /**
     * Whether the label is shown under the circle.
     */
    private boolean showLabel = false;

    /**
     * The circle.
     */
    private BodyShape circle;

    private IRectPresentation presentation;

    /**
     * The style setters at the end forward to the circle, so it is created first.
     */
    public InterfaceIcon(IRectPresentation presentation) {
        this.presentation = presentation;

        circle = new BodyShape();
        circle.setFilled(true);
        addChild(circle, true);
        addFigureListener((FigureListener) circle);

        // These setters forward with other meanings: setLineStyle sets the circle's start point
        // index and setArrowStyle its handle size, so 1 and 7 land there.
        setLineStyle(1);
        setArrowStyle(7);
        setLineWidth(2);
    }

    /**
     * Only records whether the label is shown; the next refresh takes its height off the circle.
     * While it is set, presentation must be an ILabelPresentation.
     */
    public void setSelected(boolean selected) {
        this.showLabel = selected;
    }

    public void setLineWidth(int width) {
        circle.setLineWidth(width);
    }

    public void setLineStyle(int style) {
        circle.setStartPointIndex(style);
    }

    public void setArrowStyle(int style) {
        circle.setHandleSize(style);
    }

    /**
     * The fill colour of the circle.
     */
    public void setPosition(Paint paint) {
        circle.setFillColor(paint);
    }

    public void refresh() {
        Pnt2d location = presentation.getLocation();
        double height = presentation.getHeight();
        if (showLabel) {
            // For example, a height of 40 with a label 12 high leaves a circle 28 high.
            height -= ((ILabelPresentation) presentation).getLabelHeight();
        }
        // Only the height is reduced; the circle keeps the full width of the presentation.
        circle.setBounds(location.x, location.y, presentation.getWidth(), height);
    }
}
