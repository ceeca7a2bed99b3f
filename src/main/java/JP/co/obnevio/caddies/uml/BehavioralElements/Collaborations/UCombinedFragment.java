package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * A combined fragment: an interaction operator (alt, loop, ...) over one or more operands, with
 * its own gates.
 */
public interface UCombinedFragment
    extends UInteractionFragment {

    /**
     * getter
     *
     * @return UInteractionOperator
     */
    UInteractionOperator getOperator();

    /**
     * setter
     *
     * @param value UInteractionOperator
     */
    void setOperator(UInteractionOperator value);

    /**
     * getter
     *
     * @return UInteractionOperand[] in their order from top to bottom
     */
    List getOperands();

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    void addOperand(UInteractionOperand value);

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    void removeOperand(UInteractionOperand value);

    /**
     * getter
     *
     * @return UGate[]
     */
    List getAllCfragmentGates();

    /**
     * setter
     *
     * @param value UGate
     */
    void addCfragmentGate(UGate value);

    /**
     * setter
     *
     * @param value UGate
     */
    void removeCfragmentGate(UGate value);
}
