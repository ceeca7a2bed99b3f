/*
 * Stereotype visibility command: every presentation is accepted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * プレゼンテーションにステレオタイプ表示状態をセットするコマンド。
 * 
 */
public class SetStereotypeVisibleCommand extends SetVisibleCommand {
	
	/**
	 * {@inheritDoc}
	 * 
	 * 常にtrueを返す。<br>
	 * すべてのプレゼンテーションに対して、ステレオタイプ表示状態の制御が可能。
	 */
	public boolean isApplicable(IUPresentation target) {
		return true;
	}

	/**
	 * ステレオタイプ表示状態を返す。
	 * 
	 * @return プレゼンテーションの現在のステレオタイプ表示状態
	 */
	public boolean getVisibility(IUPresentation target) {
		// No cast is needed because the stereotype visibility accessors are declared on
		// IUPresentation itself, so any target works here and in setVisibility.
		return target.getStereotypeVisibility();
	}

	/**
	 * ステレオタイプ表示状態を設定する。
	 * 
	 */
	public void setVisibility(IUPresentation target, boolean visible) {
        target.setStereotypeVisibility(visible);
	}

}
