/*
 * Declares a pseudo-state presentation whose only added member returns its UPseudostate through
 * getInitialState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IInitialStatePresentation extends IPseudoStatePresentation {
    /**
     *
     * @return UPseudostate
     */
    UPseudostate getInitialState();
}
