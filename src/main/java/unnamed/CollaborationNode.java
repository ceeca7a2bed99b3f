package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Registry node for a collaboration. As a namespace it registers its owned elements (classifier
 * roles, association roles) along with itself.
 */
public class CollaborationNode extends NamespaceChildren {

    /**
     * This is the typed view of the same element the superclass received.
     */
    private UCollaboration collaboration = null;

    public CollaborationNode(UElement element) {
        // The superclass takes the element before the cast checks its type.
        super(element);
        // The element must be a UCollaboration, or the cast throws ClassCastException.
        collaboration = (UCollaboration) element;
    }
}
