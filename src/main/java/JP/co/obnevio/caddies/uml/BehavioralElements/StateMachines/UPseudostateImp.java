/*
 * Pseudostate whose kind decides which transition rules ensureWellFormed enforces. The kind is
 * saved and restored through the state table like the other element attributes, copied by
 * reference in copyAttributes and cloned in clone. The checks read the inherited incoming and
 * outgoing transition lists and throw UMLSemanticsException with a message key on the first broken
 * rule.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UPseudostateImp extends UStateVertexImp implements UPseudostate {

    public UPseudostateImp() {
        super();
    }

    public static final long serialVersionUID = 2786582475081817945L;

    /**
     * Null until setKind or restoreState supplies one; ensureWellFormed calls equals on it, so it
     * must be set before validation.
     */
    public UPseudostateKind kind = null;

    @Override
	public void setKind(UPseudostateKind object) {
        this.kind = object;
        setChanged();
    }

    @Override
	public UPseudostateKind getKind() {
        return kind;
    }

    @Override
	public void storeState(Hashtable table) {
        super.storeState(table);
        if (kind != null) {
            table.put("k0", kind);
        }
    }

    @Override
	public void restoreState(Hashtable table) {
        UPseudostateKind kind = (UPseudostateKind)table.get("k0");
        if (kind != null) {
            this.kind = kind;
        }
        super.restoreState(table);
    }

    /**
     * Checks the transition rules that apply to this pseudostate's kind.
     */
    @Override
   public void ensureWellFormed() {
        super.ensureWellFormed();
        // The parent's checks run first. Each kind has its own rule set; choice and junction add
        // none, and any other kind gets only the parent's checks.
        if (kind.equals(UPseudostateKind.INITIAL)) {
            ensureInitialState();
        } else if (kind.equals(UPseudostateKind.FORK)) {
            ensureFork();
        } else if (kind.equals(UPseudostateKind.JOIN)) {
            ensureJoin();
        } else if (kind.equals(UPseudostateKind.JUNCTION)) {
            ensureJunction();
        } else if (kind.equals(UPseudostateKind.CHOICE)) {
            ensureChoice();
        }
    }

    private void ensureChoice() {
    }

    private void ensureJunction() {
    }

    /**
     * A join may have at most one outgoing transition, and none of its outgoing transitions may
     * carry a trigger or a guard. Size is checked first, so two outgoing transitions report the
     * size error even if they also carry triggers.
     */
    private void ensureJoin() {
        if (outgoing.size() > 1) {
            throw new UMLSemanticsException("invalid_join_transition.message");
        }
        if (hasOutgoingTrigger()) {
            throw new UMLSemanticsException("join_transition_has_no_trigger.message");
        }
        if (hasOutgoingGuard()) {
            throw new UMLSemanticsException("join_transition_has_no_guard.message");
        }
    }

    private void ensureFork() {
        if (incoming.size() > 1) {
            throw new UMLSemanticsException("invalid_fork_transition.message");
        }
        if (hasOutgoingTrigger()) {
            throw new UMLSemanticsException("fork_transition_has_no_trigger.message");
        }
        // Guards on outgoing transitions are rejected only outside activity graphs. A fork whose
        // container is a UActivityGraph passes with guarded outgoing transitions, while the same
        // fork in any other container throws.
        if (!(getContainer() instanceof UActivityGraph)) {
            if (hasOutgoingGuard()) {
                throw new UMLSemanticsException("fork_transition_has_no_guard.message");
            }
        }
    }

    private void ensureInitialState() {
        // An initial pseudostate must have no incoming transitions and no triggered outgoing
        // transition; guards are not checked here.
        if (incoming.size() > 0) {
            throw new UMLSemanticsException("invalid_initial_state_transition.message");
        }
        if (hasOutgoingTrigger()) {
            throw new UMLSemanticsException("initial_state_transition_has_no_trigger.message");
        }
    }

    private boolean hasOutgoingTrigger() {
        // Stops at the first outgoing transition with a trigger; with no outgoing transitions it
        // returns false.
        for (int i = 0; i < outgoing.size(); i++) {
            UTransition transition = (UTransition)outgoing.get(i);
            if (transition.getTrigger() != null) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOutgoingGuard() {
        for (int i = 0; i < outgoing.size(); i++) {
            UTransition transition = (UTransition)outgoing.get(i);
            if (transition.getGuard() != null) {
                return true;
            }
        }
        return false;
    }

	public Object clone() {
		UPseudostateImp cloned = (UPseudostateImp) super.clone();
        if (kind != null) {
			cloned.kind = (UPseudostateKind) kind.clone();
        }
        return cloned;
    }

    @Override
	public boolean isSearchable() {
        return false;
    }

    @Override
	public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UPseudostate pseudostate = (UPseudostate)element;
        kind = pseudostate.getKind();
    }

    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            UPseudostate p = (UPseudostate)element;
            UPseudostateKind pk = p.getKind();
            return (IconLoader.objectsEqual(kind, pk));
        } else {
            return false;
        }
    }
}
