/*
 * Wraps a UAction for editing. Actions are created in a namespace, and the typed factories store a
 * fixed integer action type on each new action. The operation link is kept in step on both sides,
 * since setOperation detaches the action from the old operation's invocations and adds it to the
 * new one. setName resolves an operation by name for types 0, 1 and 6. validate checks store
 * membership and the back-references from the message, states and transition that hold this
 * action.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleAction extends SimpleModelElement {

	/**
	 * Typed view of the current element; setElement leaves it unchanged for non-action elements
	 * but still passes them to the superclass.
	 */
	private UAction uAction;

	public SimpleAction() {
	}

	public SimpleAction(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleAction(EntityStore entityStore, UAction action) {
		super(entityStore);
		this.setElement(action);
	}

	/**
	 * Builds a bare action, registers it, makes it current and places it in cls; all typed
	 * factories start here.
	 */
	public UAction createAction(UNamespace cls) {
		UActionImp action = new UActionImp();
		entityStore.addEntity(action);
		setElement(action);
		setNamespace(cls, action);
		return action;
	}

	public void setElement(UElement uml) {
		if (uml instanceof UAction || uml == null)
			uAction = (UAction)uml;
		super.setElement(uml);
	}

	/**
	 * Notifies each holder of this action: the states using it as entry, exit or do-activity, the
	 * transition using it as effect, and its message.
	 */
	public void notifyObserverModels() {
		notify(uAction.getEntryInv());
		notify(uAction.getExitInv());
		notify(uAction.getDoActivityInv());
		notify(uAction.getEffectInv());
		notify(uAction.getMessage());
	}

	/**
	 * Each typed factory goes through createActionWithType with a fixed integer type, then sets
	 * the link that type needs.
	 */
	public UAction createCreateAction(UNamespace cls, UClassifier instantiation) {
		UAction action = createActionWithType(cls, 0);
		action.setInstantiation(instantiation);
		return action;
	}

	public UAction createCallAction(UNamespace cls, UOperation operation) {
		UAction action = createActionWithType(cls, 1);
		// Uses setOperation rather than the action's own setter, so the operation also records
		// this action among its invocations.
		setOperation(operation);
		return action;
	}

	public UAction createSendAction(UNamespace cls, USignal signal) {
		UAction action = createActionWithType(cls, 3);
		action.setSignal(signal);
		return action;
	}

	public UAction createReturnAction(UNamespace cls) {
		UAction action = createActionWithType(cls, 2);
		// Return actions are also flagged asynchronous.
		action.setAsynchronous(true);
		return action;
	}

	public UAction createTerminateAction(UNamespace cls) {
		return createActionWithType(cls, 4);
	}
	
	public UAction createUninterpretedAction(UNamespace cls) {
		return createActionWithType(cls, 5);
	}

	public UAction createDestroyAction(UNamespace cls) {
		return createActionWithType(cls, 6);
	}

	/**
	 * The type is set only after createAction has registered the action and made it current, and
	 * the action is marked modified before the change.
	 */
	private UAction createActionWithType(UNamespace cls, int actionType) {
		UAction action = createAction(cls);
		entityStore.markActiveModified(action);
		action.setActionType(actionType);
		return action;
	}

	public void setName(String name) {
		// For types 0, 1 and 6 the operation is looked up by name and relinked. A failed lookup
		// passes null, which detaches any earlier operation. Other types only rename.
		switch (uAction.getActionType()) {
			case 0 :
			case 1 :
			case 6 :
				setOperation(getOperationByName(name));
				break;
		}
		super.setName(name);
	}

	/**
	 * Renames without the lookup and relink that setName performs.
	 */
	public void setNameAfterSetOperation(String name) {
		super.setName(name);
	}

	/**
	 * Searches only when the message's receiver is a classifier role with a base classifier. The
	 * base is seeded into the list given to getAncestors, and the ancestors are scanned in the
	 * order returned. The first behavioral feature that is an operation with an equal name wins. A
	 * null name never matches, so the result is null.
	 */
	private UOperation getOperationByName(String name) {
		UMessage message = uAction.getMessage();
		if(message != null && message.getReceiver() != null && message.getReceiver() instanceof UClassifierRole) {
			UClassifier classifer = ((UClassifierRole)message.getReceiver()).getBase();
			if(classifer == null) {
				return null;
			}
			List classes = new ArrayList();
			classes.add(classifer);
			List ancestors = SimpleClassifier.getAncestors(classifer, classes);
			for(Iterator i = ancestors.iterator(); i.hasNext(); ){
				UClassifier tmpClassifer = (UClassifier)i.next();
				List feature = tmpClassifer.getBehavioralFeatures();
				for(Iterator j = feature.iterator(); j.hasNext(); ) {
					UModelElement element = (UModelElement)j.next();
					if(element instanceof UOperation && element.getNameString().equals(name)) {
						return (UOperation)element;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Detaches the action from the old operation, then attaches it to the new one, so the action's
	 * link and the operations' invocation lists change together; passing null only detaches.
	 */
	public void setOperation(UOperation operation) {
		UOperation oldOperation = uAction.getOperation();
		if (oldOperation != null) {
			entityStore.markActiveModified(oldOperation);
			oldOperation.removeOperationInv(uAction);
		}
		entityStore.markActiveModified(uAction);
		uAction.setOperation(operation);
		if (operation != null) {
			entityStore.markActiveModified(operation);
			operation.addOperationInv(uAction);
		}
	}

	public void setSignal(USignal signal) {
		entityStore.markActiveModified(uAction);
		uAction.setSignal(signal);
	}

	public void remove() {
		// Unlinks the operation first, so it stops listing this action.
		setOperation(null);
		List actualArguments = uAction.getActualArguments();
		if(!actualArguments.isEmpty()) {
			SimpleArgument argument = new SimpleArgument(entityStore);
			// Iterates over an array copy because each argument.remove() may alter the live list;
			// one SimpleArgument wrapper is reused for all arguments via setElement.
			Object[] s = actualArguments.toArray();
			for(int i = 0; i < s.length; i++ ) {
				argument.setElement((UArgument)s[i]);
				argument.remove();
			}
		}
		super.remove();
	}

	/**
	 * Re-adds the action to its operation's invocations and re-registers its arguments, signal and
	 * instantiation in the store, on top of the inherited reference handling.
	 */
	public void validReferenceModel() {
		super.validReferenceModel();
		if (uAction.getOperation() != null) {
			UOperation operation = uAction.getOperation();
			entityStore.markActiveModified(operation);
			operation.addOperationInv(uAction);
		}
		List actualArguments = uAction.getActualArguments();

		if (actualArguments.size() > 0) {
			for (int i = 0; i < actualArguments.size(); ++i) {
				UArgument argument = (UArgument) actualArguments.get(i);
				entityStore.addEntity(argument);
			}
		}
		if (uAction.getSignal() != null)
			entityStore.addEntity(uAction.getSignal());
		if (uAction.getInstantiation() != null)
			entityStore.addEntity(uAction.getInstantiation());
	}

	/**
	 * Own checks run before the inherited ones. Each check reports a referenced object that is
	 * missing from the store, or one whose back-reference is not this action.
	 */
	public void validate() {
		validateMessageValidate();
		validateActualArguments();
		validateEntryInv();
		validateExitInv();
		validateDoActivityInv();
		validateEffectInv();
		validateInstantiation();
		validateOperation();
		super.validate();
	}

	private void validateMessageValidate() {
		UMessage message = uAction.getMessage();
		if (message != null) {
			if (!entityStore.containsEntity(message)) {
				entityStoreErrorMsg(message, "message");
			}
			// Identity comparison: the message must point back to this exact action object.
			if (message.getAction() != uAction)
				inverseErrorMsg(message, "message");
		}
	}

	private void validateActualArguments() {
		List actualArguments = uAction.getActualArguments();
		for (Iterator i = actualArguments.iterator(); i.hasNext();) {
			UArgument argument = (UArgument) i.next();
			// Arguments are checked only for store membership, not for a back-reference.
			if (!entityStore.containsEntity(argument)) {
				entityStoreErrorMsg(argument, "actualArgument");
			}
		}
	}

	private void validateEntryInv() {
		UState uState1 = uAction.getEntryInv();
		if (uState1 != null) {
			if (!entityStore.containsEntity(uState1)) {
				entityStoreErrorMsg(uState1, "entryInv");
			}
			if (uState1.getEntry() != uAction)
				inverseErrorMsg(uState1, "entryInv");
		}
	}

	private void validateExitInv() {
		UState uState2 = uAction.getExitInv();
		if (uState2 != null) {
			if (!entityStore.containsEntity(uState2)) {
				entityStoreErrorMsg(uState2, "exitInv");
			}
			if (uState2.getExit() != uAction)
				inverseErrorMsg(uState2, "exitInv");
		}
	}

	private void validateDoActivityInv() {
		UState uState3 = uAction.getDoActivityInv();
		if (uState3 != null) {
			if (!entityStore.containsEntity(uState3)) {
				entityStoreErrorMsg(uState3, "doActivityInv");
			}
			if (uState3.getDoActivity() != uAction)
				inverseErrorMsg(uState3, "doActivityInv");
		}
	}

	private void validateEffectInv() {
		UTransition uTransition = uAction.getEffectInv();
		if (uTransition != null) {
			if (!entityStore.containsEntity(uTransition)) {
				entityStoreErrorMsg(uTransition, "effectInv");
			}
			if (uTransition.getEffect() != uAction)
				inverseErrorMsg(uTransition, "effectInv");
		}
	}

	private void validateInstantiation() {
	}

	private void validateOperation() {
	}

}
