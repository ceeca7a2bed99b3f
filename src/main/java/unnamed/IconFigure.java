/*
 * Shows a presentation's stereotype icon as a child image figure and keeps that figure in step
 * with the presentation. The constructor looks up the icon by the presentation's icon ID and wraps
 * it in an IconHolder inside a GraphicImageFigure. It also registers the two figures as listeners
 * of each other. refresh re-reads the icon and copies location and size onto the view, and
 * setSelected changes the height it computes.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import javax.swing.ImageIcon;

public class IconFigure extends AbstractLinePresenter {

    private GraphicImageFigure view;
    private IJomtPresentation presentation;
    private boolean showLabel = false;

    public IconFigure(IJomtPresentation presentation) {
        this.presentation = presentation;
        StereotypeDefinition sterotype = UMLProfileManager.instance().getStereotypeDefinition(presentation.getIconID());
        ImageIcon ic = new ImageIcon(sterotype.getIconImage());
        IconHolder i = new IconHolder(ic);
        view = new GraphicImageFigure(i);
        view.setPresentationRef(getPresentationRef());
        view.setResizable(true);
        view.setLocked(true);
        view.addFigureListener((FigureListener) this);
        addChild(view, true);
        addFigureListener((FigureListener) view);
        // Because setLineStyle and setArrowStyle are overridden below with empty bodies, these two
        // calls do nothing here; only setFillStyle reaches the superclass.
        setLineStyle(1);
        setArrowStyle(7);
        setFillStyle(2);
    }

    /**
     * Starts from the bounds height and subtracts the label height while showLabel is set; that
     * case needs an ILabelPresentation. Classifier roles override everything: bounds 100 with
     * label 20 gives 80, but a classifier role always gets 60.
     */
    private double computeHeight() {
        double height = presentation.getBoundsRect().height;
        if (showLabel)
            height -= ((ILabelPresentation)presentation).getLabelHeight();
        if (presentation instanceof IClassifierRolePresentation)
            height = 60;
        return height;
    }

    public void setSelected(boolean value) {
        // Only toggles the label adjustment; the view itself is never selected (it has no
        // presentation, and a selected figure stays in the canvas's selection).
        showLabel = value;
    }

    public void setLineStyle(int value) {
    }

    public void setArrowStyle(int value) {
    }

    public void setLineWidth(int value) {
    }

    public void setDepth(int depth) {
        super.setDepth(depth);
        view.setDepth(depth);
    }

    public void setPosition(Paint point) {
    }

    public void refresh() {
        StereotypeDefinition sterotype = UMLProfileManager.instance().getStereotypeDefinition(presentation.getIconID());
        // Compares Image references, so a new ImageIcon is built only when the stereotype returns
        // a different Image object.
        if (((IconHolder)view.getImage(0)).getImageIcon().getImage() != sterotype.getIconImage())
            ((IconHolder)view.getImage(0)).setIcon(new ImageIcon(sterotype.getIconImage()));
        Pnt2d point = presentation.getLocation();
        view.setPosition(point.x, point.y);
        view.setWidth(presentation.getBoundsRect().width);
        view.setHeight(computeHeight());
    }
}
