/*
 * Fits presentations that implement AttributeStereotypeToggle into SetVisibleCommand so attribute
 * stereotypes can be shown or hidden. isApplicable filters on that interface, and both accessors
 * cast to it without a further check, so they throw ClassCastException for other presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AttributeStereotypeToggle;

/**
 * SetAttributeStereotypeVisibilityCommandオブジェクト<BR/>
 *
 * 属性のステレオタイプ表示非表示を切り替えるコマンド
 */
public class SetAttributeStereotypeVisibilityCommand extends SetVisibleCommand {
	
  
	/**
	 * 表示非表示状態を取得します。
	 *
	 * @return 表示ならtrue
	 */
	public boolean getVisibility(IUPresentation presentation){
		return ((AttributeStereotypeToggle)presentation).getAttributeStereotypeVisibility();
	}

	/**
	 * 表示非表示状態を変更します。
	 *
	 * @param bVisibility 表示ならtrue
	 */
	public void setVisibility(IUPresentation presentation, boolean bVisibility) {
		((AttributeStereotypeToggle)presentation).setAttributeStereotypeVisibility(bVisibility);
	}
	
	
	/**
	 * 対象か否かを返します。
	 *
	 * @return 属性のステレオタイプを持つオブジェクトは対象ならtrue
	 */ 
	public boolean isApplicable(IUPresentation presentation) {
		return presentation instanceof AttributeStereotypeToggle;
	}	
}
