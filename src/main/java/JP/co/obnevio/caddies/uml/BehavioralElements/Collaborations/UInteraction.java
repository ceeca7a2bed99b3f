package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * An interaction in the context of a collaboration: it holds the messages, the fragments, the
 * formal gates and the argument text, and knows the interaction uses that refer to it.
 */
public interface UInteraction
    extends UModelElement {

    /**
     * getter
     *
     * @return UCollaboration
     */
    UCollaboration getContext();

    /**
     * setter
     *
     * @param value UCollaboration
     */
    void setContext(UCollaboration value);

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
     * setter
     */
    void removeAllMessages();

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
     * @return UGate[]
     */
    List getAllFormalGates();

    /**
     * setter
     *
     * @param value UGate
     */
    void addFormalGate(UGate value);

    /**
     * setter
     *
     * @param value UGate
     */
    void removeFormalGate(UGate value);

    /**
     * getter
     *
     * @return UInteractionUse[] that refer to this interaction
     */
    List getRefersToInv();

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    void addRefersToInv(UInteractionUse value);

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    void removeRefersToInv(UInteractionUse value);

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
}
