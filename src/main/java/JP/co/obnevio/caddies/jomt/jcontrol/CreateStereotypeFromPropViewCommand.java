package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Adds a stereotype to the element shown in the property view.
 */
public class CreateStereotypeFromPropViewCommand extends
		CreateStereotypeCommand {

	public UModelElement resolveElement() {
		// Also closes the current editor, through takeSelectedElement.
		return takeSelectedElement();
	}

}
