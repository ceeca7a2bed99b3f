package unnamed;

import com.sun.javadoc.SeeTag;

/**
 * An "@see" tag of a model element: its text names the element or page referred to.
 */
public class SeeTagImpl extends TagImpl implements SeeTag {

    public SeeTagImpl(ModelOwner owner, String name, String text) {
        super(owner, name, text);
    }
}
