package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;

/**
 * Registry node for a relationship that has no node of its own kind. The node types of the
 * single relationships (association, extend, include, generalization) extend it.
 */
public class ElementAdapter extends ModelElementNode {

    /**
     * This is assigned only in the constructor.
     */
    private URelationship relationship = null;

    public ElementAdapter(UElement element) {
        // The superclass constructor runs before the cast, so an element of the wrong type fails
        // only after super has run.
        super(element);
        // The element must be a URelationship, or the cast throws ClassCastException.
        relationship = (URelationship) element;
    }
}
