/*
 * Modal dialog that lists existing read-only elements with their kind and parent name and asks the
 * user to confirm their replacement with OK or Cancel. The constructor builds the table and the
 * buttons. The caller shows the dialog, which blocks until a button hides it, and then reads isOk.
 * result is the only state the buttons change.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.util.Searchable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * ReadOnly既存モデル要素の置換ダイアログ
 *
 */
public class ReadOnlyElementsDialog extends JDialog implements ActionListener {
	// 1:OK 2:CANCEL
	private int result = 2;
	/**
	 * Each entry must implement Searchable, because createTable casts to it for the kind and
	 * parent columns.
	 */
	private List elements;
	private JTable table;
	
	public HistoryTableModel tableModel = null;
	/**
	 * コンストラクタ
	 * @param owner 現在のフレーム
	 * @param elements 既存モデル要素
	 */
	public ReadOnlyElementsDialog(JFrame owner, List elements) {
		//モーダル
		super(owner, true);

		this.elements = elements;
		JScrollPane pane = createTable();
		JPanel buttonPane = createButtonPanel();

		// The table's preferred size is fixed at 500 by 200 before pack computes the dialog size.
		pane.setPreferredSize(new Dimension(500, 200));

		//OKCancel
		Container pane2 = getContentPane();
		pane2.add(pane, BorderLayout.NORTH);
		pane2.add(buttonPane, BorderLayout.SOUTH);

		//タイトル
		setTitle(lookupString("ui.dialog.read_only_elements.title"));
		pack();
	}

	/**
	 * テーブルを作成する。
	 * @return JScrollPane
	 */
	private JScrollPane createTable() {
		//テーブル
		tableModel = new HistoryTableModel(3) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		tableModel.addColumn(lookupString("projectview.table.header.element.label"));
		tableModel.addColumn(lookupString("projectview.table.header.kind.label"));
		tableModel.addColumn(lookupString("projectview.table.header.parent.label"));

		table = IconLoader.createToolTipTable();
		table.setModel(tableModel);
		table.setDragEnabled(false);
		table.setRowHeight(22);
		table.getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(table);
		// The row count is set from the list first so that setValueAt can fill each row by index.
		tableModel.setNumRows(elements.size());

		for(int i = 0; i < elements.size(); i++) {
			Object henkosaki = elements.get(i);
			// Columns are found by header text, so each lookup must use the same key that
			// addColumn used.
			int col1Num = IconLoader.findColumnIndex(table, lookupString("projectview.table.header.element.label"));
			table.setValueAt(henkosaki, i, col1Num);

			String modtylopt = ((Searchable)henkosaki).getSearchableTypeString();
			int col2Num = IconLoader.findColumnIndex(table, lookupString("projectview.table.header.kind.label"));
			table.setValueAt(modtylopt, i, col2Num);

			String path =((Searchable)henkosaki).getParentName();
			int col3Num = IconLoader.findColumnIndex(table, lookupString("projectview.table.header.parent.label"));
			table.setValueAt(path, i, col3Num);
		}
		// With an empty list nothing is selected and no key column is set; otherwise the first row
		// is selected and scrolled into view.
		if(!elements.isEmpty()) {
			tableModel.setKeyColumn(findColumnIndex(table, lookupString("projectview.table.header.element.label")));
			table.setRowSelectionInterval(0, 0);
			table.scrollRectToVisible(table.getCellRect(0, 0, false));
		}
		return scrollPane;
	}

 	/**
	 * 言語設定した文字列を取得する
	 * @param key 文字列のキー
	 * @return String
	 */
	private static String lookupString(String key) {
		try {
			return ResourceManager.getProjectViewMessages().getString(key);
		}
		catch (MissingResourceException ex) {
			// A missing key falls back to the key itself as the displayed text.
			return key;
		}
	}

	/**
	 * テーブルのヘッダーからカラム番号を取得する。
	 * @return int カラム番号
	 */
	public static int findColumnIndex(JTable tblModelTable, String columnName) {
		// The index stays -1 when no header equals columnName; when several match, the first
		// matching column wins.
		int columnNum = -1;
		for(int i = 0; i < tblModelTable.getColumnCount(); i++) {
			if(tblModelTable.getColumnName(i).equals(columnName)) {
				columnNum = i;
				break;
			}
		}
		return columnNum;
	}

	/**
	 * アクションイベントを処理する。
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if(cmd.equals("OK")) {
			// Hiding the modal dialog returns control to the code that showed it; any command
			// other than OK or CANCEL is ignored.
			result = 1;
			setVisible(false);
		}
		else if(cmd.equals("CANCEL")) {
			result = 2;
			setVisible(false);
		}
	}

	/**
	 * OKボタンが押されたか
	 * @return true:OKボタンを押下した。
	 *         false:OKボタン以外のボタンが押下した。
	 */
	public boolean isOk() {
		// Closing the window without pressing a button leaves result at its initial 2, so this
		// returns false.
		return result == 1;
	}

	/**
	 * ボタンパネルを作成する。
	 * @return JPanel
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPane = new JPanel(new GridLayout(1, 0));


	    // Unlike lookupString, these lookups have no fallback, so a missing key throws
	    // MissingResourceException.
	    JButton okButton = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.ok.label"));
	    okButton.setActionCommand("OK");
	    okButton.addActionListener(this);

	    JButton cancelButton = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.cancel.label"));
	    cancelButton.setActionCommand("CANCEL");
	    cancelButton.addActionListener(this);


	    buttonPane.add(okButton);
	    buttonPane.add(cancelButton);

		JTextArea area = new JTextArea();

		StringBuffer desc = new StringBuffer();
		desc.append(ResourceManager.getProjectViewMessages().getString("ui.readOnly_replace_elements_dialog.msg.label"));
		area.setText(new String(desc));
		area.setEditable(false);

		// The message area sits above the buttons, and the constructor places this whole panel at
		// the south of the dialog.
		JPanel topPane = new JPanel(new BorderLayout());
		topPane.add(area, BorderLayout.NORTH);
		topPane.add(buttonPane, BorderLayout.CENTER);

		return topPane;
	}
}
