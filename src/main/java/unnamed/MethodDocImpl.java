/*
 * Javadoc MethodDoc built from constructor arguments. The return type is fixed at construction,
 * abstractness is read from the modifier bits with Modifier.isAbstract, and overriddenMethod
 * always returns null.
 */
package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

import java.lang.reflect.Modifier;

public class MethodDocImpl extends ExecutableMemberDocImpl implements MethodDoc {

    public Type resultType;
    public ClassDoc overriddenClassDoc;

    public Type returnType() {
	return resultType;
    }
    public boolean isAbstract() {
	return Modifier.isAbstract(this.modifiers);
    }

    // from ExecutableMemberDoc
    public ClassDoc    overriddenClass() {
	if (overriddenChecked && this.overriddenClassDoc == null) {
	    overriddenChecked = false;
	}
	return overriddenClassDoc;
    }

    // from MethodDoc
    public boolean isMethod() { return true; }
    public MethodDoc overriddenMethod() { return null; }
    
    // empty arrays 
    public static MethodDoc[] NO_METHODS = new MethodDoc[0];

    public MethodDocImpl(String name, int modifiers, Parameter[] parameters, 
			 Type resultType, ClassDoc[] thrownExceptions, ClassDoc containingClass) {
	super(name, modifiers, parameters, thrownExceptions, containingClass);
	this.resultType = resultType;
    }

    public boolean overriddenChecked = true;
}
