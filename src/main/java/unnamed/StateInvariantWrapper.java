/*
 * Exposes a UStateInvariant through the IStateInvariant interface, passing it to
 * NamedElementAdapter and keeping a typed reference.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;

import com.fenralia.jude.api.inf.model.IStateInvariant;

public class StateInvariantWrapper extends NamedElementAdapter implements
      IStateInvariant {

	public UStateInvariant stateInvariant;

	public StateInvariantWrapper(UStateInvariant stateInvariant) {
		super(stateInvariant);
		this.stateInvariant = stateInvariant;
	}

}
