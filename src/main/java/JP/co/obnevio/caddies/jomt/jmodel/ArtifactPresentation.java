package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Hashtable;
import java.util.Observable;

import unnamed.TextMetrics;

/**
 * Artifact node with fixed 40 x 30 minimum size. Its only legal parent is a component
 * presentation.
 */
public class ArtifactPresentation extends ClassifierPresentation implements
        IArtifactPresentation {
    public static final long serialVersionUID = 1160016315923872457L;
    public static final double NAME_TOP_OFFSET = 4;
    public static final double NAME_BOTTOM_OFFSET = 4;
    public static final double NAME_BB_OFFSET = 4;
    public static final double NAME_BT_OFFSET = 4;
    public static final double LINE_OFFSET = 0;
    private boolean nameVisibility = true;

    public boolean isValidModel(UModelElement modelElement) {
        return modelElement instanceof UArtifact && super.isValidModel(modelElement);
    }

    public String getLabel() {
        String label = "";
        // A hidden name gives an empty label, so size and name width are measured on "".
        if (this.getNameVisibility()) {
            label = this.getName();
        }
        return label;
    }

    public boolean getNameVisibility() {
        return super.isNameVisibility();
    }

    public void setNameVisibility(boolean b) {
        this.setChanged();
        // Resizing after the change lets the node shrink or grow with the name's visibility.
        super.setNameVisibility(b);
        this.resize();
    }

    public double getNameWidth() {
    	return TextMetrics.getWidth(this.getFont(), this.getLabel());
    }

    public double getMinWidth() {
        return 40;
    }

    public double getMinHeight() {
        return 30;
    }

    public double getDefaultWidth() {
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return getCustomIconWidth();
        }
        double nw = TextMetrics.getWidth(this.getFont(), this.getLabel());
        // 10 padding each side of the wider of stereotypes and name. A 50-wide name and 30-wide
        // stereotypes give 70. An empty label gives at least 40.
        return Math.max(10.0 + Math.max(this.getStereotypesWidth(),
        		nw)
                + 10.0, this.getMinWidth());
    }

    public double getDefaultHeight() {
        double nh = TextMetrics.getHeight(this.getFont(), this
                        .getLabel());
        // Custom icons take icon height plus one name line, with no minimum applied.
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return getCustomIconHeight() + nh;
        }

        // A 12-high name with no stereotypes gives 4 + 12 + 0 + 4 = 20, raised to the minimum 30.
        return Math.max(NAME_TOP_OFFSET
            + nh
            + this.getStereotypesHeight()
            + NAME_BOTTOM_OFFSET,
            this.getMinHeight());
    }

    /**
     * This loads the attributes of the artifact presentation. It calls the
     * parent class. Currently it does nothing but pass the buck.
     *
     * @param rs storage hashtable
     */
    public void restoreState(Hashtable rs) {
        super.restoreState(rs);
    }

    /**
     * This saves the attributes of the artifact presentation. It calls the
     * parent class. Currently it does nothing but pass the buck.
     *
     * @param ss storage hashtable
     */
    public void storeState(Hashtable ss) {
        super.storeState(ss);
    }

    public void update(Observable o, Object arg) {
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * Set the visibility status of the presentation.
     */
    public void setVisibilities() {
        return;
    }

    /**
     * Resize the presentation.
     */
    public void resize() {
        if (suppressResize) {
            return;
        }
        super.resize();
    }

    /**
     * Determines the legality of aPresentation as a parent for this node.
     *
     * Check legal parent
     * @param jpre parent uml presentation
     * @return true if a legal parent, false if not
     */
    public boolean isLegalParent(IJomtPresentation jpre) {
        if (jpre instanceof IComponentPresentation) {
            return true;
        } else {
            return false;
        }

    }
}
