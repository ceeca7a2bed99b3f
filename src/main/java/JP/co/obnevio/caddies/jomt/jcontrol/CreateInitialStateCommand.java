package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.ActivityDiagramUtil;
import unnamed.ResourceManager;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateInitialStateCommand extends CreatePseudoStateCommand {


	/**
	 * Tells whether an initial state may be created; only one is allowed when the
	 * corresponding option is set, except in flow charts.
	 */
	public boolean canCreate() {
		// Flow charts allow any number of initial states.
		if (ActivityDiagramUtil.isFlowChart(diagram)) {
			return true;
		}
		boolean result = AppContext.viewPreferences.
			getBooleanWithDefault(
			    "basic.there_is_only_one_initalstate_in_an_activitydiagram");
		SimpleCompositeState scs = new SimpleCompositeState();
		// With the option on, a second initial state in compositeState is refused. The error is
		// shown here, so callers need only the result.
		if (result && scs.hasInitialState(compositeState)) {
			MessageView.showError("uml", "initial_state_exists.message");
			return false;
		}

		return true;
	}

	public UPseudostate createPseudostate(EntityStore mgr) {
		SimplePseudoState simple = new SimplePseudoState(mgr);
		UPseudostate ini = simple.createInitialState();
		// The name is the localized label plus the project counter, which is incremented after
		// use.
		simple.setName(new StringBuffer().append(ResourceManager.getProjectViewMessages().getString("uml.initial_state.label")).append(
				AppContext.recentHistory.getCurrentProject().initialStateNum++).toString());
		return ini;
	}
}
