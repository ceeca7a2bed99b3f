package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;

import java.io.ObjectStreamException;

/**
 * The Java primitive types (and void). Each type exists once, as one of the constants below;
 * callers compare types by identity (for example type == JUPrimitive.VOID), so a deserialized
 * primitive is replaced by the constant of the same name.
 */
public class JUPrimitive extends UPrimitive {

    public static final long serialVersionUID = 2857364925217784650L;

    public static final JUPrimitive BOOLEAN = new JUPrimitive("boolean");

    public static final JUPrimitive BYTE = new JUPrimitive("byte");

    public static final JUPrimitive CHARACTER = new JUPrimitive("char");

    public static final JUPrimitive DOUBLE = new JUPrimitive("double");

    public static final JUPrimitive FLOAT = new JUPrimitive("float");

    public static final JUPrimitive INT = new JUPrimitive("int");

    public static final JUPrimitive LONG = new JUPrimitive("long");

    public static final JUPrimitive SHORT = new JUPrimitive("short");

    public static final JUPrimitive VOID = new JUPrimitive("void");

    /**
     * Static fields initialize in textual order, so this array must stay below the constants or it
     * fills with nulls. It must list every constant, or getPrimitive misses it and readResolve
     * keeps a duplicate.
     */
    private static final JUPrimitive[] PRIMITIVES = {
        BOOLEAN, BYTE, CHARACTER, DOUBLE, FLOAT, INT, LONG, SHORT, VOID
    };

    /**
     * Private, so the constants are the only instances made in code. Deserialization is the only
     * other source, and readResolve handles it.
     */
    private JUPrimitive(String name) {
        super();
        setNameString(name);
    }

    /**
     * Returns the primitive type with the given Java name ("int", "void", ...), or null when the
     * name is not a primitive type.
     *
     * @param name type name
     * @return the shared primitive, or null
     */
    public static UPrimitive getPrimitive(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < PRIMITIVES.length; i++) {
            // The match is exact and case-sensitive: "Int" gives null.
            if (PRIMITIVES[i].getNameString().equals(name)) {
                return PRIMITIVES[i];
            }
        }
        return null;
    }

    /**
     * A primitive read from a stream is replaced by the shared constant of the same name.
     *
     * @return the shared primitive
     * @throws ObjectStreamException never
     */
    protected Object readResolve() throws ObjectStreamException {
        UPrimitive primitive = getPrimitive(getNameString());
        if (primitive != null) {
            return primitive;
        }
        // A name that is not a primitive keeps the read object, which is identical to no constant.
        return this;
    }
}
