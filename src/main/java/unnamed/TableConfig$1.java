package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableConfig$1 extends JTable {
    private final TableConfig owner;

    public TableConfig$1(TableConfig tableConfig$, TableModel tableModel)
    {
    	super(tableModel);
    	this.owner = tableConfig$;
    }

    public boolean isCellEditable(int row, int col)
    {
        // Every column is editable except the one TableConfig reports as read-only.
        if (col == TableConfig.getReadOnlyColumn())
            return false;
        else
            return true;
    }
}
