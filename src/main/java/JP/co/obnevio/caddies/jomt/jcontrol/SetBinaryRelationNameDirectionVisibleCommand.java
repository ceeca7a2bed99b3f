/*
 * Fits presentations that implement NameDirectionSettings into SetVisibleCommand to show or hide
 * the name direction: isApplicable filters on that interface, and the getter and setter cast to
 * it, throwing ClassCastException for any presentation that fails the filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.NameDirectionSettings;

/**
 * 関連線の名前方向表示･非表示を切り替える。
 *
 *
 */
public class SetBinaryRelationNameDirectionVisibleCommand
	extends SetVisibleCommand {

	/** @param obj  プレゼンテーション。
	 */
	public boolean isApplicable(IUPresentation obj){
		return obj instanceof NameDirectionSettings;
	}

	/**
	 * @param presentation 表示属性を保持するプレゼンテーション。
	 */
	public boolean getVisibility(IUPresentation presentation){
		return ((NameDirectionSettings)presentation).getNameDirectionVisible();
	}

	/** @param presentation 表示属性を保持するプレゼンテーション。
	 * @param b プレゼンテーションの表示制御。
	 */
	public void setVisibility(
		IUPresentation presentation,
		boolean b){
		((NameDirectionSettings)presentation).setNameDirectionVisible(b);
	}

}
