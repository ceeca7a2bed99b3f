/*
 * Creates a deep history pseudostate named with the localized label and the project's
 * post-incremented deepHistoryNum. Through canCreate it refuses creation when the composite state
 * already has a history.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateDeepHistoryCommand extends CreatePseudoStateCommand {

    public CreateDeepHistoryCommand() {
        super();
    }

    public UPseudostate createPseudostate(EntityStore doc) {
        SimplePseudoState simplePseudoState = new SimplePseudoState(doc);
        UPseudostate stateElement = simplePseudoState.createDeepHistory();
        simplePseudoState.setName(
            ResourceManager.getInstance().getString(
                "uml.deep_history.label")
                + AppContext.sessionManager.getCurrentProject().deepHistoryNum++);
        return stateElement;
    }

    /**
     * compositeState is inherited, and the SimpleCompositeState built without arguments serves
     * only as a query helper. When this returns false, the error message has already been shown,
     * so callers need not show another.
     */
    public boolean canCreate() {
        SimpleCompositeState csim = new SimpleCompositeState();
        if (csim.hasHistory(compositeState)) {
            MessageView.showError(
                "uml",
                "history_exists.message");
            return false;
        }
        return true;
    }
}
