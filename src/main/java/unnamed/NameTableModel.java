/*
 * A table model whose only editable cells are in the column whose header equals the localized name
 * header; every other column is read-only.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

public class NameTableModel extends DefaultTableModel {
	private final NameTableView owner;


	public NameTableModel(NameTableView owner) {
		this.owner = owner;
	}

	public boolean isCellEditable(int row, int column) {
		return this.getColumnName(column).equals(PropertyPanel.getLocalizedString("projectview.table.header.name.label"))?true:false;
	}
}
