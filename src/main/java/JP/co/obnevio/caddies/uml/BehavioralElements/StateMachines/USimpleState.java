package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML Simple State of the State Machine package
 */
public interface USimpleState extends UState {
}
