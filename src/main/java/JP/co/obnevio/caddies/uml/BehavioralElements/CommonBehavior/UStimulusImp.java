/*
 * Holds a stimulus's dispatch action, communication link, sender, receiver and argument list, and
 * each setter and argument mutator calls setChanged. The references start null and the argument
 * list starts empty. Nothing here writes to or reads from the state table. Comparison looks only
 * at the superclass attributes and visibility.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UStimulusImp extends UModelElementImp implements UStimulus {

    public static final long serialVersionUID = -1393359746937309251L;

    public UAction dispatchAction;

    public ULink communicationLink;

    public UInstance receiver;

    public UInstance sender;

    public List arguments;

    public UStimulusImp() {
        arguments = new ArrayList(0);
    }

    public UAction getDispathcAction() {
        return this.dispatchAction;
    }

    public void setDispatchAction(UAction action) {
        this.dispatchAction = action;
        setChanged();
    }

    public ULink getCommunicationLink() {
        return this.communicationLink;
    }

    public void setCommunicationLink(ULink link) {
        this.communicationLink = link;
        setChanged();
    }

    public UInstance getReceiver() {
        return this.receiver;
    }

    public void setReceiver(UInstance receiver) {
        this.receiver = receiver;
        setChanged();
    }

    public UInstance getSender() {
        return this.sender;
    }

    public void setSender(UInstance sender) {
        this.sender = sender;
        setChanged();
    }

    public List getArguments() {
        return this.arguments;
    }

    /**
     * Arguments keep insertion order and may repeat; removeArgument drops only the first equal
     * entry.
     */
    public void addArgument(UInstance argument) {
        this.arguments.add(argument);
        setChanged();
    }

    public void removeArgument(UInstance argument) {
        this.arguments.remove(argument);
        setChanged();
    }

    public void removeAllArguments() {
        this.arguments.clear();
        setChanged();
    }

    @Override
    public boolean isNameCopied() {
        return true;
    }

    /**
     * Neither storeState nor restoreState touches the table or calls the superclass, so a stimulus
     * contributes no saved state.
     */
    public void storeState(Hashtable h) {

    }

    public void restoreState(Hashtable h) {

    }

    @Override
    public boolean equivalent(UElement target) {
        return false;
    }

    /**
     * Only inherited attributes and visibility are compared; the sender, receiver, link, action
     * and arguments are not.
     */
    @Override
    public boolean attributesEqual(UElement obj) {
        if (super.attributesEqual(obj)) {
            if (!visibilityEqual((UModelElement) obj)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
