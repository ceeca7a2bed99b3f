/*
 * Declares a pseudo-state presentation whose only added member returns its UPseudostate through
 * getDecision.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IDecisionPresentation extends IPseudoStatePresentation {
    /**
     *
     * @return UPseudostate
     */
    UPseudostate getDecision();
}
