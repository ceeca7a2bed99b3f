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
    * @see CreateActionStateMode#initCommand(CreateActionStateCommand)
    */
   public void initCommand(CreateActionStateCommand command) {
      command.setStereotype("flow_final_node");
      // Notation type 1 together with the "flow_final_node" shape name makes the action state a flow
      // final node, and it has an empty label.
      command.setNotationType(1);
      command.setCustomLabel("");
   }

   /**
    * @see CreateActionStateMode#initPresentation(
    * IJomtPresentation)
    */
   public void initPresentation(IJomtPresentation presentation) {
      ILabelPresentation presen = (ILabelPresentation) presentation;
      // If no shape definition is registered, the presentation keeps whatever size it already has.
      ShapeDefinition nodeDef =
         ShapeDefinition.forName("flow_final_node");
      if (nodeDef != null) {
         presen.setWidth(nodeDef.getPreferredSize().x);
         presen.setHeight(nodeDef.getPreferredSize().y);
      }
   }

}
