package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MemberDoc;

/**
 * A field, constructor or method of a class doc built from the model.
 */
public abstract class MemberDocBase extends DocElement implements MemberDoc {

    public MemberDocBase(String name, int modifiers, ClassDoc containingClass) {
        // The member's package is taken from its containing class, so containingClass must not be
        // null.
        super(name, modifiers, containingClass.containingPackage());
        outerClass = containingClass;
    }

    /**
     * The class's qualified name and the member's name, e.g. "p.Foo.count".
     */
    public String qualifiedName() {
        return containingClass().qualifiedName() + "." + name();
    }
}
