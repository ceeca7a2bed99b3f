package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Type;

/**
 * The Java primitive types, as the types of fields, parameters and results built from the model's
 * primitive classifiers.
 */
public class PrimitiveTypes implements Type {

    /**
     * The constructor is private, so these nine constants are the only instances and can be
     * compared with ==.
     */
    public static final PrimitiveTypes BOOLEAN = new PrimitiveTypes("boolean");
    public static final PrimitiveTypes BYTE = new PrimitiveTypes("byte");
    public static final PrimitiveTypes CHAR = new PrimitiveTypes("char");
    public static final PrimitiveTypes DOUBLE = new PrimitiveTypes("double");
    public static final PrimitiveTypes FLOAT = new PrimitiveTypes("float");
    public static final PrimitiveTypes INT = new PrimitiveTypes("int");
    public static final PrimitiveTypes LONG = new PrimitiveTypes("long");
    public static final PrimitiveTypes SHORT = new PrimitiveTypes("short");
    public static final PrimitiveTypes VOID = new PrimitiveTypes("void");

    private final String name;

    private PrimitiveTypes(String name) {
        this.name = name;
    }

    public String typeName() {
        return name;
    }

    /**
     * Primitive types have no package, so the qualified name equals the simple name.
     */
    public String qualifiedTypeName() {
        return name;
    }

    public String dimension() {
        // A primitive type here is never an array, so it has no brackets.
        return "";
    }

    public String toString() {
        return name;
    }

    /**
     * A primitive type has no class.
     */
    public ClassDoc asClassDoc() {
        return null;
    }
}
