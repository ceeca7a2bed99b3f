package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * Icon of a subsystem or of the stereotype "domain": a package, that is a tab on the top left of
 * a body, both filling the body of the presentation.
 */
public class PackageIcon extends AbstractLinePresenter {

    /**
     * Whether the label is shown under the icon.
     */
    private boolean showLabel = false;

    /**
     * The tab.
     */
    private BoxFigure tab;

    /**
     * The body under the tab.
     */
    private BoxFigure body;

    /**
     * Read again on every refresh, so changes to its location and size show up at the next
     * refresh.
     */
    private IRectPresentation presentation;

    /**
     * The style setters at the end forward to the parts, so both are created first.
     */
    public PackageIcon(IRectPresentation presentation) {
        this.presentation = presentation;

        tab = new BoxFigure();
        tab.setFilled(true);
        addChild(tab, true);
        // The parts listen on the icon, so they are told of changes to it.
        addFigureListener((FigureListener) tab);

        body = new BoxFigure();
        body.setFilled(true);
        addChild(body, true);
        addFigureListener((FigureListener) body);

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
        tab.setLineWidth(width);
        body.setLineWidth(width);
    }

    public void setLineStyle(int style) {
        tab.setLineStyle(style);
        body.setLineStyle(style);
    }

    public void setArrowStyle(int style) {
        // The arrow style is passed on as the handle size of both parts, so the 7 set in the
        // constructor becomes a handle size of 7.
        tab.setHandleSize(style);
        body.setHandleSize(style);
    }

    /**
     * The fill colour of the tab and the body.
     */
    public void setPosition(Paint paint) {
        tab.setFillColor(paint);
        body.setFillColor(paint);
    }

    /**
     * The tab is 40% of the width and a fifth of the height, and the body fills the rest. For
     * example, location (0,0), width 50 and height 50 give a tab of 20 by 10 at (0,0) and a body
     * of 50 by 40 at (0,10).
     */
    public void refresh() {
        double x = presentation.getLocation().x;
        double y = presentation.getLocation().y;
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        if (showLabel) {
            // Example: height 60 with a label 10 high leaves 50, so the tab is 10 high and the
            // body 40.
            height -= ((ILabelPresentation) presentation).getLabelHeight();
        }
        // A fifth of the height that remains after the label.
        double tabHeight = height / 5;
        tab.setBounds(x, y, width * 0.4, tabHeight);
        body.setBounds(x, y + tabHeight, width, height - tabHeight);
    }
}
