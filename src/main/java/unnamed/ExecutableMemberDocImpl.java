package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;

import java.lang.reflect.Modifier;

/**
 * A constructor or method built from an operation of the model.
 */
public abstract class ExecutableMemberDocImpl extends MemberDocBase implements ExecutableDoc {

    public Parameter[] parameters;
    public ClassDoc[] thrownExceptions;

    public ExecutableMemberDocImpl(String name, int modifiers, Parameter[] parameters,
                                   ClassDoc[] thrownExceptions, ClassDoc containingClass) {
        super(name, modifiers, containingClass);
        // The arrays are stored and returned as given, so the caller and this doc share them.
        this.parameters = parameters;
        this.thrownExceptions = thrownExceptions;
    }

    public Parameter[] parameters() {
        return parameters;
    }

    public ClassDoc[] thrownExceptions() {
        return thrownExceptions;
    }

    public boolean isSynchronized() {
        return Modifier.isSynchronized(modifiers);
    }

    public ParamTag[] paramTags() {
        // These come from the parsed comment, independent of the parameters array.
        return comment().paramTags();
    }
}
