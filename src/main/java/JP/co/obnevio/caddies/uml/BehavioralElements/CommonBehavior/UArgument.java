package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

/**
 * An actual argument of an action; its value is an expression.
 */
public interface UArgument extends UModelElement {

    /**
     * Null until a value is set.
     */
    UExpression getValue();

    void setValue(UExpression value);
}
