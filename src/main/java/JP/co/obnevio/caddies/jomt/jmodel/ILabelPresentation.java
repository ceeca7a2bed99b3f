/*
 * Rectangle presentation that carries a text label, with a java.awt.Font, visibility and
 * auto-resize flags, and the size queries used when resizing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;

public interface ILabelPresentation extends IRectPresentation {
    public double getDefaultHeight();

    public double getDefaultWidth();

    public void resize();

    public void setAutoResize(boolean isAutoResize);

    public void setVisibility(boolean isVisible);

    public boolean getVisibility();

    public void setLabel(String lab);

    public void setEncodeLabel(String lab);

    public Font getFont();

    public String getLabel();

    public boolean getAutoResize();

    /**
     * There are eight resize limits, a maximum and a minimum for each of right, down, left and up,
     * and each is a double.
     */
    public double getMaxResizeRightWidth();

    public double getMaxResizeDownHeight();

    public double getMaxResizeLeftWidth();

    public double getMaxResizeUpHeight();

    public double getMinResizeLeftWidth();
   
    public double getMinResizeUpHeight();

    public double getMinResizeRightWidth();

    public double getMinResizeDownHeight();

    public double getIDWidth();

    public double getIDHeight();

    public double getStereotypesHeight();
    
    public double getDefaultLabelHeight();
    
    public void updateLabelFontHeight();
    
    public double getLabelHeight();

    public double getLabelWidth();

    /**
     * Auto-sizing has separate height-only and width-only forms beside the plain no-argument
     * resize.
     */
    public void resizeWithAutoHeight();

    public void resizeWithAutoWidth();
}
