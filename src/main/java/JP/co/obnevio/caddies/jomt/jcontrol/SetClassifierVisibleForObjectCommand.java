/*
 * Fits object presentations that show their class into SetVisibleCommand: isApplicable accepts
 * only IObjectClassPresentation, and the getter and setter cast to it and read or write the
 * instance type visibility, throwing ClassCastException for presentations that fail the filter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * Setting operation for objects relations class display/undisplay.
 * 
 */
public class SetClassifierVisibleForObjectCommand extends SetVisibleCommand {
	public boolean isApplicable(IUPresentation presentation){
		return presentation instanceof IObjectClassPresentation;
	}

	public boolean getVisibility(IUPresentation presentation){
		IObjectClassPresentation object=
			(IObjectClassPresentation)presentation;
		return object.getInstanceTypeVisibility();
	}

	public void setVisibility(IUPresentation presentation,boolean visibility){
		IObjectClassPresentation object=
			(IObjectClassPresentation)presentation;
		object.setInstanceTypeVisibility(visibility);
	}
}
