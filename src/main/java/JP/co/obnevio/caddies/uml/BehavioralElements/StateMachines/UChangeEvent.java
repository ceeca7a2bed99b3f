package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

/**
 * UML Change Event of the State Machines package <p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>1 BooleanExpression (changeExpression)</ul></dd></dl>
 */
public interface UChangeEvent extends UEvent {

    /**
     * The expression whose change raises this event; it may be null until set.
     */
    UBooleanExpression getChangeExpression();

    void setChangeExpression(UBooleanExpression expression);
}
