/*
 * Reuses CreatePropertyMode for external parts by swapping in a CreateExternalPartCommand, a part
 * presentation marked as not internal, and the command name "CreateExternalPart".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateExternalPartCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePropertyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;

/**
 * 外部パート作成モード
 *
 */
public class CreateExternalPartMode extends CreatePropertyMode {

   /**
    * @return 外部パート作成用コマンドを返す。
    */
   public CreatePropertyCommand newCommand(){
      return new CreateExternalPartCommand();
   }

   /**
    * @return 外部パートプレゼンテーションを返す。
    */
   public ILabelPresentation newPresentation(){
      IPartPresentation presentation = new PartPresentation();
      // setInternalPart(false) is the only setting that separates this presentation from a default
      // PartPresentation.
      presentation.setInternalPart(false);
      return presentation;
   }
   
   /**
    * @return "CreateExternalPart"
    */
   public String getCommandName(){
      return "CreateExternalPart";
   }

}
