/*
 * Declares a subactivity state's dynamic concurrency settings, a flag, an argument-lists
 * expression and a multiplicity, each behind a setter and a getter.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UArgListsExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/**
 * USubactivityState - 子アクティビティ状態インターフェイス
 *
 */
public interface USubactivityState extends USubmachineState {

	/**
	 * 動的複数であるかないかを設定する。

	 * @param dynamic 動的複数であるかないか。
	 */
	void setDynamicStatus(boolean dynamic);

	/**
	 * 動的複数であるかないかを返す。
	 *
	 * @return 動的複数であるかないか。
	 */
	boolean getDynamicStatus();

	/**
	 * 動的複数のパラメータを設定する。
	 *
	 * @param Arg 動的複数のパラメータ。
	 */
	void setDynamicArguments(UArgListsExpression Arg);

	/**
	 * 動的複数のパラメータを返す。
	 *
	 * @return UArgListsExpressionオブジェクト。
	 */
	UArgListsExpression getDynamicArguments();

	/**
	 * Sets the multiplicity used when the state runs dynamically; getDynamicMultiplicity reads it
	 * back.
	 */
	void setDynamicMultiplicity(UMultiplicity multiplicity);

	/**
	 * Returns the multiplicity last set; in USubactivityStateImp it is null until set.
	 */
	UMultiplicity getDynamicMultiplicity();
}
