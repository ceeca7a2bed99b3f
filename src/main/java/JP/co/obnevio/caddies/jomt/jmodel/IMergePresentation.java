/*
 * Pseudo-state presentation that exposes its model element as a UPseudostate through getMerge.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

public interface IMergePresentation extends IPseudoStatePresentation {
    public UPseudostate getMerge();
    
}
