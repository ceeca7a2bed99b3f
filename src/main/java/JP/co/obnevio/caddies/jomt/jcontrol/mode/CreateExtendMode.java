/*
 * Narrows the dependency-drawing flow of CreateDependencyMode to use cases. It supplies an
 * ExtendPresentation, a CreateExtendCommand, the command name "CreateExtend" and the message key
 * "invalid_extend.message", and it accepts only use case presentations as ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateExtendCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;

/**
 * 拡張ユースケース作成モード
 * 
 *
 */
public class CreateExtendMode extends CreateDependencyMode {

   public boolean canConnectToPresentation() {
      // Both ends must be use case presentations of different models; two views of one use case,
      // or any end that is not a use case, are refused.
      if (endpoints[0] instanceof IUseCasePresentation
            && endpoints[1] instanceof IUseCasePresentation) {
         if (endpoints[0].getModel() != endpoints[1].getModel()) {
            return true;
         }
      }
      return false;
   }
   
   public String getInvalidMessageKey() {
      return "invalid_extend.message";
   }

   public IBinaryRelationPresentation createPresentation() {
      return new ExtendPresentation();
   }
   public CreateRelationCommand createCommand() {
      return new CreateExtendCommand();
   }
   public String getCommandName() {
      return "CreateExtend";
   }
   
   public boolean isValidTarget(IJomtPresentation presentation) {
      // Only use case presentations are accepted as targets; everything else returns false.
      if (presentation instanceof IUseCasePresentation) {
         return true;
      }else {
         return false;
      }
   }
}
