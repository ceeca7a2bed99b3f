/*
 * Turns a drop on a composite structure diagram into a CreateDndPresentationCommand. The command
 * holds the drop event, the dropped elements and the presentation under the pointer, and the mode
 * is reset afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import unnamed.CommandEvent;
import unnamed.ResourceManager;

/**
 * コンポジット構造図。
 *
 */
public class CompositeStructureDiagramDnDMode extends DiagramDnDMode{
	public void createPresentations(DropTargetDropEvent e, Set elements) {
		// In edition "J" a drop creates nothing, and the mode is not reset either.
		if(ResourceManager.getEdition().equals("J")) {
			return;
		}
		CreateDndPresentationCommand c = new CreateDndPresentationCommand();
		c.setDiagram(getDiagram3());
		c.setDropEvent(e);
		c.setDroppedElements(elements);
		c.setTargetPresentation(dropPresentation);
		executeCommand(new CommandEvent(editor.getSelectionModel(),
			  0,
			  "CreateDndPresentationCommand",
			  c,
			  0));

		reset();
	}

}
