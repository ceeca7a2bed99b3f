package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Table of businesses; the business property command opens the selected one.
 */
public abstract class BusinessPanel extends RiskControllerBase {

    /**
     * The business in the selected row, or null.
     */
    public UModelElement getElement() {
        // BusinessPropertyPanel offers the same selection as getTarget.
        return getSelectedElement();
    }
}
