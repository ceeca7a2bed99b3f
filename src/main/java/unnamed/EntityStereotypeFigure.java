/*
 * Draws a filled body rectangle and a horizontal line along its lower edge, both sized from the
 * IRectPresentation given to the constructor. refresh re-reads the presentation's location, width
 * and height and repositions both children, so it must be called after the presentation or the
 * selected flag changes. Most style setters pass their value on to both child figures.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * 矩形プレゼンテーションに合わせて、本体と下端の区切り線を描く Figure。
 */
public class EntityStereotypeFigure extends AbstractLinePresenter {

    private boolean labelShown = false;

    private BodyShape body;
    private PolylineFigure line;

    private IRectPresentation presentation = null;

    public EntityStereotypeFigure(IRectPresentation pres) {
        presentation = pres;
        body = new BodyShape();
        body.setFilled(true);
        addChild(body, true);
        // Both children are registered as figure listeners as well as children, so each must
        // implement FigureListener or the cast fails.
        addFigureListener((FigureListener)body);

        line = new PolylineFigure();
        addChild(line, true);
        addFigureListener((FigureListener)line);

        // These values reach the children through the setters below: 1 as start point index, 7 as
        // handle size, and 2 as fill style on both children and this figure.
        setLineStyle(1);
        setArrowStyle(7);
        setFillStyle(2);
    }

    public void setZOrder(int v) {
        super.setZOrder(v);
        body.setZOrder(v - 1);
        // The body is drawn one step below this figure and the line two steps below.
        line.setZOrder(v - 2);
    }

    public void setLineWidth(int v) {
        body.setLineWidth(v);
        line.setLineWidth(v);
    }

    public void refresh() {
        updateBounds();
        updateLine();
    }

    public void setSelected(boolean v) {
        // Only the flag is stored; it takes effect on the next refresh, when the body height drops
        // by the label height.
        this.labelShown = v;
    }

    private double getPresentationWidth() {
        return presentation.getWidth();
    }

    private double getBodyHeight() {
        double v = presentation.getHeight();
        
        
        if (labelShown) {
            // When the flag is set, the presentation must also implement ILabelPresentation or
            // this cast fails.
            v -= ((ILabelPresentation)presentation).getLabelHeight();
        }
        return v;
    }

    private void updateBounds() {
        Pnt2d pt = presentation.getLocation();
        body.setLocation(pt.x, pt.y);
        body.setWidth(getPresentationWidth());
        body.setHeight(getBodyHeight());
    }

    private void updateLine() {

        Pnt2d pt = presentation.getLocation();
        double w = getPresentationWidth();
        double h = getBodyHeight();

        // With location (10,20), width 100, height 60 and a selected label of height 15, the body
        // height is 45 and the line runs from (10,65) to (110,65).
        Pnt2d[] pnts = {
            new Pnt2d(pt.x, pt.y + h),
            new Pnt2d(pt.x + w, pt.y + h)};

        line.setPoints(pnts);
    }

    public void setFillStyle(int v) {
        body.setFillStyle(v);
        line.setFillStyle(v);
        super.setFillStyle(v);
    }

    public void setArrowStyle(int v) {
        body.setHandleSize(v);
        line.setHandleSize(v);

    }

    public void setLineStyle(int v) {
        body.setStartPointIndex(v);
        line.setStartPointIndex(v);

    }

    public void setPosition(Paint v) {
        body.setFillColor(v);
    }

}
