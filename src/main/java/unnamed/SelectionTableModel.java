package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of MultiSelectDialog. Columns are named by ColumnKey constants; the check box column
 * (SELECTED_COLUMN) holds a Boolean per row and is the only editable column, and the item column
 * (ITEM_COLUMN) holds the element the row stands for.
 */
public class SelectionTableModel extends DefaultTableModel {

    /** The check box column. */
    public static final String SELECTED_COLUMN = ColumnKey.VISIBILITY;

    /** The column of the row's element. */
    public static final String ITEM_COLUMN = ColumnKey.ELEMENT;

    /**
     * Sets the column names; existing rows keep their cells.
     */
    public void setColumnNames(String[] names) {
        setColumnIdentifiers(names);
    }

    /**
     * Replaces all rows; each row holds one cell per column, in column order.
     */
    public void setRows(Object[][] rows) {
        Object[] names = new Object[getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getColumnName(i);
        }
        setDataVector(rows, names);
    }

    /**
     * @return the index of the column with the given name, or -1 when there is none
     */
    public int indexOf(String name) {
        return findColumn(name);
    }

    /**
     * The check box column is Boolean so the table shows and edits it as a check box.
     */
    public Class getColumnClass(int column) {
        if (getColumnName(column).equals(SELECTED_COLUMN)) {
            return Boolean.class;
        }
        return Object.class;
    }

    public boolean isCellEditable(int row, int column) {
        return getColumnName(column).equals(SELECTED_COLUMN);
    }
}
