/*
 * Rectangle presentation tied to one IMMTopicPresentation, with its own visibility flag and an
 * outline given as a Pnt2d array.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IMMBoundaryPresentation extends IRectPresentation {

    public void setTopic(IMMTopicPresentation topic);

    public IMMTopicPresentation getTopic();

    public void setVisible(boolean isVisible);

    public boolean isVisible();

    public Pnt2d[] getPoints();
}
