package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Attribute link: the value of an attribute in an instance, or a qualifier value on a link end.
 */
public interface UAttributeLink extends UModelElement {

    UAttribute getAttribute();

    void setAttribute(UAttribute aSetAttribute);

    /**
     * The instance whose attribute this link gives a value to.
     */
    UInstance getInstance();

    void setInstance(UInstance aSetInstance);

    /**
     * The link end whose qualifier this link gives a value to.
     */
    ULinkEnd getLinkEnd();

    void setLinkEnd(ULinkEnd aSetLinkEnd);

    UInstance getValue();

    void setValue(UInstance aSetValue);
}
