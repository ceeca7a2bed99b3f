package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * UML Pseudostate of the State Machine package <p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>1 based 1 PseudostateKind</ul></dd></dl>
 */
public interface UPseudostate extends UStateVertex {

    /**
     * The kind decides which transition rules ensureWellFormed checks.
     */
    void setKind(UPseudostateKind pseudostateKind);

    UPseudostateKind getKind();

}
