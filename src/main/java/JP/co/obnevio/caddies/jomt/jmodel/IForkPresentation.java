/*
 * Declares a pseudo-state presentation that is also a SwimlaneElement and returns its UPseudostate
 * through getFork.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;

import unnamed.SwimlaneElement;

/**
 * ForkPresentation から fork の UPseudostate を取得する。
 *
 */
public interface IForkPresentation extends IPseudoStatePresentation, SwimlaneElement {
    UPseudostate getFork();
}
