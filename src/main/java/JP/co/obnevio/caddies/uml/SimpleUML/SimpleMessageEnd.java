package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

/**
 * <p>
 * MessageEnd を読み込むモデルを表すクラスです。
 * </p>
 * 
 *  
 */
public class SimpleMessageEnd extends SimpleModelElement {

	/** 読み込んだ MessageEnd */
	private UMessageEnd end;

	/**
	 * 新しく作成するためのコンストラクタです。
	 */
	public SimpleMessageEnd() {
		super();
	}

	/**
	 * <p>
	 * EntityStore に登録します。
	 * </p>
	 * 
	 * @param entityStore
	 *            参照する EntityStore
	 */
	public SimpleMessageEnd(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * <p>
	 * 目的の MessageEnd を持つ SimpleMessageEnd を作成します。
	 * </p>
	 * 
	 * @param entityStore
	 *            参照する EntityStore
	 * @param end
	 *            読み込んだ MessageEnd
	 */
	public SimpleMessageEnd(EntityStore entityStore, UMessageEnd end) {
		// setElement is called again so the typed end field is filled as well.
		super(entityStore, end);
		setElement(end);
	}

	/**
	 * UMessageEnd または null であれば要素として格納します。
	 * 
	 * @param element 格納する要素
	 */
	public void setElement(UElement element) {
		if (element instanceof UMessageEnd || element == null) {
			end = (UMessageEnd) element;
		}
		super.setElement(element);
	}

	public void validReferenceModel() {
		super.validReferenceModel();

		// After the base step, both inverse message lists are emptied, leaving no sender or
		// receiver message attached.
		end.removeAllSenderInvs();
		end.removeAllReceiverInvs();
	}

	/**
	 * Sender messages are checked, then receiver messages, then the base rules.
	 */
	public void validate() {

		// 関連メッセージがないか
		validateSenderInvs();
		validateReceiverInvs();

		super.validate();
	}
	/**
	 * MessageEnd に関連付いている送信元メッセージに関して検証します。
	 *  
	 */
	public void validateSenderInvs() {

		// 自分が送信元となっているメッセージをチェックします。
		List senderInvs = end.getSenderInvs();
		for (Iterator it = senderInvs.iterator(); it.hasNext();) {
			UMessage m = (UMessage) it.next();
			// EntityStore にあるかどうか
			if (!entityStore.containsEntity(m))
				entityStoreErrorMsg(m, "senderInvs");
			// Each message listed here must name this end as its sender.
			if (m.getSender() != end)
				inverseErrorMsg(m, "senderInvs");
		}
	}
	/**
	 * MessageEnd に関連付いている送信先メッセージに関して検証します。
	 */
	public void validateReceiverInvs() {

		// 自分が送信先となっているメッセージをチェックします。
		List receiverInvs = end.getReceiverInvs();
		for (Iterator it = receiverInvs.iterator(); it.hasNext();) {
			UMessage m = (UMessage) it.next();
			// EntityStore にあるかどうか
			if (!entityStore.containsEntity(m))
				entityStoreErrorMsg(m, "receiverInvs");
			// Each message listed here must name this end as its receiver.
			if (m.getReceiver() != end)
				inverseErrorMsg(m, "receiverInvs");
		}
	}
}
