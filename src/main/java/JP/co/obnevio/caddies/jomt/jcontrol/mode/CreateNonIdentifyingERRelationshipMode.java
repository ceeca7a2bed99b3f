/*
 * Creates a non-identifying ER relationship: createRelationship packs the source, target,
 * relationship presentation, current diagram and shift state into a
 * CreateNonIdentifyingERRelationshipCommand and posts it as "CreateNonIdentifyingERRelationship".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateNonIdentifyingERRelationshipCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;

public class CreateNonIdentifyingERRelationshipMode extends CreateERRelationshipMode {

  /**
   * Posts a command creating the relationship.
   */
  public void createRelationship(
    IRectPresentation source,
    IRectPresentation target,
    IERRelationshipPresentation rel,
    MouseEvent e) {

    CreateNonIdentifyingERRelationshipCommand command =
      new CreateNonIdentifyingERRelationshipCommand();
    command.setSourcePresentation(source);
    command.setTargetPresentation(target);
    command.setPresentation(rel);
    command.setDiagram(editor.getDiagram2());
    // The shift flag is taken from the mouse event passed in, not from current keyboard state.
    command.setShiftDown(e.isShiftDown());
    executeCommand(new CommandEvent(e.getSource(), e.getID(),
                                 "CreateNonIdentifyingERRelationship", command,
                                 e.getModifiers()));
  }

  /**
   * Self Relation.
   */
  public boolean isSelfRelation2() {
    // Always false, so this mode never reports a self relation through isSelfRelation2.
    return false;
  }
}
