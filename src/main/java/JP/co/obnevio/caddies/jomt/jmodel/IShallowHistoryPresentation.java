/*
 * Pseudostate presentation that returns its model typed as a shallow-history UPseudostate.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IShallowHistoryPresentation extends IPseudoStatePresentation {

    public UPseudostate getShallowHistory();
}
