package unnamed;

import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;

/**
 * An "@throws" tag: the text up to the first white space names the exception, the rest is its
 * comment.
 */
public class ThrowsTagImpl extends TagImpl implements ThrowsTag {
    private final String exceptionName;
    private final String exceptionComment;

    public ThrowsTagImpl(ModelOwner owner, String name, String text) {
        super(owner, name, text);
        // Element 0 is the text before the first white space, element 1 the rest.
        String[] sa = divideAtWhite();
        exceptionName = sa[0];
        exceptionComment = sa[1];
    }

    public String exceptionName() {
        return exceptionName;
    }

    public String exceptionComment() {
        return exceptionComment;
    }

    public String kind() {
        return "@throws";
    }

    public Tag[] inlineTags() {
        // Inline tags come from the comment only, never from the exception name.
        return TagUtil.getInlineTags(owner, exceptionComment);
    }
}
