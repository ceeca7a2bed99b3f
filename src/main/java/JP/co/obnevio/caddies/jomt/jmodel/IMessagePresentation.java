/*
 * Binary relation presentation for a message that can also take part in branching: it keeps a list
 * of branch messages and a list of branch parent messages, both of IMessagePresentation. It also
 * takes on the ParameterVisibilityHolder, ReturnValuePresentation and ReturnValueVisibility
 * contracts, holds a String index, and offers boolean checks for the message kind.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;

import unnamed.ParameterVisibilityHolder;
import unnamed.ReturnValuePresentation;
import unnamed.ReturnValueVisibility;

public interface IMessagePresentation extends ParameterVisibilityHolder, 
			ReturnValuePresentation, ReturnValueVisibility,
            IBinaryRelationPresentation {
    
    /**
     * Branch children and branch parents each have add, remove, remove-all and get-all methods,
     * and the getters return raw Lists, so callers cast each element.
     */
    public void addBrachMessage(IMessagePresentation message);
    
    public void removeBrachMessage(IMessagePresentation message);

    public void removeAllBrachMessage();

    public void resetBranchParent();

    public List getAllBrachMessage();
    
    /**
     * getSortBranchMessage is a second list view beside getAllBrachMessage; the implementer sets
     * its order.
     */
    public List getSortBranchMessage();
    
    public void addBrachParentMessage(IMessagePresentation message);
    
    public void removeBrachParentMessage(IMessagePresentation message);
    
    public void removeAllBrachParentMessage();

    public List getAllBrachParentMessage();

    public boolean hasBranchMessage();
    
    public boolean canBeParentMessageOfBranch();
    
    public void setIndex(String index);

    public String getIndex();

    public UMessage getMessage();

    public void correctOuterPntsOfBranchMsg();
    
    /**
     * Kind checks, each a boolean: branch, reserve, return, create, destroy, lost, found, self and
     * normal message.
     */
    public boolean isBranchMessage();
    
    public boolean isReserveMessage();
    
    public boolean isReturnMsgPresentation();

    public boolean isCreateMsgPresentation();

    public boolean isDestroyMsgPresentation();
    
    public boolean isLostMsgPresentation();
    
    public boolean isFoundMsgPresentation();

    public boolean isSelfMsgPresentation();

    public void changeAllBranchSourceEnd();

    public void changeSourceEnd(double x);

    /**
     * needMoveSourceAp has a no-argument form and a form taking a raw List of points;
     * needMoveTargetAp has only the List form.
     */
    public boolean needMoveSourceAp();
    
    public boolean needMoveSourceAp(List pnts);
    
    public boolean needMoveTargetAp(List pnts);
    
    public void resetRelationOfBranchMsg();

    public void resetTargetEnd();
    
    public Pnt2d[] getPointsForJudge();
    
    public List getRelatedInteractionUse();

    public IMessagePresentation getReturnMsg();
    
    public IMessagePresentation  getActivatorPs();
    
    public boolean isNormalMsgPresentation();
    
}
