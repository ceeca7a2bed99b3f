/*
 * Fits state presentations into the SetVisibleCommand toggle: isApplicable accepts only
 * IStatePresentation, and the getter and setter read and write its all-action visibility flag by
 * casting without a further check, so they throw ClassCastException for any other presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 状態ノードの全アクション表示･非表示を切り替える。
 *
 *
 */
public class SetActionVisibleCommand extends SetVisibleCommand {

	/**
	 * @param obj  プレゼンテーション。
	 */
	public boolean isApplicable(IUPresentation obj){
		return obj instanceof IStatePresentation;
	}

	/**
	 * @param presentation 表示属性を保持するプレゼンテーション。
	 */
	public boolean getVisibility(IUPresentation presentation){
		return ((IStatePresentation)presentation).getAllActionVisibility();
	}

	/** @param presentation 表示属性を保持するプレゼンテーション。
	 * @param b プレゼンテーションの表示制御。
	 */
	public void setVisibility(
		IUPresentation presentation,
		boolean b){
		((IStatePresentation)presentation).setAllActionVisibility(b);
	}

}
