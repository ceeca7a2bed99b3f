/*
 * Implements the parameter hook of EditParameterFromPropViewCommand so that the given parameter is
 * moved up within its operation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

/**
 * パラメータ編集（プロパティよりの編集）更新コマンドクラス。
 * 当クラスは、プロパティビューからパラメータを上へ移動します。
 *
 */
public class UpParameterFromPropViewCommand extends
    EditParameterFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditParameterFromPropViewCommand
   * #editParameter
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UParameter,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation)
   */
  @Override
  public void editParameter(UParameter parameter,
      SimpleOperation simpleOperation) {
    // The reordering is done by SimpleOperation.upParameter, with no extra checks here.
    simpleOperation.upParameter(parameter);
  }

}
