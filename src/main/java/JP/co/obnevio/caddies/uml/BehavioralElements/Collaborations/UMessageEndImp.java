package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * Holds both inverse lists. Callers keep them in step with the ends set on each message.
 */
public class UMessageEndImp
    extends UModelElementImp
    implements UMessageEnd {

    public static final long serialVersionUID = -7243815057060273113L;

    private List senderInvs = new ArrayList(0);

    private List receiverInvs = new ArrayList(0);

    /**
     * setter
     *
     * @param msg
     */
    public void addSenderInv(UMessage msg) {
        setChanged();
        senderInvs.add(msg);
    }

    /**
     * setter
     *
     * @param msg
     */
    public void removeSenderInv(UMessage msg) {
        setChanged();
        senderInvs.remove(msg);
    }

    /**
     * setter
     */
    public void removeAllSenderInvs() {
        senderInvs.clear();
        setChanged();
    }

    /**
     * setter
     *
     * @param msg
     */
    public void addReceiverInv(UMessage msg) {
        setChanged();
        receiverInvs.add(msg);
    }

    /**
     * setter
     *
     * @param msg
     */
    public void removeReceiverInv(UMessage msg) {
        setChanged();
        receiverInvs.remove(msg);
    }

    /**
     * setter
     */
    public void removeAllReceiverInvs() {
        receiverInvs.clear();
        setChanged();
    }

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    public List getSenderInvs() {
        // The live list is returned, so changing it directly skips setChanged.
        return senderInvs;
    }

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    public List getReceiverInvs() {
        return receiverInvs;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // "s23" and "r29" are written only for non-null lists. restoreState leaves a list
        // unchanged when its key is missing.
        if (senderInvs != null) {
            elem.put("s23", ColorParser.copyList(senderInvs));
        }
        if (receiverInvs != null) {
            elem.put("r29", ColorParser.copyList(receiverInvs));
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        List senderInvs_ = null;
        if ((senderInvs_ = (List) elem.get("s23")) != null) {
            senderInvs = ColorParser.copyList(senderInvs_);
        }
        List receiverInvs_ = null;
        if ((receiverInvs_ = (List) elem.get("r29")) != null) {
            receiverInvs = ColorParser.copyList(receiverInvs_);
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty sender and receiver lists
     *
     * @return Object
     */
    public Object clone() {
        UMessageEndImp ret = (UMessageEndImp) super.clone();
        // Both lists start empty on the clone, so the copy lists no messages and shares no list
        // with the original.
        ret.senderInvs = new ArrayList();
        ret.receiverInvs = new ArrayList();
        return ret;
    }

}
