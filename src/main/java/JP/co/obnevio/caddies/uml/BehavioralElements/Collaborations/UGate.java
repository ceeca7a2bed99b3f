package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * A gate: a message end on the frame of an interaction (formal gate), of an interaction use
 * (actual gate) or of a combined fragment. One of the three owners is set.
 */
public interface UGate
    extends UMessageEnd {

    /**
     * getter
     *
     * @return UInteraction
     */
    UInteraction getInteraction();

    /**
     * setter
     *
     * @param value UInteraction
     */
    void setInteraction(UInteraction value);

    /**
     * getter
     *
     * @return UInteractionUse
     */
    UInteractionUse getInteractionUse();

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    void setInteractionUse(UInteractionUse value);

    /**
     * getter
     *
     * @return UCombinedFragment
     */
    UCombinedFragment getCombinedFragment();

    /**
     * setter
     *
     * @param value UCombinedFragment
     */
    void setCombinedFragment(UCombinedFragment value);
}
