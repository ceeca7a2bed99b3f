package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateActionStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ShapeDefinition;

/**
 * フロー終了ノード作成モード。
 *
 */
public class CreateFlowFinalNodeMode extends CreateActionStateMode {

   /**
    * @see CreateActionStateMode#configureCommand(CreateActionStateCommand)
    */
   public void configureCommand(CreateActionStateCommand command) {
      command.setNodeName("flow_final_node");
      // State type 1 together with the "flow_final_node" shape name makes the action state a flow
      // final node, and it has an empty label.
      command.setStateType(1);
      command.setLabel("");
   }

   /**
    * @see CreateActionStateMode#applyPresentationSize(
    * IJomtPresentation)
    */
   public void applyPresentationSize(IJomtPresentation presentation) {
      ILabelPresentation presen = (ILabelPresentation) presentation;
      // If no shape definition is registered, the presentation keeps whatever size it already has.
      ShapeDefinition nodeDef =
         ShapeDefinition.find("flow_final_node");
      if (nodeDef != null) {
         presen.setWidth(nodeDef.getDefaultSize().x);
         presen.setHeight(nodeDef.getDefaultSize().y);
      }
   }

}
