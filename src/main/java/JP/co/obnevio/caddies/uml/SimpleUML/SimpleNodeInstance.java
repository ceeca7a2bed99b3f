/*
 * Wraps a UNodeInstance and manages its resident component instances as a two-sided link. The node
 * instance lists each resident, and the component instance points back through setNodeInstance.
 * Creation registers a new UNodeInstanceImp, binds it and places it in a namespace, optionally
 * adding one resident. Removal first removes every resident component instance through its own
 * wrapper, then removes the node instance itself. Validation requires each resident to be
 * registered and to point back, and reports a node instance that has no presentation.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstanceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * UMLのNodeInstanceのmergeを行うクラス.
 * 
 */
public class SimpleNodeInstance extends SimpleInstance {

	/** 委譲する先のUNodeInstance. */
	public UNodeInstance uNodeInstance;

	/**
	 * 生成.
	 * 
	 */
	public SimpleNodeInstance() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleNodeInstanceを含むrootモデルのEntityStore
	 */
	public SimpleNodeInstance(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleNodeInstanceを含むrootモデルのEntityStore
	 * @param uNodeInstance
	 *            委譲する先のUNodeInstance.
	 */
	public SimpleNodeInstance(EntityStore entityStore,
			UNodeInstance uNodeInstance) {
		super(entityStore);

		setElement(uNodeInstance);
	}

	/**
	 * UNodeInstanceを設定する.
	 * 
	 * @param element
	 *            UNodeInstance
	 */
	@Override
	public void setElement(UElement element) {

		// Null clears the delegate. Other element types leave uNodeInstance unchanged.
		if (element instanceof UNodeInstance || element == null) {
			this.uNodeInstance = (UNodeInstance) element;
		}
		super.setElement(element);
	}

	/**
	 * 指定したUNamespaceにノードインスタンスを生成する.
	 * 
	 * @param uNamespace
	 *            ノードインスタンスを置くネームスペース
	 * @return 生成したノードインスタンス
	 */
	public UNodeInstance createNodeInstance(UNamespace uNamespace) {
		UNodeInstance uNodeInstance = new UNodeInstanceImp();
		entityStore.addEntity(uNodeInstance);
		setElement(uNodeInstance);
		setNamespace(uNamespace, uNodeInstance);

		return uNodeInstance;
	}

	/**
	 * 指定したUNamespaceに常駐コンポーネントインスタンスを持つノードインスタンスを生成する.
	 * 
	 * @param uNamespace
	 *            ノードインスタンスを置くネームスペース
	 * @param uComponentInstance
	 *            常駐コンポーネントインスタンス
	 * @return 生成したノードインスタンス
	 */
	public UNodeInstance createNodeInstance(UNamespace uNamespace,
			UComponentInstance uComponentInstance) {

		UNodeInstance uNodeInstance = createNodeInstance(uNamespace);
		// addResident works on this.uNodeInstance, which the call above has just bound to the new
		// instance.
		addResident(uComponentInstance);

		return uNodeInstance;
	}

	/**
	 * このオブジェクトを削除する.
	 * 
	 */
	@Override
	public void remove() {

		// remove側モデルからEntityStore等を取得
		SimpleUmlUtil.setEntityStore(this.entityStore);

		EntityStore.markActiveModified(this.uNodeInstance);

		// 常駐コンポーネントインスタンスを削除する
		removeAllResidents();

		// 委譲するノードインスタンスの削除
		super.remove();
	}

	/**
	 * すべての常駐コンポーネントインスタンスを削除する.
	 */
	public void removeAllResidents() {
		List residents = this.uNodeInstance.getAllResidents();
		int size = residents.size();
		// Residents are removed from the last index down to the first. For residents a, b, c the
		// order is c, b, a, each through a new SimpleComponentInstance sharing entityStore.
		while (size > 0) {
			UComponentInstance comp = (UComponentInstance) residents
					.get(size - 1);
			SimpleUml simpleComponentInstance = new SimpleComponentInstance(
					entityStore,comp);
			simpleComponentInstance.remove();
			size--;
		}
		// After the per-resident removals, the node instance's own resident list is cleared as
		// well.
		EntityStore.markActiveModified(this.uNodeInstance);
		this.uNodeInstance.removeAllResidents();

	}

	/**
	 * 常駐コンポーネントインスタンスを追加する.
	 * 
	 * @param uComponentInstance
	 *            常駐コンポーネントインスタンス
	 */
	public void addResident(UComponentInstance uComponentInstance) {
		EntityStore.markActiveModified(this.uNodeInstance);
		uNodeInstance.addResident(uComponentInstance);
		EntityStore.markActiveModified(uComponentInstance);
		// Links the reverse side so the component instance points to this node instance, which
		// validate checks by identity.
		uComponentInstance.setNodeInstance(this.uNodeInstance);
	}

	/**
	 * 常駐コンポーネントインスタンスを削除する.
	 * 
	 * @param uComponentInstance
	 *            常駐コンポーネントインスタンス
	 */
	public void removeResident(UComponentInstance uComponentInstance) {
		EntityStore.markActiveModified(this.uNodeInstance);
		this.uNodeInstance.removeResident(uComponentInstance);
		EntityStore.markActiveModified(uComponentInstance);
		// Clearing the back-reference to null mirrors what addResident set.
		uComponentInstance.setNodeInstance(null);
	}

	/**
	 * プロパティの常駐コンポーネントインスタンスを、Mapにして返す.
	 * @return List の Map
	 */
	@Override
	public Map getParameters() {
		Map parameters = super.getParameters();

		List residentList = this.uNodeInstance.getAllResidents();
		if (residentList != null) {
			// The resident list is stored under its key only when it is non-null.
			parameters.put("r25", residentList);
		}

		return parameters;
	}

	/**
	 * プロパティにMapをセットする.
	 * @param parameters プロパティのMap
	 */
	@Override
	public void setParameters(Map parameters) {
		List residentList = (List) parameters.get("r25");

		if (residentList != null) {
			for (int i = 0; i < residentList.size(); i++) {
				// Each listed instance is added as a resident without removing current ones,
				// before the superclass applies its own parameters.
				addResident((UComponentInstance) residentList.get(i));
			}
		}

		super.setParameters(parameters);
	}

	/**
	 * 不整合チェック.
	 * 
	 */
	@Override
	public void validate() {

		// 常駐コンポーネントインスタンス
		Collection coll = this.uNodeInstance.getAllResidents();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			UComponentInstance uComponentInstance = (UComponentInstance) iter
					.next();

			if (!this.entityStore.containsEntity(uComponentInstance)) {
				entityStoreErrorMsg(uComponentInstance, "resident");
			}
			// An identity check: the resident's node instance must be this exact delegate, not
			// merely an equal one.
			if (uComponentInstance.getNodeInstance() != this.uNodeInstance) {
				inverseErrorMsg(uComponentInstance, "resident");
			}
		}
		// 表現を必須とする
		validatePresentations();

		super.validate();
	}

	/**
	 * 表現があること
	 */
	private void validatePresentations() {
		// A null presentation collection and an empty one both count as missing.
		if (this.uNodeInstance.getPresentations() == null
				|| this.uNodeInstance.getPresentations().isEmpty()) {
			noPresentationErrorMsg(this.uNodeInstance, "instance");
		}
	}

}
