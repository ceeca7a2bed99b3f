/*
 * Uses the same notation hooks as the editor variant, comparing and writing getName() as the
 * notation. Its target is whatever element the model editor currently has.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ModelEditorUtils;

public class SetERDiagramNotationFromProjectViewCommand extends SetERDiagramPropertyCommand {
  
  public boolean isEditable(UERDiagram diagram) {
    return !diagram.getNotation().equals(getName());
  }
  
  public void applyProperty(SimpleERDiagram simpleDiagram) {
    simpleDiagram.setNotation(getName());
  }
  
  public UModelElement getTargetElement() {
    return ModelEditorUtils.getInstance().getCurrentModel();
  }
  
}
