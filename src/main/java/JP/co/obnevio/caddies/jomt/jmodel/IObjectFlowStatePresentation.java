/*
 * Simple state presentation for a UObjectFlowState, with icon size, base and name visibility, and
 * height queries.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;

public interface IObjectFlowStatePresentation extends ISimpleStatePresentation {
    public UObjectFlowState getObjectFlowState();

    public double getObjectIconWidth();

    public double getObjectIconHeight();

    public boolean getBaseVisibility();

    public void setBaseVisibility(boolean isVisible);

    public boolean getNameVisibility();

    public void setNameVisibility(boolean isVisible);

    public double getNameHeight();

    /**
     * This getLineCount also takes a width, so the count it returns can depend on the width passed
     * in.
     */
    public int getLineCount(String lab, double width);

    public double getStateHeight();

}
