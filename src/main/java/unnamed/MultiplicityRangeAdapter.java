/*
 * Exposes a UMultiplicityRange through the IMultiplicityRange interface by forwarding getLower and
 * getUpper to it.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;

import com.fenralia.jude.api.inf.model.IMultiplicityRange;

public class MultiplicityRangeAdapter implements IMultiplicityRange {

    /**
     * Must be non-null before either getter is called.
     */
    public UMultiplicityRange range = null;

    public MultiplicityRangeAdapter(UMultiplicityRange range) {
        this.range = range;
    }

    public int getLower() {
        return range.getLower();
    }

    public int getUpper() {
        return range.getUpper();
    }

}
