package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * One end of a message. senderInvs lists the messages using this end as sender and receiverInvs
 * those using it as receiver. UMessageImp.setSender and setReceiver do not update these lists.
 */
public interface UMessageEnd extends UModelElement {

    /**
     * setter
     *
     * @param value
     */
    void addSenderInv(UMessage value);

    /**
     * setter
     *
     * @param value
     */
    void removeSenderInv(UMessage value);

    /**
     * setter
     */
    void removeAllSenderInvs();

    /**
     * setter
     *
     * @param value
     */
    void addReceiverInv(UMessage value);

    /**
     * setter
     *
     * @param value
     */
    void removeReceiverInv(UMessage value);

    /**
     * setter
     */
    void removeAllReceiverInvs();

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    List getSenderInvs();

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    List getReceiverInvs();

}
