/*
 * Creates a decision pseudostate named with the localized decision label plus the project's
 * post-incremented decisionNum. A counter of 2 yields the label followed by "2" and leaves 3; the
 * rest of creation is left to CreatePseudoStateCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

public class CreateDecisionCommand extends CreatePseudoStateCommand {

    public CreateDecisionCommand() {
        super();
    }

    public UPseudostate createPseudostate(EntityStore doc) {
        SimplePseudoState simplePS = new SimplePseudoState(doc);
        UPseudostate stateElement = simplePS.createDecision();
        simplePS.setName(
            ResourceManager.getInstance().getString(
                "uml.decision.label")
                + AppContext.sessionManager.getCurrentProject().decisionNum++);
        return stateElement;
    }
}
