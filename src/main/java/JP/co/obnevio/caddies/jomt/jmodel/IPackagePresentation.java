/*
 * Label presentation for a package that is also a ContainerPresentation and a
 * PathVisibilityControl. It holds sub-elements, reports the size of its name and stereotype, and
 * returns its resize and inner body rectangles as Rectangle2d.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

import unnamed.ContainerPresentation;
import unnamed.PathVisibilityControl;

public interface IPackagePresentation
    extends ILabelPresentation, PathVisibilityControl, ContainerPresentation {
    public List getAllSubElements();
    public void addSubElement(IJomtPresentation element);
    public void removeAllSubElements();
    public String getLabelForDBTest();

    /**
     * setPathVisibility takes its value as a String.
     */
    public void setPathVisibility(String value);
   
    public double getNameAndStereotypeWidth();

    public double getNameAndStereotypeHeight();
 
    public double getResizeWidth();

    public double getResizeHeight();

    /**
     * These rectangles are Rectangle2d, while the node presentations return BoxFigure, so code
     * shared by both kinds must handle both types.
     */
    public Rectangle2d getResizeRect();
    public Rectangle2d getInternalBodyBlockRect();

    /**
     * getAllSubSubElements is a second raw List view beside getAllSubElements.
     */
    public List getAllSubSubElements();
    public boolean isWithinBodyName();
    public void setWithinBodyName(boolean withinBodyName);

	
	public void setRelationsDepth(IJomtPresentation rPres);

	
    public void setIncomingsAndOutgoingsDepth(int i, List list);

}
