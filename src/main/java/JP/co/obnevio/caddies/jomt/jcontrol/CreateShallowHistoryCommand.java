/*
 * Creates a shallow history pseudostate named from a label plus a per-project counter. canCreate
 * refuses creation, with an error message, when the target composite state already holds a
 * history.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.AppContext;
import unnamed.ResourceManager;

/**
 * Creates a shallow history pseudostate.
 */
public class CreateShallowHistoryCommand
		extends CreatePseudoStateCommand {

	/**
	 * @param em      the entity store
	 * @return the created shallow history
	 */
	public UPseudostate createPseudostate(EntityStore em) {
				
		SimplePseudoState simplePseudostate = new SimplePseudoState(em); 
		UPseudostate pseudostate = simplePseudostate.createShallowHistory();

		// The counter is post-incremented, so with shallowHistoryNum at 2 this history gets the
		// label plus 2 and the next one gets 3.
		String name = ResourceManager.getInstance().getString("uml.shallow_history.label") 
				+ AppContext.recentHistory.getCurrentProject().shallowHistoryNum++;
		simplePseudostate.setName(name);

		return pseudostate;
	}

	/*
	 * A composite state can hold only one history.
	 */
	public boolean canCreate() {
		SimpleCompositeState sCompoState = new SimpleCompositeState();
		// compositeState is the inherited target. Returning false here blocks creation.
		if (sCompoState.hasHistory(compositeState)) {
			MessageView.showError("uml", "history_exists.message");
			return false;
		}
		return true;
	}
}
