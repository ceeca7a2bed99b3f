package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * UML FinalState of the State Machines package
 */
public interface UFinalState extends UState {
}
