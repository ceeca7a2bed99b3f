/*
 * Label presentation for a message drawn against an ILinkPresentation, which also takes on the
 * ParameterVisibilityHolder and ReturnValuePresentation contracts. It holds a String index, a
 * point ratio, a boolean direction, a name label and a list of stereotype labels. From these it
 * yields message points, arrow points and a link point as Pnt2d values, and a link angle as a
 * double.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;

import unnamed.ParameterVisibilityHolder;
import unnamed.ReturnValuePresentation;

public interface IMessageCLPresentation extends ILabelPresentation,
        ParameterVisibilityHolder, ReturnValuePresentation {

    public void setIndex(String index);

    public ILabelPresentation getNamePresentation();

    public void setNamePresentation(ILabelPresentation label);

    public String getIndex();

    /**
     * setPointRatio is overloaded for double and String, while getPointRatio returns double, so
     * the implementer converts the String form.
     */
    public void setPointRatio(double pointRatio);
    
    public void setPointRatio(String pointRatio);

    public double getPointRatio();

    public void setDirection(boolean direction);

    public boolean getDirection();
    
    public void setLinkPresentation(ILinkPresentation messCLPres);
    
    public ILinkPresentation getLinkPresentation();
    
    public void updateMessage();

    public void updatePoints();

    public Pnt2d[] getMessageCLPoints();
    
    public void setMessageCLPoints(Pnt2d[] points);
    
    public void updateNamePresentation();

    public Pnt2d getDefaultNamePnt();

    public Pnt2d getDefaultPoint();
 
    public Pnt2d[] getArrowPoints();

    public Pnt2d[] getNewPoints(Pnt2d currentLink, double lineRatio);

    public Pnt2d getLinkPoint();
    
    public double getLinkAngle();
 
    public UMessage  getMessage();

    /**
     * Four boolean kind checks: return, create, destroy and self message.
     */
    public boolean isReturnMsgPresentation();

    public boolean isCreateMsgPresentation();

    public boolean isDestroyMsgPresentation();

    public boolean isSelfMsgPresentation();

    public void addStereotypePresentation(ILabelPresentation s);

    public ILabelPresentation getStereotypePresentation(int index);    

    public List getStereotypePresentations();

    public void setStereotypePresentations(List list);

}
