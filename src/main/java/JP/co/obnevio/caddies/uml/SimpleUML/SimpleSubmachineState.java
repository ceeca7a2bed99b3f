/*
 * Wraps a UML submachine state on top of the composite-state wrapper and keeps it linked both ways
 * with its state machine. setSubmachine removes this state from the previous machine's inverse
 * list and adds it to the new one's. Parameter key "s9" carries the machine's name, and a
 * non-empty value renames the machine through its own wrapper. remove unlinks the machine before
 * the composite-state removal, and validate checks that the machine is in the store and lists this
 * state among its inverses.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleSubmachineState extends SimpleCompositeState {
    /**
     * Set by setElement; setSubmachine, setParameters and validation dereference it without a null
     * check.
     */
    private USubmachineState uSubmachineState;
    
    public SimpleSubmachineState() {
        super();
    }
    
    public SimpleSubmachineState(EntityStore entityStore) {
        super(entityStore);
    }
    
    public SimpleSubmachineState(EntityStore entityStore, USubmachineState uSubmachineState) {
        super(entityStore);
        setElement(uSubmachineState);
    }
    
    /**
     * Order matters: store registration, binding, linking the machine (which reads the bound
     * element) and finally attaching to the parent.
     */
    public USubmachineState createSubmachineState(UCompositeState parent, UStateMachine submachine) { 
        USubmachineState subState = new USubmachineStateImp();
        entityStore.addEntity(subState);
        setElement(subState);
        setSubmachine(submachine);
        if (parent != null) {
            new SimpleCompositeState(entityStore, parent).addSubvertex(subState);
        }
        return subState;
    }
    
    public USubmachineState createSubmachineState(UCompositeState parent, String name, UStateMachine submachine) {
    	USubmachineState subState = createSubmachineState(parent, submachine);
        setName(name); 
        return subState;
    }

    public void setElement(UElement element) {
        if (element instanceof USubmachineState) {
    		uSubmachineState = (USubmachineState)element; 
    	}
    	super.setElement(element);
    }
    
    /**
     * Notifies every element that references the same machine; nothing happens when there is no
     * submachine.
     */
    public void notifyObserverModels() {
        if (uSubmachineState.getSubmachine() == null) { return; }
        List subvertexs = uSubmachineState.getSubmachine().getSubmahinceInvs();
        for (int i = 0; i < subvertexs.size(); i++) {
            UModelElement temp = (UModelElement)subvertexs.get(i);
            notify(temp);
        }
    }
    
    /**
     * A missing or empty name, or having no submachine, leaves the machine's name unchanged; all
     * other keys go on to the superclass.
     */
    public void setParameters(Map map) {
        String name = 
            (String) map.get("s9");
        UStateMachine stateMachine = uSubmachineState.getSubmachine();
        if (stateMachine != null && name != null) {
            if (!name.equals("")) {
                SimpleUmlUtil.getSimpleUml(stateMachine).setName(name);
            }
        }
        super.setParameters(map);
    }

    /**
     * Writes "" when there is no submachine, and omits the key when no element is bound.
     */
    public Map getParameters() {
        Map map = super.getParameters();
        if (uSubmachineState != null) {
            UStateMachine stateMachine = uSubmachineState.getSubmachine();
            if (stateMachine == null) {
                map.put("s9", "");
            }
            else {
                map.put("s9", stateMachine.getNameString());  
            }
        }
        return map;
    }

    /**
     * Unlinks first, so the machine's inverse list no longer holds this state when the superclass
     * removes it.
     */
    public void remove() {
        setSubmachine(null);
        super.remove();
    }
    
    /**
     * Switching from machine A to B removes this state from A's inverses, adds it to B's, then
     * points the element at B; null only unlinks. Each entity is marked modified before it
     * changes.
     */
    public void setSubmachine(UStateMachine submahinne) {
        UStateMachine previous = uSubmachineState.getSubmachine();
        if (previous != null) {
        	EntityStore.markActiveModified(previous); 
            previous.removeSubmahinceInv(uSubmachineState);
        }
        if (submahinne != null) {
        	EntityStore.markActiveModified(submahinne); 
            submahinne.addSubmahinceInv(uSubmachineState);
        }
        EntityStore.markActiveModified(uSubmachineState); 
        uSubmachineState.setSubmachine(submahinne);
    }
    
    /**
     * Re-adds this state to its submachine's inverse list after the superclass step.
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        UStateMachine submachine = uSubmachineState.getSubmachine();
        if (submachine != null) {
        	EntityStore.markActiveModified(submachine);
        	submachine.addSubmahinceInv(uSubmachineState);
        }
    }
    
    public void validate() {
        validateSubmachine();
        super.validate();
    }

    /**
     * Both checks report on their own without stopping; a state with no submachine passes.
     */
    private void validateSubmachine() {
        UStateMachine submachine = uSubmachineState.getSubmachine();
        if (submachine == null) { return; }
        if (!entityStore.containsEntity(submachine)) {
            entityStoreErrorMsg(submachine, "submachine");
        }
        if (!submachine.getSubmahinceInvs().contains(uSubmachineState)) {
            inverseErrorMsg(submachine, "submachine");
        }
    }
}
