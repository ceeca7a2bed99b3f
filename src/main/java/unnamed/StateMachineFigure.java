/*
 * A diagram node for a state machine that registers a presentation for the machine's context on
 * each registration, and one for the machine's diagram on its first registration.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

public class StateMachineFigure
		extends ModelElementNode {

	private UStateMachine stateMachine = null;

	/**
	 * コンストラクタ
	 * @param element ステートマシン
	 */
	public StateMachineFigure(UElement element) {
		super(element);
		// The element must be a UStateMachine; any other element makes this cast throw.
		stateMachine = (UStateMachine)element;
	}

	public void onRegistered() {
		super.onRegistered();
		updateContextLink();
	}

	/**
	 * Assumes the state machine has a context; a null context throws when it is registered.
	 */
	private void updateContextLink() {
		UModelElement context = stateMachine.getContext();
			DiagramRegistry.getInstance().createPresentation(context).register();
	}

	public void onNewlyRegistered() {
		super.onNewlyRegistered();
		UDiagram dia = stateMachine.getDiagram();
		DiagramRegistry.getInstance().createPresentation(dia).register();
	}

}
