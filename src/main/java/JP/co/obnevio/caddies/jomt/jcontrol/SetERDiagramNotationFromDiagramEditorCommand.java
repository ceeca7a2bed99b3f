/*
 * Gives SetERDiagramPropertyCommand the notation as its property. isEditable is true only when the
 * diagram's current notation differs from getName(), and applyProperty writes getName() as the new
 * notation. The target is the active editor's diagram, or null when there is no session manager or
 * editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;

public class SetERDiagramNotationFromDiagramEditorCommand extends SetERDiagramPropertyCommand {
  
  public boolean isEditable(UERDiagram diagram) {
    return !diagram.getNotation().equals(getName());
  }
  
  public void applyProperty(SimpleERDiagram simpleDiagram) {
    simpleDiagram.setNotation(getName());
  }
  
  public UModelElement getTargetElement() {
    UDiagram diagram = null;
    if(AppContext.sessionManager != null 
        && AppContext.sessionManager.getActiveDiagramEditor() != null) {
      diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }
    return diagram;
  }
  
}
