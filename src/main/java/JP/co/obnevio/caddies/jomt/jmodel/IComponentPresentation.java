/*
 * Declares the same sub-element, resize and depth members as IComponentInstancePresentation, but
 * built on the classifier presentation contract rather than the instance one, so it also carries
 * every classifier member.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

import unnamed.ContainerPresentation;
import unnamed.BoxFigure;

public interface IComponentPresentation extends IClassifierPresentation,
        ContainerPresentation {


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
