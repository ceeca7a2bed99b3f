package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * UML Statechart Diagram of the State Machine package<p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>StateMachine</ul></dd></dl>
 */
public interface UStateChartDiagram extends UDiagram {

    /**
     * The state machine that this diagram shows.
     */
    UStateMachine getStateMachine();

    void setStateMachine(UStateMachine stateMachine);
}
