package unnamed;

import java.util.List;

/**
 * A doc built from a model element: it takes the element's definition as its comment and the
 * element's tagged values as its tags (JudeRootDocBuilder.setTags).
 */
public interface ModelOwner {

    /**
     * The text is passed as it is; the tags come from the tagged values, not from this text.
     */
    void setRawCommentText(String rawDocumentation);

    /**
     * @param tags TagImpl objects, one for each tagged value of the model element
     */
    void setTags(List tags);
}
