/*
 * Shows every ER entity as a row in a single-selection table with a check-flag column, and reports
 * which entities are still checked. The constructor builds the table through initTable, whose rows
 * come from createRowData. checkAll and deselectAll set the column-0 flag of each row, and
 * getCheckedNames reads the flags back through getRowValues. The header texts are localized once,
 * when the class loads.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.util.ERUtilities;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class EntityExportPanel extends AbstractHistoryDialog {

	//ダイアログのテーブルの見出し
	private static final String headerLogical = localize("ui.table.export.entity.header.logical.label");
	private static final String headerPhysical = localize("ui.table.export.entity.header.physical.label");
	private static final String headerAlias1 = localize("ui.table.export.entity.header.alias1.label");
	private static final String headerAlias2 = localize("ui.table.export.entity.header.alias2.label");
	private static final String headerKind = localize("ui.table.export.entity.header.kind.label");

	public EntityExportPanel() {
		setLayout(new BorderLayout());
		initTable();

		scrollPane = new JScrollPane(table);
		add(scrollPane);

	}
	private void initTable() {
		// Column 0 has a blank header and holds the check flag; columns 1 to 5 follow the row
		// layout built in createRowData.
		columnNames = new String[] {
			" ",
				headerLogical,
				headerPhysical,
				headerAlias1,
				headerAlias2,
				headerKind
		};

		Object[][] rows = createRowData(columnNames.length);
		model = new HistoryTableModel(
			rows,
			columnNames);

		table = new JTable(model);

		table.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);

		table.setShowGrid(true);
		table.setRowSelectionAllowed(true);

		// The logical-name column, found by its header text, becomes the model's key column.
		model.setKeyColumn(findColumn(table, headerLogical));

		table.getTableHeader().addMouseListener(this);
	}
	private Object[][] createRowData(int columnLength) {
		List targetList = ElementUtil.getEREntities();
		// With no entities, null is returned rather than an empty array, and that null is what the
		// HistoryTableModel receives.
		if (targetList == null || targetList.size() == 0) {
			return null;
		}
		Object[][] rows = new Object[targetList.size()][columnLength];
		int i = 0;
		for (Iterator itor = targetList.iterator(); itor.hasNext(); i++) {
			EREntity entity = (EREntity) itor.next();
			// Every row starts checked, and column 1 holds the EREntity itself rather than a
			// string, so getCheckedNames returns entities.
			rows[i][0] = true;
			rows[i][1] = entity;
			rows[i][2] = LanguageAliasUtil.getAlias3(entity);
			rows[i][3] = LanguageAliasUtil.getAlias1(entity);
			rows[i][4] = LanguageAliasUtil.getAlias2(entity);
			rows[i][5] = ERUtilities.getEntityKindName(entity);
		}

		return rows;
	}

	public void checkAll() {
		for (int i = 0; i < table.getRowCount(); i++) {
			table.setValueAt(new Boolean(true), i, 0);
		}
	}
	public void deselectAll() {
		for (int i = 0; i < table.getRowCount(); i++) {
			table.setValueAt(new Boolean(false), i, 0);
		}
	}

	public List getCheckedNames() {
		List list = new ArrayList();
		for (int i = 0; i < table.getRowCount(); i++) {
			Object[] row = getRowValues(i);
			// The cast assumes column 0 holds a Boolean; only rows whose flag is true contribute
			// their column-1 value.
			if (((Boolean) row[0]).booleanValue()) {
				list.add(row[1]);
			}
		}
		return list;
	}

	private Object[] getRowValues(int row) {
		Object[] values = new Object[table.getColumnCount()];
		for (int col = 0; col < table.getColumnCount(); col++) {
			// The model column is mapped to its view position before getValueAt, so values come
			// back in model order even after the user drags columns around: column 5 still reads
			// the kind even if it is shown first.
			values[col] = table.getValueAt(row, table.convertColumnIndexToView(col));
		}
		return values;
	}
}
