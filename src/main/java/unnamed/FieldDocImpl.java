package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.SerialFieldTag;
import com.sun.javadoc.Type;

import java.lang.reflect.Modifier;

/**
 * Represents a field of a java class, interface, or annotation type.  Provides
 * access to the type and the name of a field, in addition to the
 * general information provided by the class derived from
 * <code>ProgramElementDoc</code>.
 *
 *
 */
public class FieldDocImpl extends MemberDocBase implements FieldDoc {
    public Type fieldType;

    public FieldDocImpl(String name, int modifiers, Type fieldType, ClassDoc container) {
        super(name, modifiers, container);
        this.fieldType = fieldType;
    }

    public boolean isField() {
        return true;
    }

    /**
     * Return true if this field is transient
     */
    public boolean isTransient() {
        return Modifier.isTransient(modifiers);
    }

    /**
     * Return true if this field is volatile
     */
    public boolean isVolatile() {
        return Modifier.isVolatile(modifiers);
    }

    /**
     * Return the type of this field.
     */
    public Type type() {
        return fieldType;
    }

    public SerialFieldTag[] serialFieldTags() {
        // Serial field tags come from the comment that MemberDocBase parses, not from the field
        // itself.
        return comment().serialFieldTags();
    }

    public Object constantValue() {
        // Always null, so no field is reported as a compile-time constant.
        return null;
    }

    public String constantValueExpression() {
        // Always null, matching constantValue().
        return null;
    }

    /**
     * A shared zero-length array; it is empty, so sharing it cannot expose any contents.
     */
    public static FieldDoc[] EMPTY = new FieldDoc[0];
}
