/*
 * Moves a stereotype up on a model element from the property view. The applicability check refuses
 * the move for the first two stereotypes of a create or destroy message and allows it in every
 * other case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * ステレオタイプ編集（プロパティよりの編集）更新コマンドクラス。
 * 当クラスは、プロパティビューからステレオタイプを上へ移動します。
 *
 */
public class UpStereotypeFromPropViewCommand extends
    EditStereotypeFromPropViewCommand {
  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditStereotypeFromPropViewCommand
   * #applyStereotype
   * (JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement)
   */
  @Override
  public void applyStereotype(UStereotype stereotype,
      SimpleModelElement element) {

    element.upStereotype(stereotype);
  }

  /* (非 Javadoc)
  * @see JP.co.obnevio.caddies.jomt.jcontrol.EditStereotypeFromPropViewCommand
  * #isApplicable
  * (JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype,
  * JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement)
  */
  @Override
  public boolean isApplicable(UStereotype stereotype,UModelElement element) {
    boolean valid = true;

    // Only messages are restricted; any other element, or a message that is neither create nor
    // destroy, gets true.
    if (element instanceof UMessage) {
      int indexOf = element.getStereotypes().indexOf(stereotype);
      if ( ((UMessage)element).isCreateMsg() || ((UMessage)element).isDestroyMsg() ){
        // For example, a create message's stereotype at index 0 or 1 fails the check, while one at
        // index 2, or one not in the list (index -1), passes.
        if (indexOf == 0 || indexOf == 1){
          valid = false;
        }
      }
    }

    return valid;
  }
}
