/*
 * Shows project history entries as a date, user and comment table, with LATEST, PREVIOUS, NEXT and
 * FIRST buttons and a sub-directory check box. The constructor builds the table through
 * refreshTable before any history is set, so the table starts with zero rows. Callers pass entries
 * with setHistoryInfos and then call refreshTable to rebuild the model from them. The buttons
 * forward their action commands to the listener given to the constructor, and isSubDirectory
 * reports the check box.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class HistoryDialogPanel extends AbstractHistoryDialog {

	/**
	 * 履歴リスト
	 */
	private ProjectHistoryInfo[] historyInfos;

	/**
	 * SubDirectory付きバージョニングチェックボックス
	 */
	private JCheckBox subDirectoryCheckBox;

	/**
	 * Only stores the array; the table changes only on the next refreshTable call.
	 */
	public void setHistoryInfos(ProjectHistoryInfo[] historyInfos) {
		this.historyInfos = historyInfos;
	}

	/**
	 * コンストラクタ。
	 *
	 * @param listener HistoryActionListener
	 */
	public HistoryDialogPanel(HistoryActionListener listener) {

		// インスタンスの初期化
		super();

		// テーブルの生成
		columnNames = new String[]{dateHeader, userHeader, commentHeader};

		setLayout(new BorderLayout());

		// テーブルにテーブルモデル追加
		refreshTable();

		// スクロールペイン 生成
		scrollPane = new JScrollPane(table);

		// The table fills the centre, and the controls panel built below goes to the top.
		add("Center", scrollPane);

		// 「最新」「前へ」「次へ」「一番最初」ボタン の生成
		JPanel sp = new JPanel(new GridLayout(2, 0));
    JLabel note = new JLabel(localize(
    	"ui.ws_history_dialog.text.checkin.label"));
		// The two-row grid puts the buttons in the first row and the note label in the second.
		sp.add(createButtonPanel(listener));
		sp.add(note);

		add("North", sp);
	}

	/**
	 * The localized headers also serve as column identifiers for getColumn, so the three strings
	 * must differ. Their order must match the cell order written by buildRows.
	 */
	public static final String dateHeader = localize(
			"ui.ws_history_dialog.table.header.date.label");
	private static final String userHeader = localize(
			"ui.ws_history_dialog.table.header.user.label");
	private static final String commentHeader = localize(
			"ui.ws_history_dialog.table.header.comment.label");

	private JPanel createButtonPanel(HistoryActionListener listener) {
		// ボタン配置のためのパネルを生成
		JPanel buttonPanel = new JPanel(
        new FlowLayout(FlowLayout.CENTER));
		JButton bt;
		// All four buttons share this 100 by 25 preferred size.
		Dimension d = new Dimension(100, 25);

        // 最新
        bt = new JButton(localize("ui.ws_history_dialog.button.latest.label"));
        bt.setToolTipText(localize("ui.ws_history_dialog.button.latest.tooltip"));
        // The listener distinguishes the buttons only by these action commands.
        bt.setActionCommand("LATEST");
        bt.addActionListener(listener);
        bt.setPreferredSize(d);
        buttonPanel.add(bt);

        // 一つまえ
        bt = new JButton(localize("ui.ws_history_dialog.button.previous.label"));
        bt.setToolTipText(localize("ui.ws_history_dialog.button.previous.tooltip"));
        bt.setActionCommand("PREVIOUS");
        bt.addActionListener(listener);
        bt.setPreferredSize(d);
        buttonPanel.add(bt);

        // 一つあと
        bt = new JButton(localize("ui.ws_history_dialog.button.next.label"));
        bt.setToolTipText(localize("ui.ws_history_dialog.button.next.tooltip"));
        bt.setActionCommand("NEXT");
        bt.addActionListener(listener);
        bt.setPreferredSize(d);
        buttonPanel.add(bt);

        // 最初
        bt = new JButton(localize("ui.ws_history_dialog.button.first.label"));
        bt.setToolTipText(localize("ui.ws_history_dialog.button.first.tooltip"));
        bt.setActionCommand("FIRST");
        bt.addActionListener(listener);
        bt.setPreferredSize(d);
        buttonPanel.add(bt);

        // SubDirectory tree
        subDirectoryCheckBox = new JCheckBox(localize(
            "ui.ws_history_dialog.button.sub_directory.label"));
        subDirectoryCheckBox.setToolTipText(localize(
            "ui.ws_history_dialog.button.sub_directory.tooltip"));
        buttonPanel.add(subDirectoryCheckBox);

        return buttonPanel;
	}

	/*
	 * テーブルのテーブルモデルを再構築
	 */
	public void refreshTable() {

		// テーブル生成
		if (table == null) {
			table = IconLoader.createToolTipTable();
			table.getTableHeader().addMouseListener(this);
			table.addMouseListener(this);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		// テーブルモデルを実データから再構築
		Object[][] rowData = buildRows(columnNames.length);
		// Widths and renderers are set after setModel because they are applied to the table's
		// current columns.
		model = new HistoryTableModel(rowData, columnNames);

		// テーブルモデルを設定
		table.setModel(model);

		// 各カラムの幅を設定
		setColumnWidths();

		// 各カラムにセルレンダラを設定
		setRenderers();
	}

	/*
	 * 各カラムの幅を設定
	 */
	private void setColumnWidths() {
		// Preferred widths total 690 pixels across date, user and comment.
		table.getColumn(dateHeader).setPreferredWidth(120);
		table.getColumn(userHeader).setPreferredWidth(200);
		table.getColumn(commentHeader).setPreferredWidth(370);
	}

	/**
	 * 各カラムに独自のセルレンダラを設定する
	 *
	 */
	private void setRenderers() {
		ElementTableCellRenderer renderer = new ElementTableCellRenderer();
		table.getColumn(dateHeader).setCellRenderer(renderer);
		table.getColumn(userHeader).setCellRenderer(renderer);
		table.getColumn(commentHeader).setCellRenderer(renderer);
	}

	/*
	 * テーブルのモデルを（新）構築
	 */
	private Object[][] buildRows(int columnCount) {
		int i = 0;
		int j = 0;

		Object[][] rowData = (Object[][])null;
		// A null history gives an empty array with the expected column count, so the model still
		// gets all three columns.
		if (historyInfos != null) {

			// テーブルモデルの新しいインスタンス
			rowData = new Object[historyInfos.length][columnCount];

			for (i = 0; i < historyInfos.length; i++) {
				j = 0;
				rowData[i][j++] = historyInfos[i].getDate();
				rowData[i][j++] = historyInfos[i].getUserName();

				// Null comments become empty. Otherwise text before the first "<BR>" is kept plus
				// "...", so "Fix A<BR>more" shows "Fix A...". Without a "<BR>", text over 20
				// characters is cut to 20 plus "...". The "<BR>" check runs first, so a comment
				// shortened that way can still exceed 20 characters.
				String comment = historyInfos[i].getDescription();
				if (comment == null) {
					comment = "";
				}
				else if (comment.indexOf("<BR>") != -1) {
					comment = comment.substring(0, comment.indexOf("<BR>"))
							+ "...";
				}
				else if (comment.length() > 20) {
					comment = comment.substring(0, 20) + "...";
				}
				rowData[i][j++] = comment;
			}
		} else {
			rowData = new Object[0][columnCount];
		}

		return rowData;
	}

	public ProjectHistoryInfo[] getHistoryInfos() {
		return historyInfos;
	}

	public boolean isSubDirectory() {
		return subDirectoryCheckBox.isSelected();
	}
}
