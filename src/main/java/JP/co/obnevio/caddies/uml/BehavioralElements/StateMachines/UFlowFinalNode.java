/*
 * Flow final node type that inherits every final state operation unchanged.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

public interface UFlowFinalNode extends UFinalState {
}
