/*
 * Makes the display-level command target every presentation on the active editor's diagram, not
 * the editor's own presentation list, by copying the diagram's list into an array. Without an
 * editor or a diagram it returns null, and execute then does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;

public class SetDisplayLevelForEREntityFromDiagramEditorCommand extends SetDisplayLevelForEREntityCommand {
    
  public IUPresentation[] getTargetPresentations() {
    IUPresentation[] presentations = null;
    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
    if (editor != null) {
      UDiagram diagram = editor.getDiagram2();
      if(diagram != null) {
        List list = diagram.getPresentations();
        presentations = (IUPresentation[])list.toArray(new IUPresentation[list.size()]);
      }
    }
    return presentations;
  }
  
}
