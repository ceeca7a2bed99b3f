/*
 * Fits object flow state presentations into SetVisibleCommand: isApplicable accepts only
 * IObjectFlowStatePresentation, and the getter and setter cast to it and read or write its base
 * visibility, so they throw ClassCastException for any presentation that fails the filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * OBJECT FLOW STATEの構成要素表示を切り替えるコマンド。
 * 
 *
 */
public class SetBaseVisibilityForObjectFlowStateCommand extends SetVisibleCommand {
	public boolean isApplicable(IUPresentation presentation){
		return presentation instanceof IObjectFlowStatePresentation;
	}

	public boolean getVisibility(IUPresentation presentation){
		IObjectFlowStatePresentation state=
			(IObjectFlowStatePresentation)presentation;
		return state.getBaseVisibility();
	}

	public void setVisibility(IUPresentation presentation,boolean visibility){
		IObjectFlowStatePresentation state=
			(IObjectFlowStatePresentation)presentation;
		state.setBaseVisibility(visibility);
	}
}
