/*
 * Rebuilds the recent-project entries of the main window's file menu from the recent-history
 * lists. It finds the menu by its text, finds its Quit entry, removes the items after Quit, and
 * then appends one numbered item per history path. Each item fires a ToolAction whose command
 * carries the name and, when present, the path.
 */
package unnamed;

import java.util.List;

/**
 * FileメニューのRecent Projectsのメニューを更新するコンポーネント。
 */
public class RecentProjectsMenuUpdater extends PropertyActionBinding
{
	public void update()
	{
		rebuildFileMenu();
	}

	/**
	 * Fileメニューを再構築する。
	 */
	public void rebuildFileMenu()
	{
		MainWindow mainWindow = AppContext.sessionManager.getProjectPane();
		// With no main window there is no menu to rebuild.
		if (mainWindow == null)
			return;
		ItemList mb = mainWindow.getStatusBar();

		// File メニューを取得
		ItemGroupNode fileMenu = null;
		int count = mb.getCount();
		for (int i = 0; i < count; i++) {
			if (mb.getItem(i).getText().equals("managementview.menu.file")) {
				fileMenu = mb.getItem(i);
				break;
			}
		}

		// 履歴を取得
		final List pathes = AppContext.recentHistory.getRecentFileNames();
		// Read by the same index as pathes, so this list must be at least as long.
		final List names = AppContext.recentHistory.getRecentFileDiagrams();

		// Quit の位置を取得
		int quitIndex = 0;
		// With no file menu the count is zero, so both loops are skipped and quitIndex stays 0.
		count = fileMenu != null ? fileMenu.getCount() : 0;
		for (int i = 0; i < count; i++) {
			ActionMenuItem item = fileMenu.getItem(i);
			if (item != null && item.getText() != null && item.getText().equals("Quit")) {
				quitIndex = i;
				break;
			}
		}

		// 最近使用したプロジェクトのメニューをクリア
		for (int i = quitIndex + 1; i < count; i++) {
			// Removing at the same index works because later items shift down; with 8 items and
			// Quit at 3, four removals occur at index 4.
			fileMenu.removeItem(quitIndex + 1);
		}

		// fileMenuの再構築
		if (pathes.size() > 0) {
			// With any history, a separator goes before the recent items.
			fileMenu.clear();
		}
		for (int i = 0; i < pathes.size(); i++) {
			fileMenu.addItem(createOpenProjectItem(i, (String)pathes.get(i),
					(String)names.get(i)));
		}
	}

	private ActionMenuItem createOpenProjectItem(int number, String name,
			String filePath)
	{
		// Numbering is 1-based; the mnemonic takes only the first digit, so item 12 gets '1'.
		String num = String.valueOf(number + 1);
		String itemLabel = num + " " + name;
		ActionMenuItem item = AppContext.FigureFactory
				.createMenuItem(itemLabel);

		String command = "";
		// The path is appended after a comma only when it is non-empty.
		if (!filePath.equals("")) {
			command = "OpenPrjSeq%" + name + "," + filePath;
		}
		else {
			command = "OpenPrjSeq%" + name;
		}
		item.setText(command);
		item.addActionListener(new ToolAction(command));
		item.setMnemonic(num.charAt(0));
		return item;

	}
}
