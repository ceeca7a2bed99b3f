package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose rows can be sorted by a column. A header click sorts by the clicked column,
 * and a second click on the same column reverses the order. The key column is the column the rows
 * are sorted by when the table is filled.
 */
public class HistoryTableModel extends DefaultTableModel {

    /**
     * The column the rows are sorted by, or -1 while unsorted.
     */
    private int sortColumn = -1;

    /**
     * True while the rows are in ascending order of the sort column.
     */
    private boolean ascending = true;

    /**
     * Builds a model from the given rows and column names. Null rows give an empty model.
     */
    public HistoryTableModel(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Builds a model with the given number of empty rows and no columns; the columns are added
     * afterwards with addColumn.
     */
    public HistoryTableModel(int rowCount) {
        super(rowCount, 0);
    }

    /**
     * Check columns hold Booleans, so a column reports the class of its first value and is
     * rendered as a check box. A column with no value is an Object column.
     */
    public Class getColumnClass(int column) {
        // The first non-null value decides the class. For a column that is all null, every row is
        // scanned.
        for (int row = 0; row < getRowCount(); row++) {
            Object value = getValueAt(row, column);
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }

    /**
     * Sets the key column and sorts the rows by it in ascending order. A column of -1 (header not
     * found) leaves the rows as they are.
     */
    public void setKeyColumn(int column) {
        // An out-of-range column leaves the sort column, the order and the rows unchanged.
        if (column < 0 || column >= getColumnCount()) {
            return;
        }
        sortColumn = column;
        ascending = true;
        sortRows();
    }

    /**
     * Sorts the rows by the given column. Sorting again by the same column reverses the order.
     */
    public void sortByColumn(int column) {
        if (column < 0 || column >= getColumnCount()) {
            return;
        }
        // Clicking column 2 gives ascending order, clicking it again gives descending, and
        // clicking column 3 gives ascending again.
        if (column == sortColumn) {
            ascending = !ascending;
        } else {
            sortColumn = column;
            ascending = true;
        }
        sortRows();
    }

    private void sortRows() {
        // Copied into finals so that the anonymous comparator can read them.
        final int column = sortColumn;
        final boolean order = ascending;
        // getDataVector is the model's own row list, so sorting it reorders the model in place.
        // Each row is a Vector.
        List rows = getDataVector();
        // Collections.sort is stable, so rows with equal keys keep their previous order.
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = ((Vector) o1).get(column);
                Object v2 = ((Vector) o2).get(column);
                int result = compareValues(v1, v2);
                return order ? result : -result;
            }
        });
        // Every row may have moved, so the views are told that all the data changed.
        fireTableDataChanged();
    }

    /**
     * Nulls come first. Values of the same comparable class are compared directly; any other
     * values are compared by their text, ignoring case.
     */
    private static int compareValues(Object v1, Object v2) {
        if (v1 == null) {
            return (v2 == null) ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        // Example: Integer 9 and Integer 10 compare as numbers, but Integer 10 and String "9"
        // compare as text, so "10" comes first.
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return ((Comparable) v1).compareTo(v2);
        }
        return v1.toString().compareToIgnoreCase(v2.toString());
    }
}
