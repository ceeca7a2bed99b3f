package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * A reference ("ref") to another interaction, with the argument text and the actual gates.
 */
public interface UInteractionUse
    extends UInteractionFragment {

    /**
     * The operator label shown in the frame of an interaction use.
     */
    public static final String OPERATOR = "ref";

    /**
     * getter
     *
     * @return UInteraction
     */
    UInteraction getRefersTo();

    /**
     * setter
     *
     * @param value UInteraction
     */
    void setRefersTo(UInteraction value);

    /**
     * setter
     */
    void removeRefersTo();

    /**
     * getter
     *
     * @return String
     */
    String getArgument();

    /**
     * setter
     *
     * @param value String
     */
    void setArgument(String value);

    /**
     * setter
     */
    void removeArgument();

    /**
     * setter
     *
     * @param value UGate
     */
    void addActualGate(UGate value);

    /**
     * getter
     *
     * @return UGate[]
     */
    List getAllActualGates();

    /**
     * setter
     *
     * @param value UGate
     */
    void removeActualGate(UGate value);

    /**
     * setter
     */
    void removeAllActualGates();
}
