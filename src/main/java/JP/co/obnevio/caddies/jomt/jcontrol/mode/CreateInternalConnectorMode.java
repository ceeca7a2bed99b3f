package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ShapeDefinition;

/**
 * Internal connectors are action states with label "internal_connector", notation type 1 and
 * prefix "#".
 */
public class CreateInternalConnectorMode extends CreateActionStateMode {
	public void configureCommand(CreateActionStateCommand command) {
		command.setLabel("internal_connector");
		command.setNotationType(1);
		command.setPrefix("#");
	}
	
	public void initPresentation(IJomtPresentation pre) {
		ILabelPresentation label = (ILabelPresentation)pre;
		ShapeDefinition shape = ShapeDefinition.find("internal_connector");
		// Without a shape definition the presentation keeps its default size.
		if (shape != null) {
			label.setWidth(shape.getSize().x);
			label.setHeight(shape.getSize().y);
		}
	}
}
