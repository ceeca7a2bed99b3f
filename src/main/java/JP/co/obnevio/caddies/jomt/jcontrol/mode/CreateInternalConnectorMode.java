/*
 * Adapts action-state creation so the result is an internal connector. initCommand stamps the
 * command, and initPresentation sizes the presentation from the shape definition named
 * "internal_connector".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ShapeDefinition;

/**
 * Internal connectors are action states with stereotype "internal_connector", notation type 1 and
 * label "#".
 */
public class CreateInternalConnectorMode extends CreateActionStateMode {
	public void initCommand(CreateActionStateCommand command) {
		command.setStereotype("internal_connector");
		command.setNotationType(1);
		command.setCustomLabel("#");
	}
	
	public void initPresentation(IJomtPresentation pre) {
		// The cast assumes the presentation passed in is a label presentation.
		ILabelPresentation label = (ILabelPresentation)pre;
		ShapeDefinition shape = ShapeDefinition.forName("internal_connector");
		// When no shape definition has that name, the presentation keeps the size it already had.
		if (shape != null) {
			label.setWidth(shape.getPreferredSize().x);
			label.setHeight(shape.getPreferredSize().y);
		}
	}
}
