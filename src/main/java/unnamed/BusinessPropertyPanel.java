package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Table of businesses; the delete command removes the selected one.
 */
public abstract class BusinessPropertyPanel extends BusinessPanel {

    /**
     * The business in the selected row, or null.
     */
    public UModelElement getTarget() {
        // Same result as the inherited getElement; both read getSelectedElement.
        return getSelectedElement();
    }
}
