package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.List;

/**
 * A view of tagged values whose selection can be read and set one tagged value at a time.
 */
public interface TaggedValueHolder
{
    /**
     * The list is raw, so callers cast its entries.
     */
    List getTaggedValues();

    void addTaggedValue(UTaggedValue tv);
}
