/*
 * Builds a Swing table whose columns, header groups and cell editors all come from the resource
 * bundle held by a CommonTableModel. setupModel installs a grouping-aware column model and header,
 * then sets the model so that the columns land in that column model. It then gives each column a
 * width, a header renderer and an editor or renderer chosen by the column's type. Last, it reads
 * the nested "group" entries and adds group nodes over the columns. An optional leading
 * line-number column shifts every model index by one, and every index mapping in the file allows
 * for it.
 */
package JP.co.obnevio.caddies.golf.commontable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import unnamed.CheckBoxRenderer;
import unnamed.ColorParser;
import unnamed.ColumnInfoSet;
import unnamed.ColumnNode;
import unnamed.ItemColumnModel;
import unnamed.GroupableHeader;
import unnamed.HeaderRenderer;
import unnamed.IconTableCellRenderer;
import unnamed.TextAreaCellEditor;
import unnamed.TextAreaRenderer;

/**
 * 共通部品です。テーブルGUI部品を提供します。<BR>
 */

public class CommonTable extends JTable {

	/**
	 * Copied from the ColumnInfoSet on each setupModel and passed to every HeaderRenderer.
	 */
	private boolean hasLineNumber;

	/**
	 * Read only while setupModel builds header renderers and group nodes, so a value set
	 * afterwards reaches the header only if setupModel runs again.
	 */
	public Color headerBackground;

	/**
	 * CommonTableを構築します。
	 */
	public CommonTable(TableModel model) {
		super();
		setupModel(model);
	}

	/**
	 * モデルのセットアップを行います。
	 * 
	 * @param model TableModel
	 */
	public void setupModel(TableModel model) {

		// The grouping-aware column model and header go in before setModel, so the columns that
		// setModel creates land in the ItemColumnModel.
		setColumnModel(new ItemColumnModel());
		setTableHeader(new GroupableHeader((ItemColumnModel)getColumnModel()));

		// The model must be a CommonTableModel; each later step casts getModel() to it.
		setModel(model);

		ColumnInfoSet s = ((CommonTableModel)getModel()).getColumnInfo();

		hasLineNumber = s.hasLineNumber();

		ResourceBundle p = ((CommonTableModel)getModel()).getBundle();

		// "key" holds the prefix for the table-wide entries such as "<key>.group" and
		// "<key>.line_number_width"; a missing entry throws MissingResourceException.
		String key = p.getString("key");

		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {

			TableColumn col = cm.getColumn(i);

			if (s.hasLineNumberColumn()) {

				if (i == 0) {		// 行番号の設定

					String sw = null;
					try {
						// A missing width entry leaves sw null, which gives the 30-pixel default
						// below; a non-numeric value throws NumberFormatException at valueOf.
						sw = p.getString(key + ".line_number_width");
					} catch (MissingResourceException e) {
					}

					int w = 0;
					if (sw == null) {
						w = 30;
					} else {
						w = Integer.valueOf(sw).intValue();
					}

					col.setWidth(w);
					col.setPreferredWidth(w);
					col.setHeaderRenderer(new HeaderRenderer(hasLineNumber, headerBackground));

				} else {
					// Column 0 holds the line numbers, so table column i uses column info i - 1;
					// for example, table column 3 uses info 2.
					setupColumn(col, s.getColumnInfo(i - 1));
				}
			} else {
				setupColumn(col, s.getColumnInfo(i));
			}
		}

		// グルーピング設定
		setupColumnGroups(key, cm, s.hasLineNumberColumn());
	}

	/***********************************************************************
	* カラムのセットアップを行います。
	***********************************************************************/
	private void setupColumn(TableColumn col, ColumnInfo info) {
		col.setWidth(info.getWidth());
		col.setPreferredWidth(info.getWidth());
		HeaderRenderer cr = new HeaderRenderer(hasLineNumber, headerBackground);
		if (info.isHeaderTopAligned()) {
			cr.setVerticalAlignment(JLabel.TOP);
		}
		col.setHeaderRenderer(cr);

		setupCellEditorAndRenderer(col, info);
	}

