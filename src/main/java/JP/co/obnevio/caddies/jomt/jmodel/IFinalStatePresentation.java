/*
 * Declares a state presentation whose only added member returns a UFinalState through
 * getFinalState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;

public interface IFinalStatePresentation extends IStatePresentation {
    /**
     *
     * @return UFinalState
     */
    UFinalState getFinalState();
}
