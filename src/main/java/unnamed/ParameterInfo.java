/*
 * Wraps a type and a name as a javadoc Parameter, with typeName and toString built from the type's
 * toString.
 */
package unnamed;

import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

public class ParameterInfo implements Parameter {

    public Type paramType;
    public String paramName;

    public ParameterInfo(Type paramType, String paramName) {
        this.paramType = paramType;
        this.paramName = paramName;
    }

    public String name() {
        return this.paramName;
    }

    /**
     * Type and name joined by one space, e.g. "int count".
     */
    public String toString() {
        return this.paramType.toString() + " " + this.paramName;
    }

    public Type type() {
        return this.paramType;
    }

    public String typeName() {
        return this.paramType.toString();
    }
}
