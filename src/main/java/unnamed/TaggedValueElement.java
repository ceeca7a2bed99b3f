/*
 * Registers a UTaggedValue through ElementRegistrar and keeps a typed reference to it.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

/**
 * TaggedValueElement is an implementation of ElementRegistrar for UTaggedValue.
 */
public class TaggedValueElement extends ElementRegistrar {
    private UTaggedValue taggedValue = null;

    /**
     * constructor
     */
    public TaggedValueElement(UElement value) {
        super(value);
        // A value that is not a UTaggedValue throws ClassCastException after the base constructor
        // has run.
        taggedValue = (UTaggedValue) value;
    }
}
