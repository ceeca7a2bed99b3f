/*
 * Serves table cells out of a caller-supplied list of rows instead of the DefaultTableModel's own
 * data vectors, with columns described by a ColumnInfoSet built from the bundle. Each row is
 * either a PropertyMap or a List of PropertyMaps, and a column's key and list index pick out the
 * value. When the column info has a line-number column, column 0 shows 1-based row numbers, and
 * all other indexes are shifted down by one before lookup. refreshCells must be called after the
 * rows list changes so the row count and the display catch up.
 */
package JP.co.obnevio.caddies.golf.commontable;

import JP.co.obnevio.caddies.golf.commontable.CommonTable.ColumnInfo;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

import unnamed.ColumnInfoSet;
import unnamed.PropertyMap;

/**
 * 
 * コモンテーブルの共通モデルです。<BR>
 */
public class CommonTableModel extends DefaultTableModel {

	/**
	 * Must be set before initColumns or refreshCells; the list object itself is held, not copied.
	 */
	public List rows = null;
	public ResourceBundle bundle;
	public ColumnInfoSet columnInfo;

	public CommonTableModel() {
		super();
	}

	/**
	 * モデルを構築します。<BR>
	 * 
	 * @param bundle ResourceBundle
	 * @param rows 行データ
	 */
	public CommonTableModel(ResourceBundle bundle, List rows) {
		super();
		this.bundle = bundle;
		this.rows = rows;
		// Built before initColumns, which reads the column count and header names from it.
		columnInfo = new ColumnInfoSet(bundle);
		initColumns();
	}

	/**
	 * テーブルを初期化します。
	 */
	public void initColumns() {

		// 行数を設定
		setRowCount(rows.size());

		// 列数を設定
		setColumnCount(columnInfo.getColumnCount());

		// 列名を設定
		int len = columnInfo.getColumnCount();
		// len counts the line-number column too, so only len - 1 column infos are read in that
		// case.
		String columnHeaders[] = new String[len];
		if (columnInfo.hasLineNumberColumn()) {
			String key = bundle.getString("key");
			columnHeaders[0] = bundle.getString(key + "." + "line_number_label");
			for (int i = 0; i < len - 1; i++) {
				columnHeaders[i+1] = columnInfo.getColumnInfo(i).getHeaderName();
			}
		} else {
			for (int i = 0; i < len; i++) {
				columnHeaders[i] = columnInfo.getColumnInfo(i).getHeaderName();
			}
		}
		// Setting the identifiers also makes the column count len, and JTable builds its columns
		// from this.
		setColumnIdentifiers(columnHeaders);
	}

	/**
	 * 指定したセルの値を返します。
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (columnInfo.hasLineNumberColumn()) {
			// 行番号を考慮
			--columnIndex;
		}

		if (columnIndex == -1) {
			// For example, model row 4 shows 5 in the line-number column.
			return new Integer(rowIndex + 1);
		}

		ColumnInfo info = columnInfo.getColumnInfo(columnIndex);

		Object obj = rows.get(rowIndex);
		if (obj instanceof java.util.List) {
			int listId = info.getListIndex();
			// For a list row, listIndex picks the PropertyMap; for example, listIndex 1 reads the
			// second map in the row.
			PropertyMap map = (PropertyMap)((List)obj).get(listId);
			return map.getObject(info.getKey());
		} else if (obj instanceof PropertyMap) {
			PropertyMap map = (PropertyMap)obj;
			return map.getObject(info.getKey());
		}

		// A row of any other type shows an empty cell.
		return null;
	}

	/**
	 * 指定したセルに値を設定します。
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		if (columnInfo.hasLineNumberColumn()) {
			// 行番号を考慮
			--columnIndex;
		}

		if (columnIndex == -1) {
			// Writes to the line-number column are dropped.
			return;
		}

		ColumnInfo info = columnInfo.getColumnInfo(columnIndex);

		Object obj = rows.get(rowIndex);
		if (obj instanceof java.util.List) {
			int listId = info.getListIndex();
			PropertyMap map = (PropertyMap)((List)obj).get(listId);
			map.setObject(info.getKey(), value);
		} else if (obj instanceof PropertyMap) {
			PropertyMap map = (PropertyMap)obj;
			map.setObject(info.getKey(), value);
		}
	}

	/**
	 * 全セルの表示を消去・リフレッシュします。
	 */
	public void refreshCells() {
		int rNum = rows.size();
		int cNum = columnInfo.getColumnCount();

		// Brings the inherited row count back in line with rows after it has grown or shrunk.
		setRowCount(rNum);

		for (int r = 0; r < rNum; r++) {
			for (int c = 0; c < cNum; c++) {
				fireTableCellUpdated(r, c);
			}
		}
	}

	public boolean isCellEditable(int row, int column) {
		if (columnInfo.hasLineNumberColumn() && column == 0) {
			// 行番号列
			return false;
		}

		PropertyMap map = null;
		ColumnInfo info = null;

		if (columnInfo.hasLineNumberColumn()) {
			info = columnInfo.getColumnInfo(column - 1);
		} else {
			info = columnInfo.getColumnInfo(column);
		}

		// Editability comes from the ".editable" entry, whatever the row data holds.
		return info.isEditable();
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public ColumnInfoSet getColumnInfo() {
		return columnInfo;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * 指定した場所のセルが行スパンされるかチェックします。
	 */
	public boolean isRowSpanned(int row, int column) {

		// The first row has no row above it, so it never spans.
		if (row <= 0) {
			return false;
		}

		if (columnInfo.hasLineNumberColumn()) {
			if (column == 0) {
				return false;
			}
			// 行番号を考慮
			--column;
		}

		ColumnInfo info = columnInfo.getColumnInfo(column);
		Object obj = rows.get(row);

		if (obj instanceof List) {
			int listId = info.getListIndex();
			// A list row too short to hold this column's map doesn't span.
			if (listId >= ((List)obj).size()) {
				return false;
			}
			if (row > 0) {
				// Compares by identity: for example, if rows 2 and 3 both hold the same
				// PropertyMap object at listIndex, the cell in row 3 counts as spanned from row 2.
				if (((List)obj).get(listId) == ((List)rows.get(row - 1)).get(listId)) {
					return true;
				}
			}
		}

		return false;
	}
}
