package unnamed;

import java.util.Vector;

/**
 * A table of a fixed number of columns whose cells start empty (null). Its row capacity grows
 * when the writer asks for more rows; the cells already set keep their values.
 */
public class DataTable implements RowDataTable {

    private Object[][] cells;

    private int columns;

    public DataTable(int rowCapacity, int columns) {
        this.columns = columns;
        // Every row array exists from the start, so reading any cell below the capacity gives null
        // instead of throwing.
        cells = new Object[rowCapacity][columns];
    }

    public int getRowCapacity() {
        return cells.length;
    }

    /**
     * Grows (or cuts) the table to the number of rows.
     */
    public void setRowCapacity(int rowCapacity) {
        Object[][] grown = new Object[rowCapacity][columns];
        // Rows are copied by reference, so existing cells keep their values. When cutting, rows
        // from rowCapacity on are dropped. A negative capacity throws.
        System.arraycopy(cells, 0, grown, 0, Math.min(cells.length, rowCapacity));
        for (int i = cells.length; i < rowCapacity; i++) {
            grown[i] = new Object[columns];
        }
        cells = grown;
    }

    public int getSize() {
        return cells.length;
    }

    public int getColumnCount() {
        return columns;
    }

    public Object getCell(int rowNo, int col) {
        return cells[rowNo][col];
    }

    public void setCell(Object value, int rowNo, int col) {
        cells[rowNo][col] = value;
    }

    public void insertValue(String value, int row, int col) {
        setCell(value, row, col);
    }

    /**
     * The row's cells become the vector's elements, left to right; the rest of the row is
     * emptied.
     */
    public void setRow(int rowNo, Vector newRowData) {
        for (int i = 0; i < columns; i++) {
            // Vector elements beyond the column count are ignored.
            cells[rowNo][i] = i < newRowData.size() ? newRowData.get(i) : null;
        }
    }

    /**
     * The rows below move up one; the last row becomes empty.
     */
    public void removeRow(int row) {
        // This shifts row references. For 4 rows and row 1, rows 2 and 3 move to slots 1 and 2.
        System.arraycopy(cells, row + 1, cells, row, cells.length - row - 1);
        // A fresh row is needed because after the shift the last two slots share one array, and
        // writing to one would change the other.
        cells[cells.length - 1] = new Object[columns];
    }
}
