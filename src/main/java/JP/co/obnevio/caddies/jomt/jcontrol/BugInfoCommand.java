/*
 * Asks the user about sending feedback in a question dialog and reports any exception the dialog
 * throws.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.MessageView;

/**
 * バグフィードバックを行うコマンド
 *
 */
public class BugInfoCommand extends BaseCommand{
	public BugInfoCommand() {
	}

	public void execute() {
		try {
			MessageView.showQuestion("app", "ask_feedback.message");
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
