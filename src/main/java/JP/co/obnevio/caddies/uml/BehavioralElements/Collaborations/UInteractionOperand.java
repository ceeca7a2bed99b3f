package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;

/**
 * One operand of a combined fragment: it holds an optional guard, the messages and the nested
 * fragments that lie inside it. It is the namespace of its guard constraint.
 */
public interface UInteractionOperand
    extends UInteractionFragment, UNamespace {

    /**
     * getter
     *
     * @return UCombinedFragment
     */
    UCombinedFragment getEnclosingFragment();

    /**
     * setter
     *
     * @param value UCombinedFragment
     */
    void setEnclosingFragment(UCombinedFragment value);

    /**
     * getter
     *
     * @return UInteractionFragment[]
     */
    List getFragments();

    /**
     * setter
     *
     * @param value UInteractionFragment
     */
    void addFragment(UInteractionFragment value);

    /**
     * setter
     *
     * @param value UInteractionFragment
     */
    void removeFragment(UInteractionFragment value);

    /**
     * getter
     *
     * @return UMessage[]
     */
    List getMessages();

    /**
     * setter
     *
     * @param value UMessage
     */
    void addMessage(UMessage value);

    /**
     * setter
     *
     * @param value UMessage
     */
    void removeMessage(UMessage value);

    /**
     * getter
     *
     * @return UInteractionConstraint, or null when the operand has no guard
     */
    UInteractionConstraint getGuard();

    /**
     * setter
     *
     * @param value UInteractionConstraint
     */
    void setGuard(UInteractionConstraint value);
}
