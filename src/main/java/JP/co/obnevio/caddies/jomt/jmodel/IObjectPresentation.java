/*
 * Label presentation for an object backed by a UClassifierRole, with icon notation, base and name
 * visibility, an active flag, a raw List of base stereotypes and text measurement.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;

import java.util.List;

public interface IObjectPresentation extends ILabelPresentation {
    public UClassifierRole getClassifierRole();

    public String getLabelForDBTest();
    public boolean isIconNotation();
    public void setIconNotation(boolean isIconNotation);
    public double getObjectIconWidth();
    public double getObjectIconHeight();
    public boolean getBaseVisibility();
    public void setBaseVisibility(boolean isVisible);
    public boolean getNameVisibility();
    public void setNameVisibility(boolean isVisible);
    public boolean getActive();
    public void setActive(boolean active);
    public List getBaseStereotypes();
    public void notifyRelatedModel();
    /**
     * getNameHeight returns a double, and getLineCount returns an int count for a given label
     * String.
     */
    public double getNameHeight();
    public int getLineCount(String lab);
}
