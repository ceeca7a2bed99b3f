package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

/**
 * An action: the work a message, a transition effect or a state's entry, exit or do activity
 * stands for. The action type codes are 0 create, 1 call, 2 return, 3 send, 4 terminate,
 * 5 uninterpreted and 6 destroy.
 */
public interface UAction extends UModelElement {

    /**
     * Returns one of the codes 0 to 6 listed above. A new UActionImp starts at 5, uninterpreted.
     */
    int getActionType();

    void setActionType(int actionType);

    boolean isAsynchronous();

    void setAsynchronous(boolean asynchronous);

    /**
     * Holds UArgument objects in the order they were added.
     */
    List getActualArguments();

    void addActualArgument(UArgument argument);

    void removeAllActualArguments();

    UOperation getOperation();

    void setOperation(UOperation operation);

    USignal getSignal();

    void setSignal(USignal signal);

    UClassifier getInstantiation();

    void setInstantiation(UClassifier instantiation);

    UMessage getMessage();

    void setMessage(UMessage message);

    /**
     * The state this is the entry action of. The other inverse getters likewise name the owning
     * state or transition, or are null.
     */
    UState getEntryInv();

    void setEntryInv(UState state);

    UState getExitInv();

    void setExitInv(UState state);

    UState getDoActivityInv();

    void setDoActivityInv(UState state);

    UTransition getEffectInv();

    void setEffectInv(UTransition transition);
}
