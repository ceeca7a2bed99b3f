package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 *Transitionの操作を定義します。
 *<br>
 */
public interface UTransition extends UModelElement {

	/**
	*遷移の起点となる状態（UStateVertex）を設定します。
	*@param source 遷移の起点となる状態（UStateVertex）。
	*@see #getSource()
	*/
	public void setSource(UStateVertex source);

	/**
	*遷移の起点となる状態（UStateVertex）を取得します。
	*@return 遷移の起点となる状態（UStateVertex）。
	*@see #setSource(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex
	*/
	public UStateVertex getSource();

	/**
	*遷移の終点となる状態（UStateVertex）を設定します。
	*@param target 遷移の終点となる状態（UStateVertex）。
	*@see #getTarget()
	*/
	public void setTarget(UStateVertex target);

	/**
	*遷移の終点となる状態（UStateVertex）を取得します。
	*@return 遷移の終点となる状態（UStateVertex）。
	*@see #setTarget(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex
	*/
	public UStateVertex getTarget();

	/**
	*Guardを設定します。
	*@param guard Guard。
	*@see #getGuard()
	*/
	public void setGuard(UGuard guard);

	/**
	*Guardを取得します。
	*@return Guard。
	*@see #setGuard(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard
	*/
	public UGuard getGuard();

	/**
	*Transitionの効果を設定します。
	*@param effect Transitionの効果。
	*@see #getEffect()
	*/
	public void setEffect(UAction effect);

	/**
	*Transitionの効果を取得します。
	*@return Transitionの効果。
	*@see #setEffect(JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction
	*/
	public UAction getEffect();

	/**
	*TransitionのTriggerを設定します。
	*@param event TransitionのTrigger。
	*@see #getTrigger()
	*/
	public void setTrigger(UEvent event);

	/**
	*TransitionのTriggerを取得します。
	*@return TransitionのTrigger。
	*@see #setTrigger(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent
	*/
	public UEvent getTrigger();

	/**
	*TransitionをOwnするStateMachineを設定します。
	*@param machine TransitionをOwnするStateMachine。
	*@see #getTransitionsInv()
	*/
	public void setTransitionsInv(UStateMachine machine);

	/**
	*TransitionをOwnするStateMachineを取得します。
	*@return TransitionをOwnするStateMachine。
	*@see #setTransitionsInv(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine
	*/
	public UStateMachine getTransitionsInv();

	/**
	*InternalTransition（StateVertex内で起こるTransition）をOwnするStateを設定します。
	*@param state InternalTransitionをOwnするState。
	*@see #getInternalTransitionInv()
	*/
	public void setInternalTransitionInv(UState state);

	/**
	*InternalTransition（StateVertex内で起こるTransition）をOwnするStateを取得します。
	*@return InternalTransitionをOwnするState。
	*@see #setInternalTransitionInv(JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState)
	*@see JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState
	*/
	public UState getInternalTransitionInv();
}
