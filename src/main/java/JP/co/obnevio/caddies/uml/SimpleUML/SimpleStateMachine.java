/*
 * Wraps a UStateMachine so that edits keep both ends of each link in step and mark every touched
 * element as modified in the EntityStore. A wrapper is bound by setElement, either directly,
 * through the two-argument constructor, or by createStateMachine, which also registers a new
 * machine in the store. Apart from remove, setParameters and getParameters, the methods use the
 * bound machine without a null check. remove detaches the context, deletes the top state,
 * transitions and diagram through their registered wrappers, and clears the submachine states that
 * point back at the machine before the base class finishes. validate checks each link for store
 * membership and a matching back-reference.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleStateMachine extends SimpleModelElement {

    /**
     * Set only by setElement when it is given a UStateMachine, and reset to null by remove, so a
     * second remove returns at once.
     */
    private UStateMachine uStateMachine = null;

    public SimpleStateMachine() {
    }

    public SimpleStateMachine(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateMachine(EntityStore entityStore, UStateMachine uStateMachine) {
        super(entityStore);
        setElement(uStateMachine);
    }

    /**
     * Every element is passed to the base class, but only a UStateMachine replaces the cached
     * machine; any other type leaves the previous machine in place.
     */
    public void setElement(UElement uElement) {
        if (uElement instanceof UStateMachine) {
            this.uStateMachine = (UStateMachine) uElement;
        }
        super.setElement(uElement);
    }

    /**
     * The machine is added to the store and bound before setContext runs, because setContext reads
     * the bound machine. With a null uModelElement, no context is attached.
     */
    public UStateMachine createStateMachine(UModelElement uModelElement) {
        UStateMachine uStateMachine = new UStateMachineImp();
        entityStore.addEntity(uStateMachine);
        setElement(uStateMachine);
        setContext(uModelElement);
        return uStateMachine;
    }

    /**
     * setName runs only after createStateMachine has bound the new machine as the current element.
     */
    public UStateMachine createStateMachine(UModelElement uModelElement, String name) {
        UStateMachine uStateMachine = createStateMachine(uModelElement);
        setName(name);
        return uStateMachine;
    }

    /**
     * Moves the machine to a new owner. It first drops itself from the old context's behaviors,
     * then sets the context and adds itself to the new owner's behaviors, marking each changed
     * element. With null, it is only taken out of the old context's behaviors, and setContext is
     * not called on the machine.
     */
    public void setContext(UModelElement uModelElement) {
        if (this.uStateMachine.getContext() != null) {
            UModelElement modelElement = this.uStateMachine.getContext();
            EntityStore.markActiveModified(modelElement);
            modelElement.removeBehavior(this.uStateMachine);
        }

        if (uModelElement != null) {
            EntityStore.markActiveModified(uStateMachine);
            this.uStateMachine.setContext(uModelElement);
            EntityStore.markActiveModified(uModelElement);
            uModelElement.addBehavior(this.uStateMachine);
        }
    }

    public void setTop(UState uState) {
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.setTop(uState);
    }

    public UState getTop() {
        return uStateMachine.getTop();
    }

    /**
     * Only the machine side changes here; the submachine state's own submachine reference is left
     * as it is.
     */
    public void removeSubmahinceInv(USubmachineState uSubmachineState) {
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.removeSubmahinceInv(uSubmachineState);
    }

    public void addTransition(UTransition uTransition) {
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.addTransition(uTransition);
    }

    /**
     * Calls notify for every submachine state listed as referencing this machine.
     */
    public void notifyObserverModels() {
        List listInv = uStateMachine.getSubmahinceInvs();
        for (int i = 0; i < listInv.size(); i++) {
            UModelElement modelElement = (UModelElement) listInv.get(i);
            notify(modelElement);
        }
    }

    /**
     * The transition is unlinked from the machine's list first, then deleted through a fresh
     * SimpleTransition wrapper.
     */
    public void removeTransition(UTransition uTransition) {
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.removeTransition(uTransition);

        SimpleTransition simpleTransition = new SimpleTransition(entityStore, uTransition);
        simpleTransition.remove();
    }

    /**
     * One wrapper is reused for every transition; this iterates a copy of the list, because
     * SimpleTransition.remove takes each transition out of the live list.
     */
    public void removeAllTransitions() {
        Object[] list = uStateMachine.getTransitions().toArray();
        SimpleTransition simpleTransition = new SimpleTransition(entityStore);
        for (int i = 0; i < list.length; i++) {
            simpleTransition.setElement((UTransition) list[i]);
            simpleTransition.remove();
        }
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.removeAllTransitions();
    }

    /**
     * The order is context, then top state, transitions and diagram, then the submachine
     * back-links. The field is nulled only at the end because every helper reads it, and the store
     * is handed to SimpleUmlUtil before the helpers call SimpleUmlUtil.getSimpleUml.
     */
    public void remove() {
        if (uStateMachine == null) {
            return;
        }
        SimpleUmlUtil.setEntityStore(entityStore);

        EntityStore.markActiveModified(uStateMachine);

        removeContext();
        removeTop();
        removeTransitions();
        removeDiagram();
        removeSubmachieState();

        uStateMachine = null;

        super.remove();
    }

    /**
     * Sets each listed submachine state's submachine to null and marks each one modified.
     */
    private void removeSubmachieState() {
        List subMachieState = uStateMachine.getSubmahinceInvs();

        for (int i = 0; i < subMachieState.size(); i++) {
            USubmachineState uSubmachineState = (USubmachineState) subMachieState.get(i);
            EntityStore.markActiveModified(uSubmachineState);
            uSubmachineState.setSubmachine(null);
        }

    }

    /**
     * Breaks the context link from both sides, and does nothing when no context is set.
     */
    private void removeContext() {
        UModelElement modelElement = uStateMachine.getContext();
        if (modelElement != null) {
            uStateMachine.setContext(null);
            EntityStore.markActiveModified(modelElement);
            modelElement.removeBehavior(uStateMachine);
        }
    }

    /**
     * Unlinks diagram and machine from both ends before removing the diagram through its wrapper.
     * If no wrapper is found, the diagram is only unlinked, and a diagram of another type makes
     * the cast throw ClassCastException.
     */
    private void removeDiagram() {
        UStateChartDiagram stateChartDiagram = (UStateChartDiagram) uStateMachine.getDiagram();
        if (stateChartDiagram != null) {
            EntityStore.markActiveModified(stateChartDiagram);
            stateChartDiagram.setStateMachine(null);
            uStateMachine.setDiagram(null);

            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(stateChartDiagram);
            if (simpleUml != null) {
                simpleUml.remove();
            }
        }
    }

    /**
     * Works on an array copy so that removals made by the wrappers cannot disturb the iteration.
     * Transitions with no registered wrapper are skipped.
     */
    private void removeTransitions() {
        List transitions = uStateMachine.getTransitions();

        Object[] uTransitons = transitions.toArray();
        for (int i = 0; i < uTransitons.length; i++) {
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml((UTransition) uTransitons[i]);

            if (simpleUml != null) {
                simpleUml.remove();
            }
        }
    }

    /**
     * Deletes the top state through its registered wrapper; a missing top or a missing wrapper
     * leaves nothing to do.
     */
    private void removeTop() {
        UState uState = uStateMachine.getTop();
        if (uState != null) {
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(uState);
            if (simpleUml != null) {
                simpleUml.remove();
            }
        }
    }

    /**
     * When a machine is bound, the s16 entry must be present. An empty name returns early, which
     * also skips the base-class parameters; any other name is applied through the machine's
     * registered wrapper.
     */
    public void setParameters(Map parameters) {
        String name = (String) parameters.get("s16");
        if (uStateMachine != null) {
            if (name.equals("")) {
                return;
            }
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(uStateMachine);

            simpleUml.setName(name);
        }

        super.setParameters(parameters);
    }

    /**
     * Adds the machine's name string under s9 to the base map, or an empty string when no machine
     * is bound.
     */
    public Map getParameters() {
        Map parameters = super.getParameters();
        if (uStateMachine == null) {
            parameters.put("s9", "");
        } else {
            parameters.put("s9", uStateMachine.getNameString());
        }
        return parameters;
    }

    /**
     * Runs each association check and then the base-class checks; a machine must be bound.
     */
    public void validate() {
        validateContext();
        validateTop();
        validateTransition();
        validateSubmachineInv();
        validateDiagram();

        super.validate();
    }

    /**
     * A context is required. It must also be in the store and list this machine among its
     * behaviors.
     */
    private void validateContext() {
        UModelElement context = uStateMachine.getContext();

        if (context == null) {
            nullErrorMsg(uStateMachine, "context");
        } else {
            if (!entityStore.containsEntity(context)) {
                entityStoreErrorMsg(context, "context");
            }
            if (!context.getBehavior().contains(uStateMachine)) {
                inverseErrorMsg(context, "context");
            }
        }
    }

    /**
     * A missing top is accepted; a top that is present need only be in the store.
     */
    private void validateTop() {
        UState top = uStateMachine.getTop();
        if (top != null) {
            if (!entityStore.containsEntity(top)) {
                entityStoreErrorMsg(top, "top");
            }
        }
    }

    /**
     * Each transition must be in the store and name this machine as its transitionsInv owner.
     */
    private void validateTransition() {
        UTransition transition;
        UStateMachine transitionsInv;
        List list = uStateMachine.getTransitions();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            transition = (UTransition) iter.next();
            if (!entityStore.containsEntity(transition)) {
                entityStoreErrorMsg(transition, "transition");
            }
            transitionsInv = transition.getTransitionsInv();
            if (uStateMachine != transitionsInv) {
                inverseErrorMsg(transition, "transition");
            }
        }
    }

    /**
     * Each referencing submachine state must be in the store and have this machine as its
     * submachine.
     */
    private void validateSubmachineInv() {
        USubmachineState submachineState;
        UStateMachine submachine;
        List list = uStateMachine.getSubmahinceInvs();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            submachineState = (USubmachineState) iter.next();
            if (!entityStore.containsEntity(submachineState)) {
                entityStoreErrorMsg(submachineState, "submachineInv");
            }
            submachine = submachineState.getSubmachine();
            if (uStateMachine != submachine) {
                inverseErrorMsg(submachineState, "submachineInv");
            }
        }
    }

    /**
     * Unlike top, a diagram is required. A diagram that is not a UStateChartDiagram is reported on
     * standard output rather than through the error-message helpers.
     */
    private void validateDiagram() {
        UDiagram diagram = uStateMachine.getDiagram();
        if (diagram == null) {
            nullErrorMsg(uStateMachine, "diagram");
        } else {
            if (!entityStore.containsEntity(diagram)) {
                entityStoreErrorMsg(diagram, "diagram");
            }
            if (diagram instanceof UStateChartDiagram) {
                UStateMachine machine = ((UStateChartDiagram) diagram).getStateMachine();
                if (uStateMachine != machine) {
                    inverseErrorMsg(diagram, "diagram");
                }
            } else {
                System.out.println("ERROR : The diagram is not UStateChartDiagram");
            }
        }
    }
}