	/**
	 * セルエディタ及びレンダラのセットアップを行います。
	 * 
	 * @param col TableColumn
	 * @param info ColumnInfo
	 */
	private void setupCellEditorAndRenderer(TableColumn col, ColumnInfo info) {

		if (info.getType().equals("checkbox")) {

			// チェックボックスセルの場合
			JCheckBox jcb = new JCheckBox();
			jcb.setHorizontalAlignment(JCheckBox.CENTER);
			col.setCellEditor(new DefaultCellEditor(jcb));
			col.setCellRenderer(new CheckBoxRenderer());

		} else if (info.getType().equals("text_area")) {

			// テキストエリアセルの場合
			col.setCellEditor(new TextAreaCellEditor());
			col.setCellRenderer(new TextAreaRenderer());

		} else if (info.getType().equals("combobox")) {

			// コンボボックスセルの場合
			JComboBox jcb = new JComboBox();
			fillComboBox(jcb, info.getItems());
			col.setCellEditor(new DefaultCellEditor(jcb));

		} else if (info.getType().equals("image_icon")) {

			// イメージアイコンセルの場合
			col.setCellRenderer(new IconTableCellRenderer());

		} else {

			// その他
			col.setCellRenderer(new DefaultTableCellRenderer());
		}
	}

	/**
	 * カラムのグループを設定します。
	 * 
	 * @param key String
	 * @param cm TableColumnModel
	 */
	private void setupColumnGroups(String key, TableColumnModel cm, boolean hasLineNumber) {
		// items is the flat, ordered list of column ids, and its positions match the model column
		// indexes before the line-number shift.
		String[] items = resolveColumnNames(key);
		String[] groups = getGroupItems(key + "." + "group");
		for (int i = 0; i < groups.length; i++) {
			// Only "%" entries become top-level groups; a plain id at the top level stays an
			// ungrouped column.
			if (groups[i].startsWith("%")) {
				ColumnNode node = buildColumnGroup(groups[i], cm, items, hasLineNumber);
				((ItemColumnModel)getColumnModel()).addItem(node);
			}
		}
	}

	/**
	 * カラムのグループノードを構築します。
	 * 
	 * @param key String
	 * @param cm TableColumnModel
	 * @return ColumnNode
	 */
	private ColumnNode buildColumnGroup(String key, TableColumnModel cm, String[] items, boolean hasLineNumber) {

		// The leading "%" is stripped to get the group's own prefix; for example, "%score" reads
		// "score.column_header_name" and "score.group".
		String nameKey = key.substring(1) + "." + "column_header_name";
		String group = ((CommonTableModel)getModel()).getBundle().getString(nameKey);
		ColumnNode node = new ColumnNode(group, headerBackground);

		String[] groups = getGroupItems(key.substring(1) + "." + "group");

		for (int j = 0; j < groups.length; j++) {
			if (groups[j].startsWith("%")) {
				ColumnNode sub = buildColumnGroup(groups[j], cm, items, hasLineNumber);
				// Nested groups recurse through this same method, so groups can nest to any depth.
				sub.markNested();
				node.addChild(sub);
			} else if (((CommonTableModel)getModel()).getColumnInfo().containsColumn(groups[j])) {
				// An id that the column info doesn't contain is skipped, which keeps ids out of
				// the header that have no table column.
				int index = indexOfColumn(groups[j], items);
				if (hasLineNumber) {
					// Model index + 1 skips the line-number column; for example, the third id in
					// items maps to table column 3.
					node.addChild(cm.getColumn(index + 1));
				} else {
					node.addChild(cm.getColumn(index));
				}
			}
		}

		return node;
	}

	/**
	 * 指定したIDのインデックスを返します。
	 * @param id String
	 * @return int
	 */
	private int indexOfColumn(String id, String[] ids) {
		for (int i = 0; i < ids.length; i++) {
			if (id.equals(ids[i])) {
				return i;
			}
		}
		// A missing id gives 0; callers only pass ids that collectColumnNames also accepted, so
		// those ids are found in items.
		return 0;
	}

	/**
	 * カラムグループから全カラムのIDを解決し、出力順の一次元配列を返します。
	 * @return String[]
	 */
	public String[] resolveColumnNames(String key) {
		List names = new ArrayList();
		String[] groups = getGroupItems(key + "." + "group");
		for (int i = 0; i < groups.length; i++) {
			collectColumnNames(names, groups[i]);
		}
		// Names come out in depth-first order of the group lists, which matches the column order
		// of the model.
		return (String[])names.toArray(new String[]{new String()});
	}

	/**
	 * カラム名を収集します。
	 * @param names List
	 * @param key String
	 */
	private void collectColumnNames(List names, String key) {
		// Group entries expand recursively into their members; plain ids are kept only when the
		// column info contains them.
		if (key.startsWith("%")) {
			String[] groups = getGroupItems(key.substring(1) + "." + "group");
			for (int i = 0; i < groups.length; i++) {
				collectColumnNames(names, groups[i]);
			}
		} else {
			if (((CommonTableModel)getModel()).getColumnInfo().containsColumn(key)) {
				names.add(key);
			}
		}
	}

