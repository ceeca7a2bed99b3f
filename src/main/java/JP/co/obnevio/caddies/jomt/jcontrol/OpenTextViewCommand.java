/*
 * Ensures the session has an overview window, then runs "OutputDgmInText" to fill it with the
 * active diagram as text.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.OverviewWindow;

/**
 * テキストビューを開くコマンドクラス。
 * 
 */
public class OpenTextViewCommand extends BaseCommand {
	/**
	 * コンストラクタ。
	 */
	public OpenTextViewCommand() {}
	
	/**
	 * Commandを実行します。
	 */
	public void execute() {
		try {
			// The window is created only once, and later runs reuse it. Because the window is set
			// before "OutputDgmInText" runs, that command does not call back into this one.
			if (AppContext.sessionManager.getOverview() == null) {
				AppContext.sessionManager.setOverview(new OverviewWindow());
			}
			// The view shows the active diagram as text.
			executeCommand("OutputDgmInText");
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
