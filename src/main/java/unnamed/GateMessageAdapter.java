/*
 * Exposes a UGate through the IGate API, returning its message wrapped by the shared
 * ElementWrapperFactory.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.jude.api.inf.model.IGate;
import com.fenralia.jude.api.inf.model.IMessage;

/**
 * ゲートのアダプタです
 * 
 *  
 */
public class GateMessageAdapter extends NamedElementAdapter implements IGate {

    public UGate gate;

    /**
     * コンストラクター
     * 
     * @param namedElement
     *            ネームを持つ要素
     */
    public GateMessageAdapter(UGate namedElement) {
        super(namedElement);
        gate = namedElement;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.fenralia.jude.api.inf.model.IGate#getMessage()
     */
    public IMessage getMessage() {

        // A sender-side message is preferred. Otherwise the first receiver message is used, so a
        // gate with no senders must have at least one receiver, or get(0) throws.
        if ((gate.getSenderInvs() != null) && (!gate.getSenderInvs().isEmpty())) {
            return (IMessage) ElementWrapperFactory.getInstance().wrap(
                    (UModelElement) gate.getSenderInvs().get(0));
        }

        return (IMessage) ElementWrapperFactory.getInstance().wrap(
                (UModelElement) gate.getReceiverInvs().get(0));
    }
}
