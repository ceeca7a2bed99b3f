package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * 矩形プレゼンテーションに合わせて、本体と下端の区切り線を描く Figure。
 */
public class EntityStereotypeFigure extends StereotypeFigure {

    private boolean labelShown = false;

    private BodyShape body;
    private SeparatorFigure line;

    private IRectPresentation presentation = null;

    public EntityStereotypeFigure(IRectPresentation pres) {
        presentation = pres;
        body = new BodyShape();
        body.h(true);
        // Body and separator are added as child figures and also registered as listeners of this
        // figure.
        a(body, true);
        b((FigureListener)body);

        line = new SeparatorFigure();
        a(line, true);
        b((FigureListener)line);

        setLineStyle(1);
        setArrowStyle(7);
        setFillMode(2);
    }

    /**
     * Keeps the parts just below the figure: body at v-1 and the line at v-2, so for v=10 the body
     * is 9 and the line is 8.
     */
    public void setZOrder(int v) {
        super.setZOrder(v);
        body.i(v - 1);
        line.i(v - 2);
    }

    public void setLineWidth(int v) {
        body.j(v);
        line.j(v);
    }

    public void refresh() {
        updateBounds();
        updateLine();
    }

    public void setSelected(boolean v) {
        this.labelShown = v;
    }

    private double getPresentationWidth() {
        return presentation.getWidth();
    }

    private double getBodyHeight() {
        double v = presentation.getHeight();
        
        
        // While labelShown is set, the label height is subtracted, so the body and line end above
        // the label; the presentation must then be an ILabelPresentation or the cast fails.
        if (labelShown) {
            v -= ((ILabelPresentation)presentation).getLabelHeight();
        }
        return v;
    }

    private void updateBounds() {
        Pnt2d pt = presentation.getLocation();
        body.b(pt.x, pt.y);
        body.b(getPresentationWidth());
        body.a(getBodyHeight());
    }

    /**
     * Horizontal separator along the body's bottom edge: for location (10,20), width 100 and body
     * height 50, it runs from (10,70) to (110,70).
     */
    private void updateLine() {

        Pnt2d pt = presentation.getLocation();
        double w = getPresentationWidth();
        double h = getBodyHeight();

        Pnt2d[] pnts = {
            new Pnt2d(pt.x, pt.y + h),
            new Pnt2d(pt.x + w, pt.y + h)};

        line.a(pnts);
    }

    public void setFillMode(int v) {
        body.f(v);
        line.f(v);
        super.setFillMode(v);
    }

    public void setArrowStyle(int v) {
        body.l(v);
        line.l(v);

    }

    public void setLineStyle(int v) {
        body.h(v);
        line.h(v);

    }

    public void setPosition(ValueBase v) {
        body.a(v);
    }

}
