package unnamed;

import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Tag;

public class ParamTagImpl extends TagImpl implements ParamTag {
    private final String paramName;
    private final String paramComment;

    public ParamTagImpl(ModelOwner owner, String name, String text) {
        super(owner, name, text);
        // The tag text is split in two: the first part becomes the parameter name and the rest its
        // comment. Inline tags are read from the comment only.
        String[] sa = divideAtWhite();
        paramName = sa[0];
        paramComment = sa[1];
    }

    public String parameterName() {
        return paramName;
    }
    public String parameterComment() {
        return paramComment;
    }

    //---------------------- interface Tag ----------------------
    public String kind() {
        return "@param";
    }
    /**
     * Uses the full tag text, not only the comment.
     */
    public String toString() {
        return tagName + ":" + tagText;
    }
    public Tag[] inlineTags() {
        return TagUtil.getInlineTags(owner, paramComment);
    }
}
