/*
 * Makes the display-level command target all presentations of the element currently chosen in the
 * model editor, but only when that element is an ER diagram. For any other element, or none, it
 * returns null and execute leaves everything unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import unnamed.ModelEditorUtils;

/**
 * プロジェクトビューで選択されたERダイアグラム上のエレメント（EREntity）のdisplayLevelを設定する。
 *
 */
public class SetDisplayLevelForEREntityFromProjectViewCommand extends SetDisplayLevelForEREntityCommand {
  
  public IUPresentation[] getTargetPresentations() {
    IUPresentation[] presentations = null;
    UModelElement element = ModelEditorUtils.getInstance().getCurrentModel();
    if(element instanceof UERDiagram) {
      UERDiagram diagram = (UERDiagram)element;
      List list = diagram.getPresentations();
      presentations = (IUPresentation[])list.toArray(new IUPresentation[list.size()]);
    }
    return presentations;
  }
  
  
}
