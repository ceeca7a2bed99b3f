package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * A state invariant. Its covered list holds at most the one role given to setCovered.
 */
public class UStateInvariantImp
    extends UInteractionFragmentImp
    implements UStateInvariant {

    public static final long serialVersionUID = 1937450672316188413L;

    /**
     * Replaces any covered role with the given one. The role's coveredBy list is kept in step by
     * the caller.
     *
     * @param value UClassifierRole
     */
    public void setCovered(UClassifierRole value) {
        // Clearing first keeps the covered list to at most one role. A null value leaves it empty.
        removeAllCovereds();
        if (value != null) {
            addCovered(value);
        }
    }
}
