/*
 * Wraps a JTable through the base class and answers each query by casting the stored component
 * back to JTable. It then reads the table's editing column, editing row or cell editor.
 */
package unnamed;

import javax.swing.JTable;

/**
 * 編集対象のTableを表象するContextクラス。
 */
public class TableEditingContext extends ComponentBase implements
		TreeViewInterface {

	public TableEditingContext(JTable obj) {
		super(obj);
	}

	public int getRowCount() {
		return ((JTable) component).getEditingColumn();
	}

	public int getColumnCount() {
		return ((JTable) component).getEditingRow();
	}

	public Object getValueAt(int x, int y) {
		return ((JTable) component).getCellEditor(x, y);
	}

}
