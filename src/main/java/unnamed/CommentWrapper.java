package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Node for a comment element.
 */
public class CommentWrapper extends ModelElementNode {

    /**
     * The wrapped comment.
     */
    private UComment comment = null;

    /**
     * @param comment the comment element
     */
    public CommentWrapper(UModelElement comment) {
        super(comment);

        // Any element that is not a UComment fails this cast after the super constructor has run.
        this.comment = (UComment)comment;
    }

}
