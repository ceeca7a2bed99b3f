/*
 * Wraps an action state, whose creation also makes a fresh entry action without a namespace and
 * can place the state in a composite state. Renaming the state also renames its entry action
 * through SimpleAction. Removal first removes the action states joined to this one through
 * pseudostate transitions, incoming and then outgoing, along with their joint transitions. It then
 * removes the state itself.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActionUtil;
import unnamed.EntityStore;
import unnamed.PseudostateTransitions;

public class SimpleActionState extends SimpleSimpleState {

	private UActionState uActionState;

	public SimpleActionState() {
	}

	public SimpleActionState(EntityStore entityStore) {
		super(entityStore);
	}
	
	public SimpleActionState(EntityStore entityStore, UActionState actionState) {
		super(entityStore);
		this.setElement(actionState);
	}

	public UActionState createActionState() {
		UActionState actionState = new UActionStateImp();
		entityStore.addEntity(actionState);
		setElement(actionState);
		// Each new action state gets an entry action created in no namespace.
		UAction action = new SimpleAction(entityStore).createAction(null);
		setEntry(action);
		return actionState;
	}

	public UActionState createActionState(String name) {
		UActionState actionState = createActionState();
		setName(name);
		SimpleAction simpleAction = new SimpleAction(entityStore);
		UAction action = simpleAction.createAction(null);
		setEntry(action);
		// The entry action set just above takes the state's name.
		simpleAction.setName(name);
		return actionState;
	}

	public UActionState createActionState(UCompositeState compositeState) {
		UActionState actionState = new UActionStateImp();
		entityStore.addEntity(actionState);
		setElement(actionState);
		UAction action = new SimpleAction(entityStore).createAction(null);
		setEntry(action);
		// The container is set on the state, and the composite then adds the state as a subvertex,
		// so both ends refer to each other; with a null composite only the container call runs.
		setContainer(compositeState);
		if (compositeState != null) {
			SimpleCompositeState simpleComposite = new SimpleCompositeState(entityStore, compositeState);
			simpleComposite.addSubvertex(actionState);
		}
		return actionState;
	}

	public void setElement(UElement uml) {
		if (uml instanceof UActionState || uml == null)
			uActionState = (UActionState)uml;
		super.setElement(uml);
	}

	public void setName(String name) {
		// The state must already have an entry action. It is renamed through a temporary
		// SimpleAction, so SimpleAction's type-dependent operation lookup also runs.
		entityStore.markActiveModified(uActionState);
		notifyObserverModels();
		new SimpleAction(entityStore, uActionState.getEntry()).setName(name);
		super.setName(name);
	}

	public void remove() {
		// Kept so that setElement can restore this wrapper's current element after each
		// neighbour's removal, in case that removal changes it.
		UActionState actionStateSource = uActionState;
		List list = PseudostateTransitions.getIncomingStates((UStateVertex) uActionState);
		for(Iterator i = list.iterator(); i.hasNext();) {
			// Every state joined through the pseudostate must be a UActionState, or this cast
			// throws.
			UActionState tmpSrc = (UActionState)i.next();
			// The neighbour's joint transition is removed before the neighbour itself.
			ActionUtil.removeJointTransition(ActionUtil.findJointTransition(tmpSrc));
			SimpleUmlUtil.getSimpleUml(tmpSrc).remove();
			setElement(actionStateSource);
		}
		list = PseudostateTransitions.getOutgoingStates((UStateVertex) uActionState);
		for(Iterator i = list.iterator(); i.hasNext();) {
			UActionState tmptar = (UActionState)i.next();
			ActionUtil.removeJointTransition(ActionUtil.findJointTransition(tmptar));
			SimpleUmlUtil.getSimpleUml(tmptar).remove();
			setElement(actionStateSource);
		}
		super.remove();
	}

	public boolean hasEntryAction() {
		boolean hasEntryAction = false;
		if (uActionState.getEntry() != null)
			hasEntryAction = true;
		return hasEntryAction;
	}

	public boolean hasOutgoingTransition() {
		boolean hasOutgoingTransition = false;
		int outgoingLength = uActionState.getOutgoings().toArray().length;
		if (outgoingLength > 0)
			hasOutgoingTransition = true;
		return hasOutgoingTransition;
	}

	public Map getParameters() {
		return super.getParameters();
	}

	public void setParameters(Map params) {
		// The name under key "e7" goes through setName so the entry action is renamed as well,
		// before the inherited parameters are applied.
		setName((String) params.get("e7"));
		super.setParameters(params);
	}

	public void validate() {
		super.validate();
	}
}
