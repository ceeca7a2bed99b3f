package unnamed;

import java.util.Iterator;

/**
 * Operation table that the method commands read through getOperationIterator().
 */
public class ConstraintPanel extends OperationTablePanel {

    /**
     * The selected operations; the edit commands act on the first.
     */
    public Iterator getOperationIterator() {
        // This only exposes getSelectedOperations under the name the method commands call.
        return getSelectedOperations();
    }
}
