package unnamed;

import com.sun.javadoc.SerialFieldTag;

/**
 * An "@serialField" tag of a model element: field name, field type and description.
 */
public class SerialFieldTagImpl extends TagImpl implements SerialFieldTag {

    public SerialFieldTagImpl(ModelOwner owner, String name, String text) {
        super(owner, name, text);
    }
}
