/*
 * Supplies a choice pseudostate to the pseudostate-creation command. createPseudostate creates a
 * choice in the given store and names it with the localized choice label followed by the project's
 * choice counter, which is then post-incremented.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

public class CreateChoiceCommand
        extends CreatePseudoStateCommand {

    public CreateChoiceCommand() {
    }

    public UPseudostate createPseudostate(EntityStore entityStore) {
        SimplePseudoState simplePs = new SimplePseudoState(entityStore);
        UPseudostate pstate = simplePs.createChoice();
        simplePs.setName(ResourceManager.getProjectViewMessages()
                                        .getString("uml.choice.label") +
                         AppContext.recentHistory.getCurrentProject().choiceNum++);
        return pstate;
    }

}
