/*
 * Wraps a UNode and keeps its deployed-component links matched in both directions. Each add or
 * remove updates the node's deployed list and the component's deployment locations together.
 * Removal detaches every deployed component before the superclass removes the node. Validation
 * checks that each deployed component is in entityStore and lists this node back. The parameter
 * map carries the deployed list under its own key, and setParameters adds the components it finds
 * there. During a merge, components deployed on the other model's node but missing here are moved
 * onto this node.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNodeImp;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * UMLのNodeのmergeを行うクラス.
 * 
 */
public class SimpleNode extends SimpleClassifier {

	/** 委譲する先のUNode. */
	private UNode uNode;

	/**
	 * 生成.
	 * 
	 */
	public SimpleNode() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleNodeを含むrootモデルのEntityStore
	 */
	public SimpleNode(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleNodeを含むrootモデルのEntityStore
	 * @param uNode
	 *            委譲する先のUNode.
	 */
	public SimpleNode(EntityStore entityStore, UNode uNode) {
		super(entityStore);

		setElement(uNode);
	}

	/**
	 * UNodeを設定する.
	 * 
	 * @param element
	 *            UNode
	 */
	@Override
	public void setElement(UElement element) {

		// Null clears the delegate. Any other non-node element leaves uNode unchanged while still
		// reaching super.setElement.
		if (element instanceof UNode || element == null) {
			this.uNode = (UNode) element;
		}
		super.setElement(element);
	}

	/**
	 * 指定したUNamespaceにノードを生成する.
	 * 
	 * @param uNamespace
	 *            ノードを置くネームスペース
	 * @return 生成したノード
	 */
	public UNode createNode(UNamespace uNamespace) {
		UNode uNode = new UNodeImp();
		entityStore.addEntity(uNode);
		setElement(uNode);
		// The node is registered and bound before setNamespace, so placement acts on the new node.
		setNamespace(uNamespace, uNode);

		return uNode;
	}

	/**
	 * 指定したUNamespaceに名前を指定してノードを生成する.
	 * 
	 * @param uNamespace
	 *            ノードを置くネームスペース
	 * @param mName
	 *            ノードの名前
	 * @return 生成したノード
	 *  
	 */
	public UNode createNode(UNamespace uNamespace, String mName) {

		// ノードの生成作業
		UNode uNode = createNode(uNamespace);
		// setName targets the node that createNode has just bound as the delegate.
		setName(mName);

		return uNode;
	}

	/**
	 * このオブジェクトを削除する.
	 * 
	 */
	@Override
	public void remove() {

		// remove側モデルからEntityStore等を取得
		SimpleUmlUtil.setEntityStore(this.entityStore);

		EntityStore.markActiveModified(this.uNode);

		// 配置済みコンポーネントを削除する
		Object[] object = this.uNode.getAllDeployedComponents().toArray();
		// Iterates an array copy, so the loop does not depend on the live deployed list that the
		// removals may change.
		for (int i = 0; i < object.length; i++) {
			removeDeployedComponent((UComponent) object[i]);
		}

		// 委譲するノードの削除
		super.remove();
	}

	/**
	 * プロパティの配置済みコンポーネントを、Mapにして返す.
	 * @return List の Map
	 */
	@Override
	public Map getParameters() {
		Map parameters = super.getParameters();

		List deployedList = this.uNode.getAllDeployedComponents();
		if (deployedList != null) {
			// The entry is added only when the node returns a list. A null list adds nothing here.
			parameters.put("d18", deployedList);
		}

		return parameters;
	}

	/**
	 * プロパティにMapをセットする.
	 * @param parameters プロパティのMap
	 */
	@Override
	public void setParameters(Map parameters) {
		List deployedList = (List) parameters
				.get("d18");

		if (deployedList != null) {
			// Each listed component is added on top of the existing ones. Nothing already deployed
			// is removed, and the superclass applies its own parameters afterwards.
			for (int i = 0; i < deployedList.size(); i++) {
				addDeployedComponent((UComponent) deployedList.get(i));
			}
		}

		super.setParameters(parameters);
	}

	/**
	 * 配置済みコンポーネントを追加する.
	 * 
	 * @param uComponent
	 *            配置済みコンポーネント
	 */
	public void addDeployedComponent(UComponent uComponent) {
		EntityStore.markActiveModified(this.uNode);
		uNode.addDeployedComponent(uComponent);
		// The component side is updated too, so the node's list and the component's locations stay
		// mirrored, which validate checks.
		EntityStore.markActiveModified(uComponent);
		uComponent.addDeploymentLocation(this.uNode);
	}

	/**
	 * 配置済みコンポーネントを削除する.
	 * 
	 * @param uComponent
	 *            配置済みコンポーネント
	 */
	public void removeDeployedComponent(UComponent uComponent) {
		EntityStore.markActiveModified(this.uNode);
		this.uNode.removeDeployedComponent(uComponent);
		EntityStore.markActiveModified(uComponent);
		// The inverse of addDeployedComponent: both sides are marked modified and unlinked.
		uComponent.removeDeploymentLocation(this.uNode);
	}

	/**
	 * モデル要素間の参照を更新する.
	 *
	 * @param model2Elm model2で参照しているモデル要素
	 * @param IDmergeFlg		IDマージかどうか
	 * @param forceUpdate 更新かどうか
	 */
	@Override
	public void resetMergeRelation(UElement model2Elm, boolean IDmergeFlg, boolean forceUpdate) {
		super.resetMergeRelation(model2Elm, IDmergeFlg, forceUpdate);

		if (model2Elm instanceof UNode) {

			UNode model2Node = (UNode) model2Elm;
			// model1,model2での各属性値について設定する
			// model2側の属性値がmodel1にない場合は追加(あるものは更新もしくは何も行わない)
			// ---属性値---
			Object[] object = model2Node.getAllDeployedComponents().toArray();
			for (int i = 0; i < object.length; i++) {
				UComponent model2Component = (UComponent) object[i];
				// The list is fetched again on every pass, so a component moved in an earlier pass
				// counts as already present.
				List list = this.uNode.getAllDeployedComponents();
				// IconLoader.containsElement decides presence, with IDmergeFlg passed through to
				// it. If the model2 node has C1 and C2 and this node already has C1, only C2 is
				// moved.
				if (!IconLoader.containsElement(list, model2Component, IDmergeFlg)) {
					UNode model1Node = this.uNode;
					// The wrapper is rebound to the model2 node so removeDeployedComponent unlinks
					// the component there. It is then switched back so the add attaches the
					// component to this node.
					this.setElement(model2Node);
					this.removeDeployedComponent(model2Component);
					this.setElement(model1Node);
					this.addDeployedComponent(model2Component);
				}
			}
		}
	}

	/**
	 * 不整合チェック.
	 * 
	 * @see JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier#validate()
	 */
	@Override
	public void validate() {

		// 配置済みコンポーネント
		Collection coll = this.uNode.getAllDeployedComponents();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			UComponent uComp = (UComponent) iter.next();

			if (!this.entityStore.containsEntity(uComp)) {
				entityStoreErrorMsg(uComp, "deployedComponent");
			}
			// Checks the inverse side: the component's deployment locations must include this
			// node.
			if (!uComp.getAllDeploymentLocations().contains(this.uNode)) {
				inverseErrorMsg(uComp, "deployedComponent");
			}
		}

		super.validate();
	}

}
