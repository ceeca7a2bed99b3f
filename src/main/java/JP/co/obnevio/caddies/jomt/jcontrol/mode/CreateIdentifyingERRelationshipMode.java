/*
 * Builds an identifying ER relationship from a finished connection gesture: createRelationship
 * loads a CreateIdentifyingERRelationshipCommand with the source and target boxes, the new
 * relationship presentation and the editor's current diagram, then runs it through executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateIdentifyingERRelationshipCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;

public class CreateIdentifyingERRelationshipMode extends CreateERRelationshipMode {
	public void createRelationship(
		IRectPresentation source,
		IRectPresentation target,
		IERRelationshipPresentation relation,
		MouseEvent e) {
		CreateIdentifyingERRelationshipCommand command =
			new CreateIdentifyingERRelationshipCommand();
		command.setSourcePresentation(source);
		command.setTargetPresentation(target);
		command.setPresentation(relation);
		command.setDiagram(editor.getDiagram2());
		// Holding Shift at creation is passed on as the command's shift flag.
		command.setShiftDown(e.isShiftDown());
		// The CommandEvent takes its source, id and modifiers from the mouse event, and the string
		// is the command name that executeCommand receives.
		CommandEvent event =
			new CommandEvent(
				e.getSource(),
				e.getID(),
				"CreateIdentifyingERRelationship",
				command,
				e.getModifiers());
		executeCommand(event);
	}
}
