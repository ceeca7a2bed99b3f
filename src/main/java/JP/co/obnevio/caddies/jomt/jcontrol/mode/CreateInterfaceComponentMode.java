/*
 * Creates an interface like CreateInterfaceMode but hides all attributes and operations on the new
 * classifier presentation before returning it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

public class CreateInterfaceComponentMode extends CreateInterfaceMode {

	public ILabelPresentation createPresentation() {
		IClassifierPresentation presentation = (IClassifierPresentation) super.createPresentation();
		presentation.setAllAttributeVisibility(false);
		presentation.setAllOperationVisibility(false);
		return presentation;
	}
}
