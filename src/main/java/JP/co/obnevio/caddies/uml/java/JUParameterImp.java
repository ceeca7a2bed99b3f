package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.Hashtable;

/**
 * A Java parameter with its array dimensions kept as multiplicity ranges. A new parameter has an
 * empty multiplicity, that is no dimension.
 */
public class JUParameterImp extends UParameterImp implements JUParameter {

    public static final long serialVersionUID = -1848735019872034218L;

    public UMultiplicity multiplicity = new UMultiplicity();

    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(UMultiplicity multiplicity) {
        // The given object is kept as it is, so a caller's later in-place edits to it are not
        // marked by setChanged.
        this.multiplicity = multiplicity;
        setChanged();
    }

    /**
     * The type name followed by one bracket pair per dimension; "" without a type.
     */
    public String getTypeString() {
        // Reads the current multiplicity on each call, so in-place range changes show without
        // setMultiplicity. For example, int with two ranges gives "int[][]".
        return TypeExpression.getExpression(getType(), multiplicity);
    }

    /**
     * The multiplicity is stored as a copy, because callers change the ranges in place.
     */
    public void storeState(Hashtable table) {
        super.storeState(table);
        if (multiplicity != null) {
            table.put("javaParameterMultiplicity", multiplicity.clone());
        }
    }

    /**
     * A missing entry keeps the current multiplicity.
     */
    public void restoreState(Hashtable table) {
        UMultiplicity multiplicity_ = (UMultiplicity) table.get("javaParameterMultiplicity");
        if (multiplicity_ != null) {
            // Cloned again here, so the stored entry stays unchanged after later edits and the
            // same table can be restored more than once.
            multiplicity = (UMultiplicity) multiplicity_.clone();
        }
        super.restoreState(table);
    }

    /**
     * The clone gets its own copy of the multiplicity.
     */
    public Object clone() {
        JUParameterImp cloned = (JUParameterImp) super.clone();
        if (multiplicity != null) {
            cloned.multiplicity = (UMultiplicity) multiplicity.clone();
        }
        return cloned;
    }
}
