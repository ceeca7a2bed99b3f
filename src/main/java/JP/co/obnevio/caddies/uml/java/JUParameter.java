package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/**
 * A Java parameter. Its multiplicity holds the array dimensions, one range per dimension.
 */
public interface JUParameter extends UParameter {

    UMultiplicity getMultiplicity();

    /**
     * Changing it changes the brackets that getTypeString returns.
     */
    void setMultiplicity(UMultiplicity multiplicity);

    /**
     * Returns the type name with its array dimensions, for example "int[][]".
     */
    String getTypeString();
}
