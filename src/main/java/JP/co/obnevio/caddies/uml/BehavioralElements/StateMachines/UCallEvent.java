package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

/**
 * UML Call Event of the State Machines package <p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>from m to 1 Operation</ul></dd></dl>
 */
public interface UCallEvent extends UEvent {

    /**
     * The operation whose call raises this event; it may be null until set.
     */
    UOperation getOperation();

    void setOperation(UOperation operation);
}
