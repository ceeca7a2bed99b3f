/*
 * Instance presentation that is also a ContainerPresentation. It holds a raw List of
 * IJomtPresentation sub-elements and returns its resize and inner body rectangles as BoxFigure.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

import unnamed.BoxFigure;
import unnamed.ContainerPresentation;

public interface INodeInstancePresentation
    extends IInstancePresentation, ContainerPresentation {
    public String getLabelForDBTest();
    public double getNameWidth();
    public List getAllSubElements();
    public void addSubElement(IJomtPresentation element);
    public void removeAllSubElements();
    public double getResizeWidth();

    public double getResizeHeight();
    
    public BoxFigure getResizeRect();

    public BoxFigure getInternalBodyBlockRect();

    
	
	public void setRelationsDepth(IJomtPresentation rPres);

	
    /**
     * Takes an int and a raw List, so the compiler does not check the element types.
     */
    public void setIncomingsAndOutgoingsDepth(int i, List list) ;
    
}
