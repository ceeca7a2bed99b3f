/*
 * Label presentation for a port, with a name label and type, name and multiplicity visibility.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;


public interface IPortPresentation extends ILabelPresentation {
	public ILabelPresentation getNamePresentation();
    public boolean getTypeVisibility();
    public void setTypeVisibility(boolean typeVisibility);
    public boolean getNameVisibility();
    public void setNameVisibility(boolean nameVisibility);
    public boolean getMultiplicityVisibility();

    public void setMultiplicityVisibility(boolean multiplicityVisibility);
    
    /**
     * adjustLocation takes two Rectangle2d values, the second named portRect, and returns nothing.
     */
    public void adjustLocation(Rectangle2d rectangle, Rectangle2d portRect);
	public void removeRelations();
}
