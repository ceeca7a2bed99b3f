package unnamed;

import java.util.Iterator;

/**
 * Operation tab of a class.
 */
public class OperationPanel extends OperationTablePanel {

    /**
     * The selected operations; the edit commands act on the first.
     */
    public Iterator getOperations() {
        // Rows come back in ascending order, so the "first" operation is the topmost selected row.
        return getSelectedOperations();
    }
}
