/*
 * Wraps a UPseudostate in the entity store, creates one of a chosen kind, and removes it together
 * with the action states joined to it. Each create variant first calls createPseudostate, which
 * registers a new UPseudostateImp and caches it in uPseudostate through setElement. setKind then
 * marks that pseudostate modified and sets its kind. Methods that touch uPseudostate need a
 * pseudostate to be set first, either by the three-argument constructor or by a create call.
 * validate reports a missing kind before the superclass checks run.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

import java.util.Iterator;

import unnamed.ActionUtil;
import unnamed.EntityStore;
import unnamed.PseudostateTransitions;

public class SimplePseudoState extends SimpleStateVertex {
    /**
     * Set only when setElement receives a UPseudostate. setKind, remove and validateKind
     * dereference it without a null check.
     */
    private UPseudostate uPseudostate;

    public SimplePseudoState() {
    }

    public SimplePseudoState(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    public SimplePseudoState(EntityStore aEntityStore, UPseudostate aUPseudoState) {
        super(aEntityStore);
        setElement(aUPseudoState);

    }

    public UPseudostate createPseudostate() {
        // The new pseudostate is added to the entity store before it becomes this wrapper's
        // element, so the store and the wrapper hold the same object.
        UPseudostateImp pseudostateImp = new UPseudostateImp();
        entityStore.addEntity(pseudostateImp);
        setElement(pseudostateImp);
        return pseudostateImp;
    }

    public UPseudostate createPseudostate(String aName) {
        UPseudostate pseudostate = createPseudostate();
        // This must run after createPseudostate, because setName acts on the element that call has
        // just set.
        setName(aName);
        return pseudostate;
    }

    public void setElement(UElement aElem) {
        // Any other element type still reaches the superclass, but uPseudostate keeps its earlier
        // value, which may be null.
        if (aElem instanceof UPseudostate) {
            uPseudostate = (UPseudostate) aElem;
        }
        super.setElement(aElem);
    }

    /**
     * For each action state reached through incoming transitions, it finds and removes the joint
     * transition from that state, then removes the state through its Simple wrapper. It does the
     * same for outgoing states, and only then lets the superclass remove the pseudostate. Every
     * state returned is cast to UActionState.
     */
    public void remove() {
        Iterator iter = PseudostateTransitions.getIncomingStates(uPseudostate).iterator();
        while (iter.hasNext()) {
            UActionState actionState = (UActionState) iter.next();
            ActionUtil.removeJointTransition(ActionUtil.findJointTransition(actionState));
            SimpleUmlUtil.getSimpleUml(actionState).remove();
        }
        iter = PseudostateTransitions.getOutgoingStates(uPseudostate).iterator();
        while (iter.hasNext()) {
            UActionState actionState = (UActionState) iter.next();
            ActionUtil.removeJointTransition(ActionUtil.findJointTransition(actionState));
            SimpleUmlUtil.getSimpleUml(actionState).remove();
        }
        super.remove();
    }

    public void setKind(UPseudostateKind aKind) {
        //データを直接Pseudostateから取得して変更するので
        EntityStore.markActiveModified(uPseudostate);

        uPseudostate.setKind(aKind);
    }

    /**
     * Each named kind variant is createPseudostate followed by setKind, so the name is set before
     * the kind.
     */
    public UPseudostate createInitialState(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.INITIAL);
        return pseu;
    }

    public UPseudostate createInitialState() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.INITIAL);
        return pseu;
    }

    public UPseudostate createShallowHistory(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.SHALLOW_HISTORY);
        return pseu;
    }

    public UPseudostate createShallowHistory() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.SHALLOW_HISTORY);
        return pseu;
    }

    public UPseudostate createDeepHistory(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.DEEP_HISTORY);
        return pseu;
    }

    public UPseudostate createDeepHistory() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.DEEP_HISTORY);
        return pseu;
    }

    public UPseudostate createFork(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.FORK);
        return pseu;
    }

    public UPseudostate createFork() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.FORK);
        return pseu;
    }

    public UPseudostate createJoin(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.JOIN);
        return pseu;
    }

    public UPseudostate createJoin() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.JOIN);
        return pseu;
    }

    public UPseudostate createMerge(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        // A merge is stored with the JUNCTION kind.
        setKind(UPseudostateKind.JUNCTION);
        return pseu;
    }

    public UPseudostate createMerge() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.JUNCTION);
        return pseu;
    }

    public UPseudostate createChoice(String aName) {
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.CHOICE);
        return pseu;
    }

    public UPseudostate createChoice() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.CHOICE);
        return pseu;
    }

    public UPseudostate createDecision(String aName) {
        // A decision gets the same CHOICE kind as createChoice, so the two cannot be told apart
        // later.
        UPseudostate pseu = createPseudostate(aName);
        setKind(UPseudostateKind.CHOICE);
        return pseu;
    }

    public UPseudostate createDecision() {
        UPseudostate pseu = createPseudostate();
        setKind(UPseudostateKind.CHOICE);
        return pseu;
    }

    public void validate() {
        // The kind check runs first, so a null kind is reported before any error from the
        // superclass.
        validateKind();
        super.validate();
    }

    private void validateKind() {
        // A kind of null is reported through nullErrorMsg under the attribute name "kind".
        if (uPseudostate.getKind() == null) {
            nullErrorMsg(uPseudostate, "kind");
        }
    }

}
