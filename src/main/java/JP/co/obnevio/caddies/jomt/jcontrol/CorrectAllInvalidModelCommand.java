/*
 * Runs the invalid-model corrections as one batch after an optional confirmation. The prompt flag
 * decides whether the user is asked. It also sets the '%true' or '%false' suffix added to each
 * command name. The session's command handler is stopped for the whole run and started again at
 * the end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;

/**
 * インバリットモデルを一括修正するコマンド。
 */
public class CorrectAllInvalidModelCommand extends BaseCommand {

	private boolean promptUser = true;

	/**
	 * 修正前に確認メッセージを表示するかどうかを設定します。
	 * @param value 文字列"false"が指定された場合確認メッセージを表示しません。
	 */
	public void setParameter(String value) {
		if (value != null && value.equalsIgnoreCase("false")) {
			promptUser = false;
		}
	}

	/**
	 * インバリットモデルを修正します。
	 */
	public void execute() {
		if (promptUser) {
			int answer =
				MessageView.countInfo(
					"app",
					"ask_correct_model.message");
			// An answer of 2 leaves the model untouched, and the command handler is never stopped.
			if (answer == 2) {
				return;
			}
		}
		AppContext.sessionManager.stopCommandHandler();
		String param = "%" + Boolean.toString(promptUser);

		executeCommand("CorrectModelForUnusedModel" + param);
		executeCommand("CorrectInvalidModel" + param);
		executeCommand("CorrectDuplicateID" + param);

		executeCommand("CorrectPresentation" + param);
		executeCommand("CorrectActuralArgument" + param);
		executeCommand("CorrectTransitionCommand" + param);
		executeCommand("CorrectSwimlane" + param);
		executeCommand("CorrectTargetScope" + param);
		executeCommand("CorrectType" + param);
		executeCommand("CorrectModelForConstraint" + param);
		executeCommand("CorrectActivationPresentation" + param);
		executeCommand("CorrectNestedActivation" + param);
		executeCommand("CorrectModelStereotype" + param);
		AppContext.sessionManager.startCommandHandler();
	}
}
