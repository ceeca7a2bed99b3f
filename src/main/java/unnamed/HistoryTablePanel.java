/*
 * Shows model history entries in a single-selection table with six columns: parent package, name,
 * type, version, user and status. The constructor fixes the column names, builds the table through
 * refreshTable, wraps it in a scroll pane and adds a label above it. To show new data, callers set
 * histories and then call refreshTable again. Each call builds the rows, installs a new
 * HistoryTableModel and then reapplies column widths and renderers by header name.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.history.ModelHistoryInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class HistoryTablePanel extends AbstractHistoryDialog {

	// /////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// クラス変数の宣言
	// ///////////////////////////////////

	/**
	 * 履歴情報です。
	 */
	private ModelHistoryInfo[] histories;
	
	/**
	 * 設定された文字列です。
	 */
	private String filterText;

	/**
	 * 表示する履歴情報のリストを設定します。
	 * @param histories 表示する履歴情報のリスト
	 */
	public void setHistories(ModelHistoryInfo[] histories) {
		this.histories = histories;
	}
	
    /**
     * 文字列を設定します。
     * @param filterText
     */
	public void setFilterText(String filterText) {
	    this.filterText = filterText;
	}
	/**
	 * カラムヘッダ名です。
	 */
	public static final String parentPackageHeader = localize("ui.ws_history_dialog.table.header.parent_package.label");

	public static final String nameHeader = localize("ui.ws_history_dialog.table.header.name.label");

	private static final String typeHeader = localize("ui.ws_history_dialog.table.header.type.label");

	public static final String versionHeader = localize("ui.ws_history_dialog.table.header.version.label");

	private static final String statusHeader = localize("ui.ws_history_dialog.table.header.status.label");

	private static final String userHeader = localize("ui.ws_history_dialog.table.header.user.label");

	/**
	 * コンストラクタです。
	 */
	public HistoryTablePanel() {
        
	    // The column order must match the order in which createRows fills each row, with user
	    // before status.
	    columnNames = new String[] { parentPackageHeader, nameHeader,
				typeHeader, versionHeader, userHeader, statusHeader };

		setLayout(new BorderLayout());

		// refreshTable must run before the scroll pane is built, because its first call creates
		// the table.
		refreshTable();

		scrollPane = new JScrollPane(table);
		add(BorderLayout.CENTER, scrollPane);

		JPanel p = new JPanel(new GridLayout(1, 0));
		p.add(new JLabel(localize(
				"ui.ws_history_dialog.text.model.label")));
		add(BorderLayout.NORTH, p);
	}

	/**
	 * テーブルを更新します。
	 */
	public void refreshTable() {
		// The table and its listeners are created only once. Later calls only replace the model,
		// so mouse listeners are not added twice.
		if (table == null) {
            table = IconLoader.createToolTipTable();
			table.getTableHeader().addMouseListener(this);
			table.addMouseListener(this);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		Object[][] values = createRows(columnNames.length);

		model = new HistoryTableModel(values, columnNames);
		table.setModel(model);

		setColumnWidths();
		setColumnRenderers();
	}

	/**
	 * カラム幅を設定します。
	 */
	private void setColumnWidths() {
	    // getColumn looks columns up by their header value and throws IllegalArgumentException
	    // when no column has that identifier.
	    table.getColumn(parentPackageHeader).setPreferredWidth(110);
		table.getColumn(nameHeader).setPreferredWidth(150);
		table.getColumn(typeHeader).setPreferredWidth(120);
		table.getColumn(versionHeader).setPreferredWidth(60);
		table.getColumn(userHeader).setPreferredWidth(80);
		table.getColumn(statusHeader).setPreferredWidth(60);
	}

	/**
	 * テーブルにレンダラを設定します。
	 */
	private void setColumnRenderers() {
		// One renderer instance is shared by all six columns.
		ElementTableCellRenderer renderer = new ElementTableCellRenderer();
		table.getColumn(parentPackageHeader).setCellRenderer(renderer);
		table.getColumn(nameHeader).setCellRenderer(renderer);
		table.getColumn(typeHeader).setCellRenderer(renderer);
		table.getColumn(versionHeader).setCellRenderer(renderer);
		table.getColumn(userHeader).setCellRenderer(renderer);
		table.getColumn(statusHeader).setCellRenderer(renderer);
	}

	/**
	 * テーブルのデータを生成します。
	 * 
	 * @param columnCount
	 *            カラム数
	 * @return テーブルデータ
	 */
	private Object[][] createRows(int columnCount) {
		Object[][] values = null;

		// When no histories were set, the table gets a zero-row array with the full column count.
		if (histories != null) {
		    values = new Object[histories.length][columnCount];    
	    
		    for (int i = 0; i < histories.length; i++) {
				int column = 0;
				values[i][column++] = histories[i].getModelParent();
				
				String name = histories[i].getModelName();
				// A name such as "[[k]]Foo" becomes localize("k") followed by "Foo", and any text
				// before "[[" is dropped. The name is used unchanged unless both markers are
				// present.
				int startIndex = name.indexOf("[[");
				int endIndex = name.indexOf("]]");
				if (startIndex != -1 && endIndex != -1) {
					String language = localize(name.substring(startIndex + 2, endIndex));
					String modelName = name.substring(endIndex + 2, name.length());
					StringBuffer buf = new StringBuffer();
					buf.append(language);
					buf.append(modelName);
					values[i][column++] = buf.toString();
				} else {
					values[i][column++] = name;
				}

				values[i][column++] = localize(histories[i].getModelType());
				
				// Version "0" is shown as "-".
				if (histories[i].getModelVersion().equals("0")) {
				    values[i][column++] = "-";
				} else {
				    values[i][column++] = histories[i].getModelVersion();
				}
				
				values[i][column++] = histories[i].getUserName();
				// 追加/修正/削除を多言語化します。
				String status = histories[i].getStatus();
				// Only ADD, REMOVE and MODIFY are mapped to labels. Any other status leaves the
				// last cell of the row null.
				if(status.equals("ADD")){
					values[i][column++] = localize("ui.ws_history_dialog.text.add.label");
				}
				else if(status.equals("REMOVE")){
					values[i][column++] = localize("ui.ws_history_dialog.text.remove.label");
				}
				else if(status.equals("MODIFY")){
					values[i][column++] = localize("ui.ws_history_dialog.text.update.label");
				}
			}
		} else {
			values = new Object[0][columnCount];
		}
		return values;
	}
}
