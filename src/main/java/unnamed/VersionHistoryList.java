package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * バージョン履歴テーブルです。
 * 現在のプロジェクトで使われた製品バージョンと使用開始日時を、新しいものから順に表示します。
 */
public class VersionHistoryList extends JTable {

	private DefaultTableModel model;

	public VersionHistoryList() {
		model = new DefaultTableModel(new Object[] {
				PropertyPanel.getLocalizedString("projectview.table.header.version.label"),
				PropertyPanel.getLocalizedString("projectview.table.header.started_time.label") }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		setModel(model);
		// Columns stay in place, so column 0 is always the version and column 1 the start time.
		getTableHeader().setReorderingAllowed(false);
		refresh();
	}

	/**
	 * 現在のプロジェクトのバージョン履歴を読み直します。
	 * プロジェクトが無いか、履歴を持たないときは空になります。
	 */
	public void refresh() {
		// Rows are cleared before the null checks, so with no project the table ends up empty
		// rather than showing the previous history.
		model.setRowCount(0);
		if (AppContext.recentHistory == null) {
			return;
		}
		Project project = AppContext.recentHistory.getCurrentProject();
		if (project == null) {
			return;
		}
		ModelManageInfo info = project.doc.getModelManageInfo();
		if (info == null) {
			return;
		}
		// Each entry is {version, started time}; the newest is shown first, as MessageView prints it.
		List history = info.getSortedVersionHistory();
		// The loop reads the sorted list from the end: with three entries the rows show entries 2,
		// 1, 0.
		for (int i = history.size() - 1; i >= 0; i--) {
			// Each entry must be a String[] with at least two items.
			String[] entry = (String[]) history.get(i);
			model.addRow(new Object[] { entry[0], entry[1] });
		}
	}
}
