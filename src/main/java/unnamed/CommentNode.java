package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Registry node for a comment.
 */
public class CommentNode extends ModelElementNode {

    /**
     * Holds the element passed to the constructor, typed as UComment.
     */
    private UComment comment = null;

    public CommentNode(UElement element) {
        super(element);
        // The element must be a UComment, or the cast throws ClassCastException.
        comment = (UComment) element;
    }
}
