package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;

/**
 * Registry node for a structural feature.
 */
public class StructuralFeatureEditable extends ElementEditSupport {

    /**
     * This is the same object as the constructor's element, held under its structural feature
     * type.
     */
    private UStructuralFeature structuralFeature = null;

    public StructuralFeatureEditable(UElement element) {
        super(element);
        // The element must be a UStructuralFeature, or the cast throws ClassCastException.
        structuralFeature = (UStructuralFeature) element;
    }
}
