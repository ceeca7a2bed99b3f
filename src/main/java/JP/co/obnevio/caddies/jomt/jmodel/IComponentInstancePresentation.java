/*
 * Declares an instance presentation that is also a container: sub-elements are added one at a
 * time, BoxFigure rectangles give the resize area and the inner body, and depth can be set on
 * relations and on incoming and outgoing elements.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

import unnamed.ContainerPresentation;
import unnamed.BoxFigure;

public interface IComponentInstancePresentation extends IInstancePresentation,
        ContainerPresentation {

    public String getLabelForDBTest();

    public double getNameWidth();

    public List getAllSubElements();

    public void addSubElement(IJomtPresentation pre);

    public void removeAllSubElements();

    public double getResizeWidth();

    public double getResizeHeight();

    public BoxFigure getResizeRect();

    public BoxFigure getInternalBodyBlockRect();

    public void setRelationsDepth(IJomtPresentation presentation);

    public void setIncomingsAndOutgoingsDepth(int depth, List excludes);
}
