/*
 * Builds the description template view for the active editor's element key, passing all templates
 * and the applied template, and makes it visible.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.GuiFactory;
import unnamed.MessageView;

/**
 * ユースケース記述詳細書の入力項目設定ダイアログを表示します。
 */
public class SetUCDescriptionTemplateCommand extends BaseCommand {
	/**
	 * コマンドを実行します。
	 *
	 */
	public void execute() {
		try {
			// A missing editor, or a wrapper that is not an ElementKey, throws; the catch prints
			// and reports the error.
			ElementKey key = (ElementKey)AppContext.sessionManager.getActiveEditor().getWrapper();

			GuiFactory.getInstance().createDescriptionView(key,
									UCDescriptionTemplate.getAllTemplates(),
									UCDescriptionTemplate.getAppliedTemplate()).setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
			MessageView.reportException(e);
		}
	}
}
