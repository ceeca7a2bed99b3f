/*
 * Fits object presentations into SetVisibleCommand: isApplicable accepts only IObjectPresentation,
 * and the getter and setter cast to it and read or write its base visibility, so they throw
 * ClassCastException for any presentation that fails the filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * Setting operation for objects components display/undisplay. 
 *
 */
public class SetBaseVisibleForObjectCommand extends SetVisibleCommand {
	public boolean isApplicable(IUPresentation presentation){
		return presentation instanceof IObjectPresentation;
	}

	public boolean getVisibility(IUPresentation presentation){
		IObjectPresentation object=
			(IObjectPresentation)presentation;
		return object.getBaseVisibility();
	}

	public void setVisibility(IUPresentation presentation,boolean visibility){
		IObjectPresentation object=
			(IObjectPresentation)presentation;
		object.setBaseVisibility(visibility);
	}
}
