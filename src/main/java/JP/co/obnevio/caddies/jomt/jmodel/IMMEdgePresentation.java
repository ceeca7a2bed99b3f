/*
 * Path presentation linked to a parent IMMTopicPresentation, holding source and target
 * inclinations as Pnt2d values, plus an int topic index.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMEdgePresentation extends IPathPresentation {

    public int getTopicIndex();

    public void setTargetInclination(Pnt2d targetInclination);

    public Pnt2d getTargetInclination();

    public void setSourceInclination(Pnt2d sourceInclination);

    public Pnt2d getSourceInclination();

    public void setParentTopic(IMMTopicPresentation topic);

    public IMMTopicPresentation getParentTopic();
}
