package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.Hashtable;

/**
 * A gate with its owning interaction, interaction use or combined fragment. Callers keep the
 * owners' gate lists in step. Every mutator calls setChanged.
 */
public class UGateImp
    extends UMessageEndImp
    implements UGate {

    /**
     * Fixed value; changing it makes gates serialized earlier fail to deserialize.
     */
    public static final long serialVersionUID = 3120945823761409338L;

    /**
     * Nothing here keeps just one of the three owners set. Each setter assigns its own field and
     * leaves the other two as they are, so callers clear the old owner themselves.
     */
    private UInteraction interaction = null;

    private UInteractionUse interactionUse = null;

    private UCombinedFragment combinedFragment = null;

    /**
     * getter
     *
     * @return UInteraction
     */
    public UInteraction getInteraction() {
        return interaction;
    }

    /**
     * setter
     *
     * @param value UInteraction
     */
    public void setInteraction(UInteraction value) {
        // setChanged runs first, and it runs also when the value is unchanged or null.
        setChanged();
        interaction = value;
    }

    /**
     * getter
     *
     * @return UInteractionUse
     */
    public UInteractionUse getInteractionUse() {
        return interactionUse;
    }

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    public void setInteractionUse(UInteractionUse value) {
        setChanged();
        interactionUse = value;
    }

    /**
     * getter
     *
     * @return UCombinedFragment
     */
    public UCombinedFragment getCombinedFragment() {
        return combinedFragment;
    }

    /**
     * setter
     *
     * @param value UCombinedFragment
     */
    public void setCombinedFragment(UCombinedFragment value) {
        setChanged();
        combinedFragment = value;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // Each owner has a flag so restoreState can tell an explicit null apart from a missing
        // entry.
        if (interaction != null) {
            elem.put("gateInteraction", interaction);
            elem.put("gateHasInteraction", Boolean.TRUE);
        } else {
            elem.put("gateHasInteraction", Boolean.FALSE);
        }
        if (interactionUse != null) {
            elem.put("gateInteractionUse", interactionUse);
            elem.put("gateHasInteractionUse", Boolean.TRUE);
        } else {
            elem.put("gateHasInteractionUse", Boolean.FALSE);
        }
        if (combinedFragment != null) {
            elem.put("gateCombinedFragment", combinedFragment);
            elem.put("gateHasCombinedFragment", Boolean.TRUE);
        } else {
            elem.put("gateHasCombinedFragment", Boolean.FALSE);
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        UInteraction interaction_ = null;
        // A stored owner replaces the field, then a FALSE flag clears it. With neither key the
        // field keeps its value, so a table without gate keys changes no owner.
        if ((interaction_ = (UInteraction) elem.get("gateInteraction")) != null) {
            interaction = interaction_;
        }
        if (Boolean.FALSE.equals(elem.get("gateHasInteraction"))) {
            interaction = null;
        }
        UInteractionUse interactionUse_ = null;
        // Same rule as for the interaction: value first, then the FALSE flag.
        if ((interactionUse_ = (UInteractionUse) elem.get("gateInteractionUse")) != null) {
            interactionUse = interactionUse_;
        }
        if (Boolean.FALSE.equals(elem.get("gateHasInteractionUse"))) {
            interactionUse = null;
        }
        UCombinedFragment combinedFragment_ = null;
        // Same value-then-flag rule for the combined fragment.
        if ((combinedFragment_ = (UCombinedFragment) elem.get("gateCombinedFragment")) != null) {
            combinedFragment = combinedFragment_;
        }
        if (Boolean.FALSE.equals(elem.get("gateHasCombinedFragment"))) {
            combinedFragment = null;
        }
        super.restoreState(elem);
    }
}
