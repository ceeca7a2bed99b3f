/*
 * Swimlane creation for flowcharts; it differs from CreateSwimlaneMode only in the command it
 * builds, which is flagged as a flowchart.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateSwimlaneCommand;

/**
 * フローチャートのスウィムレインを作成するﾓｰﾄﾞﾀｲﾌﾟに関するクラス<br>
 *
 *
 */
public class CreateSwimlaneInFlowchartMode extends CreateSwimlaneMode {

	/**
	 * フローチャート用のコマンドを生成する。
	 */
	public CreateSwimlaneCommand createCommand(){
		CreateSwimlaneCommand command = new CreateSwimlaneCommand();
		command.setFlowchart(true);
		return command;
	}
	
}
