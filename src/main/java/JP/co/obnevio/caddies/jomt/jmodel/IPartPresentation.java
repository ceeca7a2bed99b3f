/*
 * Label presentation for a part backed by a UProperty, with name, multiplicity and type
 * visibility, an internal or external flag, text measurement and port adjustment.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

public interface IPartPresentation extends ILabelPresentation {
    /**
     * Part kind codes: INTERNAL_PART is 0 and EXTERNAL_PART is 1, while isInternalPart and
     * setInternalPart use a boolean.
     */
    public static final int INTERNAL_PART = 0;
    public static final int EXTERNAL_PART = 1;
    
    public UProperty getProperty();


    public boolean getNameVisibility();
    public void setNameVisibility(boolean isVisible);
    public boolean getMultiplicityVisibility();
    public void setMultiplicityVisibility(boolean isVisible);
    public void notifyRelatedModel();
    public boolean isInternalPart();    
    public void setInternalPart(boolean newInternalPart);
    public boolean getTypeVisibility();
    public void setTypeVisibility(boolean typeVisibility);
    public String getNameAndType();
    public int getLineCount(String name);
    public double getMultiLineStringHeight(String string);
    /**
     * adjustPorts takes two rectangles, the second named partPortRect, and returns nothing.
     */
    public void adjustPorts(
        Rectangle2d rectangle,
        Rectangle2d partPortRect);
    /**
     * Overload of getLabel that takes a boolean, beside the no-argument getLabel inherited from
     * ILabelPresentation.
     */
    public String getLabel(boolean isLabel);
    public void removeRelations();
}
