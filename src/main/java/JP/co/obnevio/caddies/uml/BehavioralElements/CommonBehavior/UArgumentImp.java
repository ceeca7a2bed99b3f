package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.Hashtable;

/**
 * Actual argument of an action, holding its value expression.
 */
public class UArgumentImp extends UModelElementImp implements UArgument {

    public static final long serialVersionUID = -5120484176609230391L;

    /**
     * Null until setValue is called.
     */
    public UExpression value = null;

    public UExpression getValue() {
        return value;
    }

    public void setValue(UExpression value) {
        this.value = value;
        setChanged();
    }

    /**
     * The value is written only when non-null; restoreState keeps the current value when the key
     * is absent.
     */
    public void storeState(Hashtable map) {
        super.storeState(map);
        if (value != null) {
            // A null value is not written. Restoring a table that lacks this key keeps the current
            // value instead of clearing it.
            map.put("argumentValue", value);
        }
    }

    public void restoreState(Hashtable map) {
        UExpression value_ = (UExpression) map.get("argumentValue");
        if (value_ != null) {
            value = value_;
        }
        super.restoreState(map);
    }
}
