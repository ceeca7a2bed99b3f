/*
 * Table column model that also keeps a public list of ColumnNode items, appended through addItem.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;

public class ItemColumnModel extends DefaultTableColumnModel {

    public ArrayList columns;

    public ItemColumnModel() {
        columns = new ArrayList();
    }

    public void addItem(ColumnNode i) {
        columns.add(i);
    }
}
