/*
 * Table access by row and column: size, cell reads, row replacement and removal, and inserting a
 * value at a cell.
 */
package unnamed;

import java.util.Vector;

public interface RowDataTable {
    public int getSize();
    public Object getCell(int rowNo, int col);
    public void setRow(int rowNo, Vector newRowData);
    public int getColumnCount();
    public void insertValue(String vController, int row, int col);
    public void removeRow(int row);
}
