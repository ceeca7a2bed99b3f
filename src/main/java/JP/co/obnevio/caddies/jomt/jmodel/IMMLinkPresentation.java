/*
 * Binary relation presentation between a source and a target IMMTopicPresentation, holding start
 * and end inclinations as Pnt2d values.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMLinkPresentation extends IBinaryRelationPresentation {

    public IMMTopicPresentation getSourceTopic();

    public IMMTopicPresentation getTargetTopic();

    public Pnt2d getStartInclination();

    public Pnt2d getEndInclination();

    public void setStartInclination(Pnt2d startInclination);

    public void setEndInclination(Pnt2d endInclination);

    /**
     * changeInclination selects an end by a String position instead of calling separate start and
     * end setters.
     */
    public void changeInclination(String position, Pnt2d direction);

    /**
     * Both end-point methods take the source topic first and the target topic second.
     */
    public Pnt2d getNewTargetEndPoint(IMMTopicPresentation source, IMMTopicPresentation target);

    public Pnt2d getNewSourceEndPoint(IMMTopicPresentation source, IMMTopicPresentation target);

    public double getMultiLineStringHeight(String string);

    public int getLineCount(String string);
}
