/*
 * Creates horizontal swimlanes for flowcharts; it differs from CreateHorizontalSwimlaneMode only
 * in returning a swimlane command with the flowchart flag set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateSwimlaneCommand;

/**
 * フローチャート用水平スイムレーン作成モード。
 * 
 *
 */
public class CreateHorizontalSwimlaneInFlowchartMode extends CreateHorizontalSwimlaneMode {

   /**
    * フローチャート用のスイムレーン作成コマンドを返す。
    */
   public CreateSwimlaneCommand createCommand() {
      CreateSwimlaneCommand command = new CreateSwimlaneCommand();
      command.setFlowchart(true);
      return command;
   }

}
