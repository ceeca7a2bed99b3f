/*
 * Creates fork nodes as a small subclass of CreatePseudoStateMode: it supplies a
 * CreateForkCommand, a ForkPresentation and the command name "CreateFork".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateForkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

/**
 * フォークノード作成クラス。
 *
 */
public class CreateForkMode extends CreatePseudoStateMode {
   
   /**
    * 新しいフォークコマンドを作成して返す。
    * 
    * @return 新しいフォークコマンド。
    * 
    * @see
    * JP.co.obnevio.caddies.jomt.jcontrol.mode.CreatePseudoStateMode#newCommand()
    */  
   public CreatePseudoStateCommand newCommand() {
      // A new command is returned on each call, so no command state carries over from one
      // placement to the next.
      return new CreateForkCommand();
   }
   
   /**
    * 新しいフォークプレゼンテーションを作成して返す。
    * 
    * @return 新しいフォークプレゼンテーション。
    * 
    * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.
    * CreatePseudoStateMode#newPresentation()
    */  
   public IPseudoStatePresentation newPresentation() {
      return new ForkPresentation();
   }

   /**
    * 実行するコマンド名を返す。
    *
    * @return コマンド名。
    */  
   public String getCommandName() {
      return "CreateFork";
   }
}
