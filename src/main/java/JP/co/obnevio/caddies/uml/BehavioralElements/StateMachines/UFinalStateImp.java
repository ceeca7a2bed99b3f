/*
 * Final state that adds one well-formedness rule to UStateImp and is excluded from search.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

public class UFinalStateImp extends UStateImp implements UFinalState {

    public UFinalStateImp() {
        super();
    }

    public static final long serialVersionUID = -3479067430018879617L;

    /**
     * A final state must not have outgoing transitions.
     */
    @Override
   public void ensureWellFormed() {
        super.ensureWellFormed();
        // Runs after the parent's checks pass; a single outgoing transition is enough to throw
        // UMLSemanticsException.
        if (outgoing.size() > 0) {
            throw new UMLSemanticsException("invalid_final_transition.message");
        }
    }

	public Object clone() {
		UFinalStateImp cloned = (UFinalStateImp) super.clone();
		return cloned;
	}

    @Override
	public boolean isSearchable() {
        return false;
    }
}
