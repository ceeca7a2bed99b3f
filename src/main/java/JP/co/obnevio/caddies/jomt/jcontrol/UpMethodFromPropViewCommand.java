/*
 * Implements the operation hook of EditMethodFromPropViewCommand so that the given operation is
 * moved up within its classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

/**
 * 操作編集（プロパティよりの編集）更新コマンドクラス。
 * 当クラスは、プロパティビューから操作を上へ移動します。
 *
 */
public class UpMethodFromPropViewCommand extends
    EditMethodFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditMethodFromPropViewCommand
   * #editOperation
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UOperation,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier)
   */
  @Override
  public void editOperation(UOperation operation,
      SimpleClassifier simple) {

    // The reordering is done by SimpleClassifier.upOperation, with no extra checks here.
    simple.upOperation(operation);
  }

}
