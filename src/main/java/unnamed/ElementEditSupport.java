package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

/**
 * Registry node for a feature. The structural and behavioral feature nodes extend it.
 */
public class ElementEditSupport extends ModelElementNode {

    /**
     * Holds the same object the superclass was given, typed as a feature.
     */
    private UFeature feature = null;

    public ElementEditSupport(UElement element) {
        super(element);
        // The element must be a UFeature, or the cast throws ClassCastException.
        feature = (UFeature) element;
    }
}
