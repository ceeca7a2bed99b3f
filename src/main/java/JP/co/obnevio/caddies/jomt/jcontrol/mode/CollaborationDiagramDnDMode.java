/*
 * Accepts classifiers dropped on a collaboration diagram and turns the drop into one
 * CreateClassifierRoleDnD command placed at the drop point. isDroppable refuses plain packages,
 * components, nodes, artifacts, ER entities and domain classifiers. It also refuses use cases
 * unless a view preference allows them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleDnDCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import unnamed.CommandEvent;
import unnamed.AppContext;

public class CollaborationDiagramDnDMode extends DiagramDnDMode{

	public boolean isDroppable(Object obj) {
		// Subsystems are the only packages let through to the later checks.
		if (obj instanceof UPackage && ! (obj instanceof USubsystem)) {
			return false;
		}
		if (obj instanceof UComponent
			|| obj instanceof UNode
			|| obj instanceof UArtifact
			|| obj instanceof EREntity
			|| (obj instanceof UClassifier && SimpleClassifier.isDomain((UClassifier)obj))
		) {
			return false;
		}
		// The preference is read on every call, so changing it affects the next drag.
		if (!AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class")) {
			if (obj instanceof UUseCase) {
				return false;
			}
		}
		// Anything that is not a UClassifier is refused here, so only classifiers reach a drop.
		if (obj instanceof UClassifier) {
			return true;
		}
		return false;
	}
	
	public void createPresentations(
		DropTargetDropEvent e,
		Set elements) {
		CreateClassifierRoleDnDCommand c = new CreateClassifierRoleDnDCommand();
		c.setElements(elements);
		c.setDiagram(editor.getDiagram2());
		c.setLocation(toLogicalPoint(e));
		// The command event's source is the editor's selection model, not this mode.
		executeCommand(new CommandEvent(editor.getSelectionModel(),
				0,
				"CreateClassifierRoleDnD",
				c,
				0));
	}
}
