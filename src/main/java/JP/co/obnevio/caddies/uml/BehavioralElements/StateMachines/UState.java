/*
 * State vertex contract adding entry, exit and do-activity actions, plus lists of deferrable
 * events, internal transitions and classifier-in-state back references, each list with its own add
 * and remove methods.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

import java.util.List;

/**
 * UML State of the State Machine package
 */
public interface UState extends UStateVertex {

    /**
     * As an interface field this is implicitly public, static and final, so it is always false and
     * no implementation can change it.
     */
    boolean hasSubstate = false;

    void setEntry(UAction entry);

    UAction getEntry();

    void setExit(UAction exit);

    UAction getExit();

    void setDoActivity(UAction doActivity);

    UAction getDoActivity();

    void addDeferrableEvent(UEvent deferrableEvent);

    void removeDeferrableEvent(UEvent deferrableEvent);

    void removeAllDeferrableEvents();

    List getDeferrableEvents();

    List getInternalTransition();

    void addInternalTransition(UTransition internalTransition);

    void removeInternalTransition(UTransition internalTransition);

    List getInStatesInv();

    void addInStateInv(UClassifierInState inState);

    void removeAllInStateInv();

    void removeInStateInv(UClassifierInState inState);

}
