/*
 * Exposes an object flow state through the IObjectNode interface. The name is the name of the
 * state's type, the base is the wrapped classifier inside that type, and the in-state is the name
 * of the first listed state.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IObjectNode;

public class ObjectNodeAdapter extends ActivityNodeAdapter
    implements IObjectNode {
    private UObjectFlowState flowState;
    public ObjectNodeAdapter(UObjectFlowState flowState) {
        super(flowState);
        this.flowState = flowState;
    }

    public String getName() {
        if (flowState.getType() != null) {
            return flowState.getType().getNameString();
        }
        return "";
    }

    public IClass getBase() {
        // Casts on the assumption that a non-null type is always a UClassifierInState.
        UClassifierInState inst = (UClassifierInState)flowState.getType();
        if (inst != null) {
            return (IClass)ElementWrapperFactory.getInstance().wrap(inst.getType());
        }
        return null;
    }

    public String getInState() {
        UClassifierInState inst = (UClassifierInState)flowState.getType();
        if (inst != null && ! inst.getInStates().isEmpty()) {
            return ((UModelElement)inst.getInStates().get(0)).getNameString();
        }
        // Returns null when there is no type or no state, whereas getName returns "" when there is
        // no type.
        return null;
    }
}
