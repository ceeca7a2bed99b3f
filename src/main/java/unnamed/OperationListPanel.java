package unnamed;

import javax.swing.JTable;

/**
 * Operation list of a classifier, read by row like OperationTablePanel.
 */
public class OperationListPanel extends OperationTablePanel {

    /**
     * Same table as getTable, so its rows follow the classifier's behavioral features in order.
     */
    public JTable getList() {
        return getTable();
    }
}
