package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

/**
 * UML Guard of the State Machines package <p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>1 based 1 BooleanExpression</ul></dd></dl>
 */
public interface UGuard extends UModelElement {

    /**
     * The condition this guard tests; it may be set to null.
     */
    void setExpression(UBooleanExpression expression);

    UBooleanExpression getExpression();
}
