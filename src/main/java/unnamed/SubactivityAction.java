/*
 * Exposes a state vertex as an IAction. The calling activity is the wrapped submachine when the
 * vertex is a USubactivityState, and null for any other vertex.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import com.fenralia.jude.api.inf.model.IAction;
import com.fenralia.jude.api.inf.model.IActivity;

public class SubactivityAction extends ActivityNodeAdapter implements IAction {

    private UStateVertex vertex;

    public SubactivityAction(UStateVertex vertex) {
        super(vertex);
        this.vertex = vertex;
    }

    public IActivity getCallingActivity() {
        if (vertex instanceof USubactivityState) {
            // The wrapped result is cast to IActivity, so the factory must return an IActivity for
            // a submachine.
            return (IActivity) ElementWrapperFactory.getInstance().wrap(((USubactivityState) vertex).getSubmachine());
        }
        return null;
    }
}
