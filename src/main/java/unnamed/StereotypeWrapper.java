package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * Registry node for a stereotype.
 */
public class StereotypeWrapper extends ModelElementNode {

    /**
     * This is the same object as the constructor's element, held under its stereotype type.
     */
    private UStereotype stereotype = null;

    public StereotypeWrapper(UElement element) {
        super(element);
        // The element must be a UStereotype, or the cast throws ClassCastException.
        stereotype = (UStereotype) element;
    }
}
