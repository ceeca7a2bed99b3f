package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ModelEditorUtils;

/**
 * Adds a stereotype to the element selected in the project view.
 */
public class CreateStereotypeFromPrjCommand extends CreateStereotypeCommand {

	public UModelElement resolveElement() {
		// A null result makes execute return without change.
		return ModelEditorUtils.getInstance().getCurrentModel();
	}
}
