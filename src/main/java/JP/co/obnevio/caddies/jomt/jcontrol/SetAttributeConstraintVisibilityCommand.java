/*
 * Fits presentations that implement AttributeConstraintVisibility into SetVisibleCommand so their
 * attribute constraint text can be shown or hidden. isApplicable filters on that interface, and
 * getVisibility and setVisibility cast to it to read or write the flag, throwing
 * ClassCastException for any presentation that fails the filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AttributeConstraintVisibility;

/**
 * SetAttributeConstraintVisibilityCommandオブジェクト<BR/>
 *
 * 属性制約文字列の表示非表示を切り替えるコマンド
 */
public class SetAttributeConstraintVisibilityCommand extends SetVisibleCommand {

	/**
	 * 表示非表示状態を取得します。
	 *
	 * @return 表示ならtrue
	 */
    public boolean getVisibility(IUPresentation presentation) {
        return ((AttributeConstraintVisibility)presentation).
               getAttributeConstraintVisibility();
    }

	/**
	 * 表示非表示状態を変更します。
	 *
	 * @param bVisibility 表示ならtrue
	 */
    public void setVisibility(
        IUPresentation presentation, 
        boolean bVisibility) {
        ((AttributeConstraintVisibility)presentation).
        	setAttributeConstraintVisibility(bVisibility);
    }


	/**
	 * 対象か否かを返します。
	 *
	 * @return 属性制約文字列を持つオブジェクトは対象ならtrue
	 */
    public boolean isApplicable(IUPresentation presentation) {
        return presentation instanceof AttributeConstraintVisibility;
    }
}
