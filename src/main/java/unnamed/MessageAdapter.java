/*
 * Exposes a UML message through the IMessage interface, reading the wrapped UMessage on each call.
 * Related elements (operation, sender, receiver, activator, predecessor and successor) go through
 * the shared ElementWrapperFactory, so callers receive interface wrappers. Text values return an
 * empty string when the message has none.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;

import com.fenralia.jude.api.inf.model.IMessage;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.IOperation;

public class MessageAdapter extends NamedElementAdapter implements IMessage {

	public UMessage message;

	public MessageAdapter(UMessage message) {
		super(message);
		this.message = message;
	}

	public String getArgument() {
		UAction action = message.getAction();
		// Only the first actual argument is reported, as the body text of its value expression.
		if (action.getActualArguments().size() > 0) {
			UArgument arg = (UArgument) action.getActualArguments().get(0);
			return arg.getValue().getBody().getBody();
		}
		return "";
	}

	public String getGuard() {
		if (message.getGuard() != null) {
			return message.getGuard().getNameString();
		}
		return "";
	}

	public String getIndex() {
		// The index is taken from the first presentation of the message.
		IMessagePresentation pres = (IMessagePresentation) message.getPresentations().get(0);
		return pres.getIndex();
	}

	public IOperation getOperation() {
		return (IOperation) ElementWrapperFactory.getInstance().wrap(message.getAction().getOperation());
	}

	public INamedElement getSource() {
		return (INamedElement) ElementWrapperFactory.getInstance().wrap(message.getSender());
	}

	public INamedElement getTarget() {
		return (INamedElement) ElementWrapperFactory.getInstance().wrap(message.getReceiver());
	}

	public IMessage getActivator() {
		return (IMessage) ElementWrapperFactory.getInstance().wrap(message.getActivator());
	}

	public IMessage getPredecessor() {
		return (IMessage) ElementWrapperFactory.getInstance().wrap(message.getPredecessor());
	}

	public IMessage getSuccessor() {
		return (IMessage) ElementWrapperFactory.getInstance().wrap(message.getSuccessor());
	}

	public boolean isAsynchronous() {
		return message.getAction().isAsynchronous();
	}

	public boolean isSynchronous() {
		// Returns the negation of isAsynchronous, so exactly one of the two is true.
		return !message.getAction().isAsynchronous();
	}

	public boolean isReturnMessage() {
		// action type 2 marks a return action
		if (message.getAction().getActionType() == 2) {
			return true;
		}
		return false;
	}

	public String getReturnValue() {
		if (message.getReturnValue() != null) {
			return message.getReturnValue();
		}
		return "";
	}

}
