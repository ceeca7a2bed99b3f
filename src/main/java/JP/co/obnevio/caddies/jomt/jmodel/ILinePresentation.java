/*
 * Presentation of a line between a start and an end Pnt2d, with a body Paint, an int line type and
 * an int arrow kind for each end.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import unnamed.Paint;

public interface ILinePresentation extends IJomtPresentation {
    public void setBodyColor(Paint color);

    public Paint getBodyColor();

    public void setStartLocation(Pnt2d staPos);

    public void setEndLocation(Pnt2d endPos);

    /**
     * reSize takes the right-up corner first and the left-down corner second.
     */
    public void reSize(Pnt2d rightUpPosition, Pnt2d leftDownPosition);

    public Pnt2d getStartLocation();

    public Pnt2d getEndLocation();

    public void setLineType(int type);

    public int getLineType();

    public void setStartArrow(int type);

    public int getStartArrow();
    
    public void setEndArrow(int type);

    public int getEndArrow();
}
