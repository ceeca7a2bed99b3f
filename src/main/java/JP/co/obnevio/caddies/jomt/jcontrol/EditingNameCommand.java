/*
 * Finishes a display-name edit in the active window: a property view panel is refreshed, a diagram
 * editor saves its pending edits, and any other window kind is left alone, with exceptions
 * reported rather than thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.AliasView;
import unnamed.DiagramObserver;
import unnamed.MessageView;
import unnamed.ViewPanelBase;

/**
 * 表示名を編集するコマンド。
 */
public class EditingNameCommand extends BaseCommand {
	
	/**
	 * {@inheritDoc}
	 */
	public void execute() {
		try {
			DiagramObserver obs = AppContext.sessionManager.getActiveWindow();
			
			// プロパティビューからの場合
			if(obs instanceof ViewPanelBase) {
				ViewPanelBase base = (ViewPanelBase)obs;
				base.refresh();
			}
			
			// 図表エディタの場合
			else if (obs instanceof AliasView) {
				AliasView editor = (AliasView)obs;
				editor.saveEdits();
			}
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}
	
}
