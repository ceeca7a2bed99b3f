package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * Icon of the stereotype "entity": a circle standing on a horizontal line, both filling the body
 * of the presentation.
 */
public class RectangleFigure2 extends AbstractLinePresenter {

    /**
     * Whether the label is shown under the icon.
     */
    private boolean showLabel = false;

    /**
     * The circle.
     */
    private BodyShape circle;

    /**
     * The line under the circle.
     */
    private PolylineFigure baseLine;

    private IRectPresentation presentation;

    /**
     * The style setters at the end forward to the parts, so both are created first.
     */
    public RectangleFigure2(IRectPresentation presentation) {
        this.presentation = presentation;

        circle = new BodyShape();
        circle.setFilled(true);
        addChild(circle, true);
        addFigureListener((FigureListener) circle);

        baseLine = new PolylineFigure(new Pnt2d[] {new Pnt2d(), new Pnt2d()});
        addChild(baseLine, true);
        addFigureListener((FigureListener) baseLine);

        setLineStyle(1);
        setArrowStyle(7);
        setLineWidth(2);
    }

    /**
     * Only records whether the label is shown; the next refresh takes its height off the icon.
     * While it is set, presentation must be an ILabelPresentation.
     */
    public void setSelected(boolean selected) {
        this.showLabel = selected;
    }

    public void setLineWidth(int width) {
        circle.setLineWidth(width);
        baseLine.setLineWidth(width);
    }

    public void setLineStyle(int style) {
        circle.setStartPointIndex(style);
        baseLine.setStartPointIndex(style);
    }

    /**
     * Only the circle takes the arrow style; the line never does.
     */
    public void setArrowStyle(int style) {
        circle.setHandleSize(style);
    }

    /**
     * The fill colour of the circle.
     */
    public void setPosition(Paint paint) {
        circle.setFillColor(paint);
    }

    /**
     * The line lies on the bottom edge of the body and the circle fills the body above it. For
     * example, location (0,0), width 25 and height 25 give a circle of 25 by 25 at (0,0) and a
     * line from (0,25) to (25,25).
     */
    public void refresh() {
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        if (showLabel) {
            height -= ((ILabelPresentation) presentation).getLabelHeight();
        }
        circle.setBounds(location.x, location.y, width, height);

        Pnt2d[] points = baseLine.getPoints();
        points[0].set(location.x, location.y + height);
        points[1].set(location.x + width, location.y + height);
        baseLine.setPoints(points);
    }
}
