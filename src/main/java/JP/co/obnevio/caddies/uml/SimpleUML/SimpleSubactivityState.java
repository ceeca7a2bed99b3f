/*
 * Wraps a UML subactivity state, a submachine state whose submachine is an activity graph.
 * Creating one adds the state to the entity store, links the graph as its submachine and adds the
 * state to an optional parent composite state. Parameter key "a29" carries a one-element list
 * holding the submachine's activity diagram or the "<<Unspecified>>" marker. setParameters reads
 * that list back: an empty list unlinks the graph, and a different diagram switches to that
 * diagram's graph. notifyObserverModels reaches every state that references the same submachine.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleSubactivityState extends SimpleSubmachineState {
    /**
     * Set by setElement only for a USubactivityState; most methods here dereference it without a
     * null check.
     */
    private USubactivityState uSubacticityState;
    
    public SimpleSubactivityState() {
        super();
    }
    
    public SimpleSubactivityState(EntityStore entityStore) {
        super(entityStore);
    }
    
    public SimpleSubactivityState(EntityStore entityStore, USubactivityState subactivityState) {
        super(entityStore);
        setElement(subactivityState);
    }
    
    /**
     * setSubmachine reads the element bound by setElement, so it must come after it; the parent
     * link is added last, through a temporary composite-state wrapper.
     */
    public USubactivityState createSubactivityState(UCompositeState parentState, UActivityGraph activityModel) { 
        USubactivityState subacticityState = new USubactivityStateImp();
        entityStore.addEntity(subacticityState);
        setElement(subacticityState);
        setSubmachine(activityModel);
        if (parentState != null) {
            new SimpleCompositeState(entityStore, parentState).addSubvertex(subacticityState);
        }
        return subacticityState;
    }
    
    public USubactivityState createSubmachineState(UCompositeState parentState, String name, UActivityGraph activityModel) {
        USubactivityState substate = createSubactivityState(parentState, activityModel);
        setName(name); 
        return substate;
    }
    
    public void setElement(UElement element) {
        if (element instanceof USubactivityState) {
            uSubacticityState = (USubactivityState) element; 
        }
        super.setElement(element);
    }
    
    /**
     * Notifies each element in the submachine's inverse list, which includes this state when it is
     * registered there. Nothing is notified when no element is bound or the state has no
     * submachine.
     */
    public void notifyObserverModels() {
        if (uSubacticityState == null || uSubacticityState.getSubmachine() == null) {
            return ;
        }
        List subvertexs = uSubacticityState.getSubmachine().getSubmahinceInvs();
        for (int i = 0; i < subvertexs.size(); i++) {
            UModelElement temp = (UModelElement)subvertexs.get(i);
            notify(temp);
        }
    }
    
    
    public void setParameters(Map parameters) {
        List parameterDiagram = 
            (List)parameters.get("a29");
        if (parameterDiagram != null) {
        	// The marker is removed from the caller's own list, so ["<<Unspecified>>"] becomes
        	// empty and the graph is unlinked.
        	if (parameterDiagram.contains("<<Unspecified>>")) {
				parameterDiagram.remove("<<Unspecified>>");
			}
            if (parameterDiagram.isEmpty()) {
                removeDiagram();
            }
            else {
                setParamActivityGraph(parameterDiagram);
            }
        }
        super.setParameters(parameters);
    }
    
    /**
     * Uses only the first entry. The graph is replaced when there is no current activity diagram,
     * or when the first entry is a different diagram object; the same diagram leaves the link as
     * it is.
     */
    private void setParamActivityGraph(List _new) {
        UActivityDiagram _currentDiagram = getOldActivityDiagram();
        if (_currentDiagram == null) {
            addActivityGraph(
                ((UActivityDiagram)_new.get(0)).getActivityGraph());
        }
        else if (_currentDiagram != null && _currentDiagram != _new.get(0)) {
            addActivityGraph(
                ((UActivityDiagram)_new.get(0)).getActivityGraph());
        }
    }

    /**
     * Returns null when there is no submachine or when its diagram is not an activity diagram.
     */
    private UActivityDiagram getOldActivityDiagram() {
        UDiagram _old = null;
        if (uSubacticityState.getSubmachine() != null) {
            _old = uSubacticityState.getSubmachine().getDiagram();
        }
        if (_old == null || ! (_old instanceof UActivityDiagram)) {
            return null;
        }
        return (UActivityDiagram)_old;
    }
    
    public Map getParameters() {
        Map parameters = super.getParameters();
        
        UDiagram _old = null;
        if (uSubacticityState.getSubmachine() != null) {
            _old = uSubacticityState.getSubmachine().getDiagram();
        }
        List parameterDiagram = new ArrayList();
        
        // Exactly one entry is written, which is the form setParamActivityGraph reads back.
        if (_old != null && _old instanceof UActivityDiagram) {
            parameterDiagram.add(0, _old);
        } 
        else {
            parameterDiagram.add(0, "<<Unspecified>>");
        }
        parameters.put("a29", parameterDiagram);
        return parameters;
    }
    
    /**
     * Always clears the current link first, so a null graph leaves the state with no submachine.
     */
    public void addActivityGraph(UActivityGraph activityGraph) {
        removeDiagram();
        if (activityGraph != null) {
            setSubmachine(activityGraph);
        }
    }

    /**
     * For an activity diagram, also removes the submachine as a behavior of that diagram, and this
     * state from the diagram's state-machine inverse list, before clearing. Any other diagram is
     * just cleared.
     */
    private void removeDiagram() {
        if (uSubacticityState.getSubmachine() == null) { return; }
        UDiagram diagram = uSubacticityState.getSubmachine().getDiagram();
        if (diagram instanceof UActivityDiagram) {
            UActivityDiagram actvityDiagram = (UActivityDiagram)diagram;
            EntityStore.markActiveModified(actvityDiagram);
            actvityDiagram.removeBehavior(uSubacticityState.getSubmachine());
            actvityDiagram.getStateMachine().removeSubmahinceInv(uSubacticityState);
            removeActivityGraph();
        }
        else {
            removeActivityGraph();
        }
    }

    public void removeActivityGraph() {
        EntityStore.markActiveModified(uSubacticityState);
        uSubacticityState.setSubmachine(null);
    }
    
    public void remove() {
        super.remove();
    }
}
