/*
 * Creates, rewires, removes and checks the end of a link that ties the link to an instance.
 * createLinkEnd registers the end, sets its namespace and records it on both the link and the
 * instance, marking them modified. setInstance moves the end from its old instance to a new one.
 * Removal unhooks the instance, clears the link end of every qualifier value and detaches from the
 * link before the shared removal. Validation requires link and instance to be present, stored and
 * listing this end.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * 推敲のための LinkEnd クラスです。
 *  
 */
public class SimpleLinkEnd extends SimpleModelElement {

	/**
	 * Typed element: null passed to setElement clears it, and other non-end types leave it
	 * unchanged.
	 */
	private ULinkEnd uLinkEnd;

	/**
	 * 要素は null です。
	 */
	public SimpleLinkEnd() {
		super();
	}

	/**
	 * コンストラクタで指定されたストレージを対象にします。
	 * 
	 * @param entityStore
	 *            対象のストレージ
	 */
	public SimpleLinkEnd(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 指定されたストレージとリンク先を対象にします。
	 * 
	 * @param element
	 *            チェックするリンク先
	 */
	public SimpleLinkEnd(EntityStore entityStore, ULinkEnd element) {
		super(entityStore);
		setElement(element);
	}

	/**
	 * ULinkEnd または null であれば要素として格納します。
	 */
	public void setElement(UElement element) {
		if (element instanceof ULinkEnd || element == null) {
			uLinkEnd = (ULinkEnd) element;
		}
		super.setElement(element);
	}

	/**
	 * 新しく ULinkEnd モデル要素を作成して ULinkEnd として返します。
	 * 
	 * @param namespace
	 *            名前空間
	 * @param link
	 *            リンク
	 * @param instance
	 *            インスタンス
	 * @param associationEnd
	 *            接続先 AssociationEnd
	 * 
	 * @return 作成された ULinkEnd
	 */
	public ULinkEnd createLinkEnd(UNamespace namespace, ULink link,
			UInstance instance, UAssociationEnd associationEnd) {
		// The end is added to the store and made the checked element before setNamespace runs on
		// it; link and instance are both dereferenced below, so neither may be null.
		ULinkEnd impl = new ULinkEndImp();
		entityStore.addEntity(impl);
		setElement(impl);
		setNamespace(namespace, impl);
		// link に接続する
		impl.setLink(link);
		EntityStore.markActiveModified(link);
		link.addConnection(impl);
		// instance に接続
		impl.setInstance(instance);
		EntityStore.markActiveModified(instance);
		instance.addLinkEnd(impl);
		// associationEnd に接続
		impl.setAssociationEnd(associationEnd);
		// The association end is recorded only on the link end, with no reverse link added, and
		// null is accepted, as SimpleLink passes.
		return impl;
	}

	public void notifyObserverModels() {
		// Only the owning link is notified.
		notify(uLinkEnd.getLink());
	}

	public Map getParameters() {
		return super.getParameters();
	}

	public void setParameters(Map param) {
		super.setParameters(param);
	}

	public void remove() {
		EntityStore.markActiveModified(uLinkEnd);
		// Both the end and its link are marked before any change, because the link loses a
		// connection further down.
		EntityStore.markActiveModified(uLinkEnd.getLink());
		// instance
		UInstance instance = uLinkEnd.getInstance();
		if (instance != null) {
			EntityStore.markActiveModified(instance);
			instance.removeLinkEnd(uLinkEnd);
		}
		uLinkEnd.setInstance(null);
		// linkend の qualifiers
		Object[] qualifiers = uLinkEnd.getQualifierValues().toArray();
		for (int i = 0; i < qualifiers.length; i++) {
			UAttributeLink qualifier = (UAttributeLink) qualifiers[i];
			EntityStore.markActiveModified(qualifier);
			qualifier.setLinkEnd(null);
		}
		uLinkEnd.removeAllQualifierValues();
		// link
		ULink link = uLinkEnd.getLink();
		if (link != null) {
			// Skipped when the end has no link; the end's link is set to null either way.
			link.removeConnection(uLinkEnd);
		}
		uLinkEnd.setLink(null);
		super.remove();
	}

	public void validReferenceModel() {
		super.validReferenceModel();
	}

	public void setInstance(UInstance instance) {
		EntityStore.markActiveModified(uLinkEnd);
		// The old instance loses this end before the new one gains it; the new instance is
		// dereferenced, so it must not be null.
		UInstance oldInstance = uLinkEnd.getInstance();
		if (oldInstance != null) {
			EntityStore.markActiveModified(oldInstance);
			oldInstance.removeLinkEnd(uLinkEnd);
		}
		uLinkEnd.setInstance(instance);
		EntityStore.markActiveModified(instance);
		instance.addLinkEnd(uLinkEnd);
	}

	public void changeMergeParent(UElement mergeParent) {

		// Merging into an instance moves this end to that instance; any other kind of parent is
		// ignored.
		if (mergeParent instanceof UInstance){
			
			setInstance((UInstance)mergeParent);
		}
	}

	public void validate() {
		// link
		ULink link = uLinkEnd.getLink();
		// instance
		UInstance instance = uLinkEnd.getInstance();

		// Link と Instance に関してはエントリが存在しない場合は NULL エラー
		if (link == null)
			nullErrorMsg(link, "link");
		if (instance == null)
			nullErrorMsg(instance, "instance");
		// EntityStore にある
		if (!entityStore.containsEntity(link)
				|| !entityStore.containsEntity(instance)) {
			// When either entry is missing from the store, both link and instance are reported as
			// store errors.
			entityStoreErrorMsg(link, "link");
			entityStoreErrorMsg(instance, "instance");
		}
		// 逆方向が格納されている
		if (link != null && instance != null) {
			List connections = link.getConnections();
			List linkEnds = instance.getAllLinkEnds();
			// ただし、両方向の接続を調べなくてはならない
			if (!connections.contains(uLinkEnd) || !linkEnds.contains(uLinkEnd)) {
				inverseErrorMsg(link, "link");
				inverseErrorMsg(instance, "instance");
			}
		}
		super.validate();
	}
}