	/**
	 * 詳細情報読み込み
	 * @param key String
	 * @return 詳細情報
	 */
	private String[] getGroupItems(String key) {
		// A missing bundle key throws MissingResourceException, so every "%" group named in a list
		// needs its own "group" entry.
		return ColorParser.splitWords(((CommonTableModel)getModel()).getBundle().getString(key));
	}

	/**
	 * リストの文字列を分割して一次元配列に格納します。
	 * @param list String
	 * @return String[]
	 */
	public static String[] splitItems(String list) {
		List items = new ArrayList();
		// The delimiter is a single backslash, and runs of delimiters give no empty items, so
		// "A\B\\C" splits into A, B and C.
		StringTokenizer st = new StringTokenizer(list, "\\", false);
		while (st.hasMoreTokens()) {
			items.add(st.nextToken());
		}
		return (String[])items.toArray(new String[items.size()]);
	}

	/**
	 * 指定したコンボボックスにリストの項目を追加します。
	 * @param b JComboBox
	 * @param list String
	 */
	public void fillComboBox(JComboBox b, String list) {
		// A column with no choice_items entry gets an empty combo box.
		if (list == null) {
			return ;
		}
		String[] items = splitItems(list);
		for (int i = 0; i < items.length; i++) {
			b.addItem(items[i]);
		}
	}

	/**
	 * 指定したインデックスの行を選択し、その行が表示されるようにスクロールします。<BR>
	 *
	 * @param index0 開始インデックス
	 * @param index1 終了インデックス
	 */
	public void setRowSelectionInterval(int index0, int index1) {

		super.setRowSelectionInterval(index0, index1);

		// スクロール位置を設定
		scrollRectToVisible(getCellRect(getSelectedRow(), 0, true));
	}

	/**
	 * カラム情報です。カラムIDをキーの接頭辞としてリソースバンドルから読み込みます。<BR>
	 */
	public static class ColumnInfo {

		/**
		 * Property name used to read the cell value from a row's PropertyMap.
		 */
		private String key;
		private String headerName;
		private int width;
		private String type;
		private String valueType;
		private String items;
		/**
		 * Position in a list-type row of the PropertyMap that holds this column.
		 */
		private int listIndex;
		private boolean editable;
		private boolean headerTopAligned;

		/**
		 * カラム情報を構築します。
		 *
		 * @param bundle ResourceBundle
		 * @param id カラムID
		 */
		public ColumnInfo(ResourceBundle bundle, String id) {
			// Without a ".key" entry the column ID itself is the property key of the row data.
			String k = getString(bundle, id + ".key");
			key = (k == null) ? id : k;
			headerName = getString(bundle, id + ".column_header_name");
			// A missing width gives 75, the width of a new TableColumn.
			String w = getString(bundle, id + ".width");
			width = (w == null) ? 75 : Integer.valueOf(w).intValue();
			String t = getString(bundle, id + ".type");
			// A missing type becomes "", which setupCellEditorAndRenderer handles with a
			// DefaultTableCellRenderer.
			type = (t == null) ? "" : t;
			String v = getString(bundle, id + ".data_type");
			valueType = (v == null) ? "" : v;
			items = getString(bundle, id + ".choice_items");
			String i = getString(bundle, id + ".element_index");
			listIndex = (i == null) ? 0 : Integer.valueOf(i).intValue();
			// Editable only when the entry is exactly "true"; any other value or a missing entry
			// means read-only.
			editable = "true".equals(getString(bundle, id + ".editable"));
			// A vertically written header name starts at the top of the header cell.
			headerTopAligned = "true".equals(getString(bundle, id + ".is_show_vertical_name"));
		}

		/**
		 * リソースを返します。キーが無い場合はnullを返します。
		 */
		private static String getString(ResourceBundle bundle, String key) {
			// Turns a missing key into null so the constructor can apply its defaults.
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				return null;
			}
		}

		public String getKey() {
			return key;
		}

		public String getHeaderName() {
			return headerName;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * セルの種類 (checkbox, text_area, combobox, image_icon...) を返します。
		 */
		public String getType() {
			return type;
		}

		/**
		 * 値の型 (string, boolean, int, object) を返します。
		 */
		public String getValueType() {
			return valueType;
		}

		/**
		 * コンボボックスの項目 ("\"区切り) を返します。無い場合はnullです。
		 */
		public String getItems() {
			return items;
		}

		/**
		 * 行データがリストの場合、このカラムの値を持つ要素のインデックスを返します。
		 */
		public int getListIndex() {
			return listIndex;
		}

		public boolean isEditable() {
			return editable;
		}

		public boolean isHeaderTopAligned() {
			return headerTopAligned;
		}
	}
}
