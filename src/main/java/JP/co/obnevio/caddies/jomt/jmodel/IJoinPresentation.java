/*
 * Declares a pseudo-state presentation that is also a SwimlaneElement and returns its UPseudostate
 * through getJoin.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

import unnamed.SwimlaneElement;

/**
 * JoinPresentation から join の UPseudostate を取得する。
 *
 */
public interface IJoinPresentation extends IPseudoStatePresentation, SwimlaneElement {
    UPseudostate getJoin();
}
