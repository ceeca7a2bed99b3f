/*
 * Wraps a UML stub state on top of the state-vertex wrapper, with setElement caching the typed
 * stub-state reference that setReferenceState uses. The create methods add a new stub state to the
 * entity store and bind it to this wrapper. They can optionally name it and place it in a
 * submachine state, where a temporary SimpleSubmachineState wrapper registers it as a subvertex.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import unnamed.EntityStore;

public class SimpleStubState extends SimpleStateVertex {

    /**
     * Stays null until setElement receives a UStubState; setReferenceState dereferences it.
     */
    public UStubState uStubState = null;

    
    public SimpleStubState() {
        super();
    }

    public SimpleStubState(
            EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStubState(
            EntityStore entityStore,UStateVertex uStateVertex) {
        super(entityStore, uStateVertex);
    }

    public void setElement(UElement undef) {
        if (undef instanceof UStubState) {
            this.uStubState = (UStubState) undef;
        }
        super.setElement(undef);
    }
    
    public UStubState createStubState() {
        UStubState stubState = new UStubStateImp();
        entityStore.addEntity(stubState);
        setElement(stubState);
        return stubState;
    }

    public UStubState createStubState(String name) {
        UStubState stubState = createStubState();
        setName(name);
        return stubState; 
    }
    
    /**
     * setContainer runs even when submachine is null; only a non-null submachine also gets the
     * stub added as a subvertex.
     */
    public UStubState createStubState(USubmachineState submachine) {
        UStubState stubState = createStubState();
        setContainer(submachine);
        if (submachine != null) {
            SimpleSubmachineState simple =
                new SimpleSubmachineState(entityStore, submachine);
            simple.addSubvertex(stubState);
        }
        return stubState;
    }
    
    public UStubState createStubState(USubmachineState submachine, String name) {
        UStubState stubState = createStubState(submachine);
        setName(name);
        return stubState; 
    }
    
    
    /**
     * The stub state is marked modified before its reference name changes.
     */
    public void setReferenceState(UName reference) {
        EntityStore.markActiveModified(uStubState); 
        uStubState.setReferenceState(reference);
    }
    

    /**
     * Adds no checks of its own; only the state-vertex validation runs.
     */
    public void validate() {
        super.validate();
    }
}
