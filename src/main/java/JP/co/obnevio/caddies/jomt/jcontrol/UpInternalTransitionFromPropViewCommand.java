/*
 * Implements the transition hook of EditInternalTransitionFromPropViewCommand so that the given
 * internal transition is moved up within its state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;

/**
 * 内部遷移更新コマンドクラス。
 *
 */
public class UpInternalTransitionFromPropViewCommand extends
    EditInternalTransitionFromPropViewCommand {


  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditInternalTransitionFromPropViewCommand
   * #editTransition
   * (JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleState)
   */
  @Override
  public void editTransition(UTransition transition,
      SimpleState state) {
    // The reordering is done by SimpleState.upInternalTransition, with no extra checks here.
    state.upInternalTransition(transition);
  }

}
