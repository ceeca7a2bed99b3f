/*
 * Declares the contract of an activation presentation, a rectangle presentation linked to
 * activations on its left and right, to incoming and outgoing messages, to an activator message
 * and to a termination presentation. Its methods add and remove those links, move the activation
 * together with those to its right and with the targets of create and destroy messages, and resize
 * it between minimum and maximum y limits. They also walk chains of source and target activations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;

public interface IActivationPresentation extends IRectPresentation {

    public boolean isNormalActivationPresentation();

    public ILabelPresentation getFather();

    public void setRelatedTp(ITerminationPresentation tp);

    public ITerminationPresentation getRelatedTp();

    /**
     * The left and right neighbour lists are kept apart, each with its own add, single remove and
     * remove-all operations.
     */
    public List getAllLeftActivation();

    public void addLeftActivation(IActivationPresentation p);

    public void removeLeftActivation(IActivationPresentation p);

    public void removeAllLeftActivations();

    public List getAllRightActivations();

    public void addRightActivation(IActivationPresentation p);

    public void removeRightActivation(IActivationPresentation p);

    public void removeAllRightActivationPs();

    public void setActivator(UMessage activator);

    public UMessage getActivator();

    public IMessagePresentation getActivatorMp();

    /**
     * Incoming and outgoing messages are tracked separately, and getAllMessages returns messages
     * of both kinds.
     */
    public void addIncomeMessage(IMessagePresentation p);

    public void removeAllIncomeMessages();

    public void removeIncomeMessage(IMessagePresentation p);

    public List getAllIncomeMessages();

    public void addOutMessage(IMessagePresentation p);

    public void removeAllOutMessages();

    public void removeOutMessage(IMessagePresentation p);

    public List getAllOutMessages();

    public List getAllMessages();

    public double getDefaultWidth();

    public double getDefaultHeight();

    public void setAutoResize(boolean autoResize);

    public IMessagePresentation getDestroyIncomeMessage();

    public boolean getAutoResize();
    
    public void setVisibility(boolean a);
    
    public boolean getVisibility();

    public IActivationPresentation getMostLeftActivation();

    /**
     * Both lookups take an attachment offset used to pick the top or bottom outgoing message.
     */
    public IMessagePresentation getTopOutMessage(double attachmentOffset);

    public IMessagePresentation getBottomOutMessage(
            double attachmentOffset);

    public double getResizeMinY();

    public double getResizeMaxY();

    public void moveRightActivationPs(Vec2d d);

    /**
     * This overload takes an auto-resize flag as a parameter, alongside the flag held through
     * setAutoResize and getAutoResize.
     */
    public void moveRightActivationPs(Vec2d d, boolean autoResize);

    public void moveTargetPsOfCreateMsg(IActivationPresentation absoluteRoot);

    public void moveTargetPsOfDestroyMsg(IActivationPresentation absoluteRoot);

    public void moveAll(Vec2d d, List ignoreMessages);

    public void resize();
    
    public void resizeByMovingReturnMsg(double locationY);

    public void changeMessageEnd(double deltaX, double deltaY);

    public List getChainCRpsOfRelatedActivator(
            List distincActivationChainRoots);

    public boolean hasChainRelatedAsynActivator(
            IActivationPresentation theOredMatcher);

    public List getChainSourceAps();

    public List getChainSourceAps(boolean searchIntersections);

    public List getChainTargetAps();

    public boolean isOnClassifierRole();

    public IMessagePresentation getTopestOutMessage();

    public boolean isTargetApOfCreateMsg();
    
    public boolean isTargetApOfDestroyMsg();

    public int getNumberOfLeftSelfAp();

    public int getNumberOfCallNode(IActivationPresentation ap);

    public int getNumberOfSelfCall(IActivationPresentation ap);

    public double getMinLimitY();

    public double getMinLimitMaxY();

    /**
     * These overloads take an array of messages that is excluded from the y-limit calculation;
     * exclude answers for the same kind of array.
     */
    public double getMinLimitMaxY(IMessagePresentation[] exclusion);

    public boolean exclude(IMessagePresentation[] exclusion);

    public double getResizeMaxY(IMessagePresentation[] exclusion);

    public ITerminationPresentation getTermPs();

    public void setTermPs(ITerminationPresentation presentation);

    public IActivationPresentation getOppositeAp();

    public void updateOppsiteGate();

    public boolean isAllIncomeMsgsReturnMsg();
}
