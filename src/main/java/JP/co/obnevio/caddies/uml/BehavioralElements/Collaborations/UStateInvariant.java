package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * A state invariant on one lifeline. It covers exactly one classifier role.
 */
public interface UStateInvariant
    extends UInteractionFragment {

    /**
     * Makes the given role the only covered role.
     *
     * @param value UClassifierRole
     */
    void setCovered(UClassifierRole value);
}
