/*
 * Declares a stimulus element: the action that dispatches it, the link it travels over, its sender
 * and receiver instances, and an ordered list of argument instances with add, remove and
 * remove-all operations.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public interface UStimulus extends UModelElement {

    public UAction getDispathcAction();

    public void setDispatchAction(UAction action);

    public ULink getCommunicationLink();

    public void setCommunicationLink(ULink link);

    public UInstance getReceiver();

    public void setReceiver(UInstance receiver);

    public UInstance getSender();

    public void setSender(UInstance sender);

    public List getArguments();

    public void addArgument(UInstance argument);

    public void removeArgument(UInstance argument);

    public void removeAllArguments();

}
