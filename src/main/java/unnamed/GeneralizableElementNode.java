package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;

/**
 * Registry node for a generalizable element that is neither a classifier nor a collaboration,
 * such as a package.
 */
public class GeneralizableElementNode extends ModelElementNode {

    /**
     * The same element that was given to the base class, kept with its generalizable type; it is
     * set only in the constructor.
     */
    private UGeneralizableElement generalizableElement = null;

    public GeneralizableElementNode(UElement element) {
        super(element);
        // The element must be a UGeneralizableElement, or the cast throws ClassCastException.
        generalizableElement = (UGeneralizableElement) element;
    }
}
