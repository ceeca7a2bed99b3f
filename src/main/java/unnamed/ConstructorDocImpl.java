/*
 * Implements a javadoc ConstructorDoc that always reports itself as a constructor and takes both
 * its simple and qualified names from its containing class.
 */
package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Parameter;

public class ConstructorDocImpl extends ExecutableMemberDocImpl 
    implements ConstructorDoc {
    public ConstructorDocImpl(int modifierSpecifier, Parameter[] parameters,
                       ClassDoc[] thrownExceptions, ClassDoc containingClass) {
        super(null, modifierSpecifier, parameters,
              thrownExceptions, containingClass);
    }
    
    public boolean isConstructor() {
        return true;
    }

    public String name() {
        // A constructor shares its class's name; for a class whose name() is Foo, this returns
        // Foo.
        return containingClass().name();
    }
    public String qualifiedName() {
        return containingClass().qualifiedName();
    }
}
