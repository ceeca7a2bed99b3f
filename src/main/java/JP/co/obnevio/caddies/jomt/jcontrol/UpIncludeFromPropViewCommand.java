/*
 * Implements the include hook of EditIncludeFromPropViewCommand so that the given include is moved
 * up on its use case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

/**
 * Include（含む）更新コマンドクラス。
 *
 */
public class UpIncludeFromPropViewCommand extends
    EditIncludeFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditIncludeFromPropViewCommand
   * #editInclude
   * (JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase)
   */
  @Override
  public void editInclude(UInclude include, SimpleUseCase useCase) {

    // The reordering is done by SimpleUseCase.upInclude, with no extra checks here.
    useCase.upInclude(include);

  }

}
