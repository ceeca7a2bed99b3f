/*
 * Implements the tagged-value hook of EditTaggedValueFromPropertyViewCommand so that the given
 * tagged value is moved up on its model element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * The Class UpTaggedValueFromPropertyViewCommand.
 * タグ付き値更新コマンドクラス。
 * 当クラスは、プロパティビューからタグ付き値を上へ移動します。
 */
public class UpTaggedValueFromPropertyViewCommand extends
    EditTaggedValueFromPropertyViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditTaggedValueFromPropertyViewCommand
   * #applyTaggedValue
   * (JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement)
   */
  @Override
  public void applyTaggedValue(UTaggedValue uTaggedValue,
      SimpleModelElement simpleElement) {

    // The reordering is done by SimpleModelElement.upTaggedValue, with no extra checks here.
    simpleElement.upTaggedValue(uTaggedValue);
  }

}
