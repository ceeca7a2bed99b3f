/*
 * Moves forward in the editor's page history to the position held in index. setParameter picks
 * that position, with "last" meaning the final page. execute records the active editor, navigates,
 * and sets the history's current index down to index.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;

/**
 *
 * 履歴を進むコマンド。
 *
 */
public class ForwardToCommand extends BackOrForwardCommand {

	/**
	 * "last" の場合にはリストの最後の図を示すようにする。
	 * それ以外の場合は親クラスの処理に任せる。
	 * @param last 移動先
	 */
	public void setParameter(String last) {
		// On an empty history "last" gives index -1; execute returns early on an empty list, so
		// that value is not used.
		if (last.equals("last")) {
			List list = AppContext.sessionManager.getHistory().getPages();
			index = list.size() - 1;
		} else {
			super.setParameter(last);
		}
	}

	/**
	 * 履歴を上に移動する。
	 */
	public void execute() {
		List list = AppContext.sessionManager.getHistory().getPages();
		if (list.isEmpty()) {
			return;
		}
		// The navigating flag is raised while the history is changed here and lowered at the end.
		// The active editor is added to the history before navigate is called.
		AppContext.sessionManager.getHistory().setNavigating(true);
		AbstractDiagramView view = AppContext.sessionManager.getActiveEditor();
		if (view != null) {
			AppContext.sessionManager.getHistory().addToHistory(view);
		}
		navigate();
		// Walks from the last page down to index, setting the current index at each step and
		// re-adding every page above index. Example: 5 pages with index 2 adds pages 4 and 3, and
		// the loop ends with current index 2.
		for (int i = list.size() - 1; i >= index; i--) {
			String name = (String) list.get(i);
			AppContext.sessionManager.getHistory().setCurrentIndex(i);
			if (i > index ) {
				AppContext.sessionManager.getHistory().addPage(name);
			}
		}
		AppContext.sessionManager.getHistory().setNavigating(false);
	}

	/**
	 * index の位置のページ名を返す。
	 * @return String ページ名
	 */
	public String getHistoryKey() {
		// list.get throws IndexOutOfBoundsException when index is outside the page list.
		List list = AppContext.sessionManager.getHistory().getPages();
		return (String) list.get(index);
	}
}
