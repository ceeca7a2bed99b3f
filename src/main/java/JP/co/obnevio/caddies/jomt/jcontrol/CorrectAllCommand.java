/*
 * Runs a fixed chain of model-correction commands by name, one after another in the order listed;
 * each starts without a parameter, and one is named by its full class path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

/**
 * モデルの一括修正コマンド。
 */
public class CorrectAllCommand extends BaseCommand {

	/**
	 * モデルを一括修正します。
	 */
	public void execute() {
		
		executeCommand("CorrectModelForInclude");		
		executeCommand("CorrectModelForUnusedModel");
		executeCommand("CorrectInvalidModel");
		// ユースケースIDの修正
		executeCommand("JP.co.obnevio.caddies.jomt.extension.sdd.control.CorrectModelForUseCaseID");
        executeCommand("CorrectDuplicateID");
		executeCommand("CorrectActuralArgument");
		executeCommand("CorrectGuard");
		executeCommand("CorrectEffect");
		executeCommand("CorrectTrigger");
		executeCommand("CorrectSwimlane");
		executeCommand("CorrectTargetScope");
		executeCommand("CorrectType");
	}
}
