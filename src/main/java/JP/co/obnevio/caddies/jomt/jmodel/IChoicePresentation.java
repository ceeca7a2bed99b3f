/*
 * Declares a pseudo-state presentation whose only added member returns its UPseudostate through
 * getChoice.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IChoicePresentation extends IPseudoStatePresentation {
    /**
     *
     * @return UPseudostate
     */
    UPseudostate getChoice();
}
