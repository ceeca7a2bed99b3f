package unnamed;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 設定項目の値を編集するリストです。1列目に項目名、2列目に値を表示し、値だけを編集できます。
 */
public class ValueList extends JTable {

	private DefaultTableModel model;

	public ValueList() {
		model = new DefaultTableModel(0, 2) {
			// Only the value column is editable; the item names are labels.
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		setModel(model);
		// No header row is shown, so the table holds only the name and value rows.
		setTableHeader(null);
	}

	/**
	 * 項目名を指定します。値はすべて空になります。
	 *
	 * @param items 項目名の配列
	 */
	public void setItems(String[] items) {
		// Old rows are cleared first, so a second call replaces the names and drops any values
		// already entered.
		model.setRowCount(0);
		for (int i = 0; i < items.length; i++) {
			model.addRow(new Object[] { items[i], "" });
		}
	}

	/**
	 * 各項目の値を、項目の順に返します。
	 *
	 * @return 値の配列
	 */
	public String[] getValues() {
		// A cell still being edited is committed first, so its text is included.
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		String[] values = new String[model.getRowCount()];
		for (int i = 0; i < values.length; i++) {
			Object value = model.getValueAt(i, 1);
			// A null cell becomes "", so callers never get null entries.
			values[i] = value == null ? "" : value.toString();
		}
		return values;
	}

	/**
	 * 値をカンマでつないだ文字列を返します。コンボボックスの項目と同じ形で、
	 * 値がすべて空の場合は空文字列です。
	 *
	 * @return 値をつないだ文字列
	 */
	public String getSelectedValue() {
		String[] values = getValues();
		StringBuffer joined = new StringBuffer();
		boolean empty = true;
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				joined.append(",");
			}
			joined.append(values[i]);
			if (!values[i].equals("")) {
				empty = false;
			}
		}
		// For values {"a", "", "b"} this gives "a,,b". For {"", ""} it gives "" rather than ",".
		return empty ? "" : joined.toString();
	}
}
