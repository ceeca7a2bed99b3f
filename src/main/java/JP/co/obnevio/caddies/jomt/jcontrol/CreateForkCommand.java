/*
 * Supplies a fork pseudostate to the inherited pseudostate creation command and names it from the
 * fork label and the project's fork counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.ResourceManager;
import unnamed.AppContext;
import unnamed.EntityStore;

public class CreateForkCommand extends CreatePseudoStateCommand {

    @Override
    public UPseudostate createPseudostate(EntityStore doc) {

        SimplePseudoState sps = new SimplePseudoState(doc);
        // The fork is created with no owner argument; its name is then set through the same
        // helper.
        UPseudostate forkPs = sps.createFork();

        sps.setName(new StringBuffer().append(
                ResourceManager.getInstance().getString("uml.fork.label")).append(
                AppContext.recentHistory.getCurrentProject().forkNum++).toString());

        return forkPs;
    }

    /**
     * Empty override, so no automatic sizing is applied to a fork through this hook.
     */
    @Override
    public void applyAutoSize() {
    }
}
