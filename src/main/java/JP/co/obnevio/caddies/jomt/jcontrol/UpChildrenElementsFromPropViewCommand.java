/*
 * Implements the child-element hook of EditChildrenElementsFromPropViewCommand by moving a
 * classifier or a subpackage up within the given package.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

/**
 * 子供所有（含むパッケージ連携）更新コマンドクラス。
 *
 */
public class UpChildrenElementsFromPropViewCommand extends
    EditChildrenElementsFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditChildrenElementsFromPropViewCommand
   * #editChildElements
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage)
   */
  @Override
  public void editChildElements(UModelElement o,
      SimplePackage simplePackage) {

    // The two checks are independent of each other; an element that is neither a classifier nor a
    // package is left unchanged.
    if (o instanceof UClassifier) {
      simplePackage.upClassifier((UClassifier) o);
    }
    if (o instanceof UPackage) {
      simplePackage.upPackage((UPackage) o);
    }

  }

}
