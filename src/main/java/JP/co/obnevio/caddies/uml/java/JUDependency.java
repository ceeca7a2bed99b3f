package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;

/**
 * A dependency with a type code for the kind of Java dependency it stands for.
 */
public interface JUDependency extends UDependency {

    /**
     * A new JUDependencyImp returns 0 until setType is called.
     */
    int getType();

    void setType(int type);
}
