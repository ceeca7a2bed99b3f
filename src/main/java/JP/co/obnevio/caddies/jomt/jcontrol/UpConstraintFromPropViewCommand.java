/*
 * Implements the constraint hook of EditConstraintFromPropViewCommand so that the given constraint
 * is moved up on its model element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

/**
 * 制約編集（プロパティよりの編集）更新コマンドクラス。
 * 当クラスは、プロパティビューから制約を上へ移動します。
 *
 */
public class UpConstraintFromPropViewCommand extends
    EditConstraintFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditConstraintFromPropViewCommand
   * #editConstraint
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement)
   */
  @Override
  public void editConstraint(UConstraint constraint,
      SimpleModelElement simple) {

    // The reordering is done by SimpleModelElement.upConstraint; this hook adds no checks of its
    // own.
    simple.upConstraint(constraint);

  }

}
