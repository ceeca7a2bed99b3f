/*
 * Creates, removes and checks links between instances. createLink registers the link, sets its
 * namespace and builds one link end per participant, each wired back to the link and the instance
 * by SimpleLinkEnd. Removal and store cleanup go through every connection first. Validation
 * demands at least two connections that are stored and point back to this link.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

/**
 * 推敲のための Link クラスです。
 *  
 */
public class SimpleLink extends SimpleModelElement {

	/**
	 * Typed view of the element; it keeps its previous value if setElement receives an element
	 * that is neither a link nor null.
	 */
	private ULink uLink;

	/**
	 * 要素は null です。
	 */
	public SimpleLink() {
		super();
	}

	/**
	 * コンストラクタで指定されたストレージを対象にします。
	 * 
	 * @param entityStore
	 *            対象のストレージ
	 */
	public SimpleLink(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 指定されたストレージとリンクを対象にします。
	 * 
	 * @param entityStore
	 *            対象のストレージ
	 * @param element
	 *            チェックするリンク
	 */
	public SimpleLink(EntityStore entityStore, ULink element) {
		super(entityStore);
		setElement(element);
	}

	/**
	 * ULink または null であれば要素として格納します。
	 * @param element 格納する要素
	 */
	public void setElement(UElement element) {
		// Null clears this field too, while a non-link element leaves the previous value in place.
		if (element instanceof ULink || element == null) {
			uLink = (ULink) element;
		}
		super.setElement(element);
	}

	/**
	 * 新しく ULink モデル要素を作成して ULink として返します。
	 * 
	 * @param namespace
	 *            名前空間
	 * @param participants
	 *            リンクに参加する UInstance の配列
	 * @return 新しく作成されたリンク
	 */
	public ULink createLink(UNamespace namespace, UInstance[] participants) {
		ULinkImp impl = new ULinkImp();
		entityStore.addEntity(impl);
		setElement(impl);
		setNamespace(namespace, impl);
		// One helper is reused for all ends, and each createLinkEnd call retargets it to the new
		// end with no association end. Example: three participants give three connections.
		SimpleLinkEnd simple = new SimpleLinkEnd(entityStore);
		for (int i = 0; i < participants.length; i++)
			simple.createLinkEnd(namespace, impl, participants[i], null);
		return impl;
	}

	public void remove() {
		// 自分のモデルに関連付いた要素をすべて消し去る
		EntityStore.markActiveModified(uLink);
		// SimpleUmlUtil is pointed at this store before it is asked for the wrapper of each end.
		SimpleUmlUtil.setEntityStore(entityStore);
		// Copied to an array, since removing an end takes it out of the link's connection list
		// while that list is being walked.
		Object[] linkEnds = uLink.getConnections().toArray();
		for (int i = 0; i < linkEnds.length; i++) {
			SimpleUmlUtil.getSimpleUml((ULinkEnd) linkEnds[i]).remove();
		}
		super.remove();
	}

	public void validReferenceModel() {
		super.validReferenceModel();
		SimpleLinkEnd simple = new SimpleLinkEnd(entityStore);
		// uLink にぶらさがっているすべての ULinkEnd に対してチェックを行う
		List linkEnds = uLink.getConnections();
		// Repairs each end in turn: its link back reference is set to this link, it is added to
		// the store, and then it is checked by its own validReferenceModel.
		for (int i = 0; i < linkEnds.size(); i++) {
			ULinkEnd linkEnd = (ULinkEnd) linkEnds.get(i);
			// 逆方向を設定する
			linkEnd.setLink(uLink);
			entityStore.addEntity(linkEnd);
			simple.setElement(linkEnd);
			simple.validReferenceModel();
		}
	}

	/**
	 * 配下のすべての ULinkEnd を EntityStore から削除します。
	 */
	public void removeElementFromEntityStore() {
		// 配下のすべての ULinkEnd を削除します。
		List list = uLink.getConnections();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			ULinkEnd linkEnd = (ULinkEnd) iter.next();
			if (linkEnd != null) {
				// A fresh wrapper is built for each end, and null entries in the list are skipped.
				SimpleLinkEnd simpleLinkEnd = new SimpleLinkEnd(entityStore,
						linkEnd);
				simpleLinkEnd.removeElementFromEntityStore();
			}
		}
		super.removeElementFromEntityStore();
	}

	/**
	 * Example: a link with one connection raises a size error, but its single end is still checked
	 * for store presence and its back reference.
	 */
	public void validate() {
		// connections に関して
		List connections = uLink.getConnections();
		// 2つ以上格納されていなくてはならない
		if (connections.size() < 2)
			sizeErrorMsg(connections, "connections");

		for (Iterator it = connections.iterator(); it.hasNext();) {
			ULinkEnd linkEnd = (ULinkEnd) it.next();
			// EntityStore にある
			if (!entityStore.containsEntity(linkEnd))
				entityStoreErrorMsg(linkEnd, "connection");
			// 逆方向が格納されていない
			if (linkEnd.getLink() != uLink)
				inverseErrorMsg(linkEnd, "connection");
		}
		super.validate();
	}
}
