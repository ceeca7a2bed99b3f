/*
 * Table cell renderer that also puts each cell's text in its tooltip.
 */
package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

public class ErAttributeCellRenderer extends DefaultTableCellRenderer {
    private final ErAttributeTablePanel outer;

    public ErAttributeCellRenderer(ErAttributeTablePanel outer) { this.outer = outer; }

    public void setValue(Object obj) {
        super.setValue(obj);
        if (obj != null) {
            setToolTipText(obj.toString());
        } else {
            setToolTipText("");
        }
    }

}
