/*
 * Adapts a UTransition to the IFlow interface. The action and guard are returned as the names of
 * the effect and guard, or as an empty string when either is absent. The source and target are
 * returned as wrappers from ElementWrapperFactory.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;

import com.fenralia.jude.api.inf.model.IActivityNode;

public class TransitionFlow extends NamedElementAdapter implements
        com.fenralia.jude.api.inf.model.IFlow {
    private UTransition transition;

    public TransitionFlow(UTransition trans) {
        super(trans);
        this.transition = trans;
    }

    public String getAction() {
        if (transition.getEffect() == null) {
            return "";
        }
        return transition.getEffect().getNameString();
    }

    public String getGuard() {
        if (transition.getGuard() == null) {
            return "";
        }
        return transition.getGuard().getNameString();
    }

    public com.fenralia.jude.api.inf.model.IActivityNode getSource() {
        return (IActivityNode) (ElementWrapperFactory.getInstance().wrap(transition.getSource()));
    }

    public com.fenralia.jude.api.inf.model.IActivityNode getTarget() {
        return (IActivityNode) (ElementWrapperFactory.getInstance().wrap(transition.getTarget()));
    }

}
