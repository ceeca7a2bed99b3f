/*
 * Creates a many-to-many ER relationship: createRelationship packs the source, target,
 * relationship presentation, current diagram and shift state into a
 * CreateMultiToMultiERRelationshipCommand and posts it as "CreateMultiToMultiERRelationship".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateMultiToMultiERRelationshipCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;

public class CreateMultiToMultiERRelationshipMode extends CreateERRelationshipMode {
  
  /**
   * Posts a command creating the relationship.
   */
  public void createRelationship(
    IRectPresentation source,
    IRectPresentation target,
    IERRelationshipPresentation rel,
    MouseEvent e) {

    CreateMultiToMultiERRelationshipCommand command =
      new CreateMultiToMultiERRelationshipCommand();
    command.setSourcePresentation(source);
    command.setTargetPresentation(target);
    command.setPresentation(rel);
    command.setDiagram(editor.getDiagram2());
    // The shift flag is taken from the mouse event passed in, not from current keyboard state.
    command.setShiftDown(e.isShiftDown());
    executeCommand(new CommandEvent(e.getSource(), e.getID(),
                                 "CreateMultiToMultiERRelationship", command,
                                 e.getModifiers()));
  }
  
  /**
   * Always false, so this mode never reports a self relation through isSelfRelation2.
   */
  public boolean isSelfRelation2() {
    return false;
  }
}
