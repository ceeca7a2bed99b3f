/*
 * Table model for the stereotype table that refuses editing of every cell, so the table never
 * opens a cell editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

public class StereotypeTableModel extends DefaultTableModel {
    
    private final StereotypeTable owner;
    
    public StereotypeTableModel(StereotypeTable owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
