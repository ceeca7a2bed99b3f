package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;

/**
 * UML Signal Event of the State Machines package <p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>0..1 Signal</ul></dd></dl>
 */
public interface USignalEvent extends UEvent {

    /**
     * The signal whose receipt raises this event; there is zero or one.
     */
    USignal getSignal();

    void setSignal(USignal signal);
}
