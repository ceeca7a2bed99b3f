/*
 * Wraps a UNamespace and handles what a namespace owns: placing elements, collecting descendants
 * and diagrams, removing children, and checking ownership links. Placement first notifies observer
 * models, then also moves any generalizations of a generalizable element into the same namespace.
 * Removal walks the namespace's ownerships, asks SimpleUmlUtil for each owned element's wrapper
 * and removes it, then removes the namespace itself through the superclass. The public uNamespace
 * field is set by setElement, which also accepts null to clear it.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

/**
 * ネームスペースのmergeを行うクラス.
 * 
 */
public class SimpleNamespace extends SimpleModelElement {

	/** 委譲する先のネームスペース. */
	public UNamespace uNamespace;

	/**
	 * 生成.
	 * 
	 */
	public SimpleNamespace() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            ネームスペースを含むrootモデルのEntityStore
	 */
	public SimpleNamespace(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            ネームスペースを含むrootモデルのEntityStore
	 * @param uNamespace
	 *            委譲するネームスペース
	 */
	public SimpleNamespace(EntityStore entityStore, UNamespace uNamespace) {

		super(entityStore);
		this.setElement(uNamespace);
	}

	/**
	 * UNamespaceを設定する.
	 * 
	 * @param element
	 *            UNamespace
	 */
	@Override
	public void setElement(UElement element) {

		// Null is accepted so the delegate can be cleared. Other non-namespace elements leave the
		// field as it was but still reach super.setElement.
		if (element instanceof UNamespace || element == null) {
			this.uNamespace = (UNamespace) element;

		}
		super.setElement(element);
	}

	/**
	 * 所有するネームスペースを置く.
	 * 
	 * @param uNamespace
	 *            所有させるネームスペース
	 * @param uModelElement
	 *            所有されるネームスペース
	 */
	@Override
	public void setNamespace(UNamespace uNamespace, UModelElement uModelElement) {
		notifyObserverModels();
		super.setNamespace(uNamespace, uModelElement);

		// 汎化のネームスペースも同じネームスペースに設定する
		if(uModelElement instanceof UGeneralizableElement){
		Iterator itr = ((UGeneralizableElement)uModelElement).getGeneralizations().iterator();
		while(itr.hasNext())
		{
			UGeneralization gene = (UGeneralization)itr.next();
			SimpleGeneralization sgene = (SimpleGeneralization)SimpleUmlUtil.getSimpleUml(gene);
			sgene.setNamespace(uNamespace,gene );
		}
		}
	}

	/**
	 * 孫以下のネームスペース所有子要素を返す.
	 * 
	 * @param list
	 *            所有子要素を格納するリスト
	 * @return 所有子要素を格納したリスト
	 */
	public List getAllSubOwnedElements(List list) {

		// Direct children are appended before any recursion. For A owning B (a namespace) and C,
		// with B owning D, the list becomes B, C, D.
		List ownedElements = this.uNamespace.getAllOwnedElements();
		list.addAll(ownedElements);

		for (Iterator iter = ownedElements.iterator(); iter.hasNext();) {
			UModelElement uModelElement = (UModelElement) iter.next();
			if (uModelElement instanceof UNamespace) {
				// A fresh wrapper sharing this entityStore recurses into each child namespace and
				// fills the same list the caller passed in, which is also the return value.
				SimpleNamespace simpleNamespace = new SimpleNamespace(
						entityStore, (UNamespace) uModelElement);
				simpleNamespace.getAllSubOwnedElements(list);
			}
		}
		return list;
	}

	/**
	 * ネームスペースを削除する.
	 * 
	 */
	@Override
	public void remove() {

		// remove側モデルからEntityStore等を取得
		SimpleUmlUtil.setEntityStore(this.entityStore);

		EntityStore.markActiveModified(this.uNamespace);

		// 削除前の委譲先を保持する
		UNamespace uNamespace = this.uNamespace;

		// 所有子要素を削除する
		// 子要素がネームスペースの場合は子要素自身で削除
		Object[] object = this.uNamespace.getOwnedElementOwnerships().toArray();
		// The loop runs over an array copy of the ownerships, so changes the child removals may
		// make to the live collection do not affect it.
		for (int i = 0; i < object.length; i++) {
			UElementOwnership uElementOwnership = (UElementOwnership) object[i];
			UModelElement uModelElement = uElementOwnership.getOwnedElement();

			// アソシエーションエンドはここでは削除しない
			if(uModelElement instanceof UAssociationEnd){
				continue;
			}
			SimpleUml msu = SimpleUmlUtil.getSimpleUml(uModelElement);
			// Owned elements that have no wrapper from SimpleUmlUtil are skipped without error.
			if (msu != null) {
				msu.remove();
			}

		}

		// 委譲するネームスペースの削除
		setElement(uNamespace);
		super.remove();
	}

	/**
	 * 参照モデルを有効にする.
	 * 
	 */
	public void validReferenceModel() {
		super.validReferenceModel();
	}

	/**
	 * 何もしない.
	 * 
	 */
	public void removeElementFromEntityStore() {
	}

	/**
	 * インスタンスの不整合チェックを行う.
	 * 
	 */
	public void validate() {
		// 重複したElementOwnershipの検出用
		HashMap elm = new HashMap();

		Collection coll = this.uNamespace.getOwnedElementOwnerships();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			UElementOwnership uElementOwnership = (UElementOwnership) iter
					.next();
			// The HashMap serves as a set keyed by the ownership object. A repeat is only printed
			// to standard output, and the remaining checks still run for it.
			if(elm.get(uElementOwnership) != null){
				System.out.println("duplicated ElementOwnerShip="+uElementOwnership);
			}else{
				elm.put(uElementOwnership, uElementOwnership);
			}
			// Every ownership must be registered in entityStore and must name this same namespace
			// as its owner. Each failure is reported separately.
			if (!this.entityStore.containsEntity(uElementOwnership)) {
				entityStoreErrorMsg(uElementOwnership, "elementOwnership");
			}
			if (uElementOwnership.getNamespace() != this.uNamespace) {
				inverseErrorMsg(uElementOwnership, "elementOwnership");
			}
		}

		super.validate();
	}

	/**
	 * 配下のダイアグラム(サブネームスペース配下も含む)を取得する。
	 * 配下のモデルもパラメータ値に応じて取得を行う。
	 * @param flg 配下の要素のダイアグラムも取得する場合はtrue
	 * @return 配列
	 */
    public List getDiagrams(boolean flg){
    	//所属する要素を取得する。
    	List coll = uNamespace.getAllOwnedElements();
    	//ダイアグラムの取得
    	List diags = super.getDiagrams(false);
    	// The result starts from the superclass's diagrams, fetched with false. Direct UDiagram
    	// children are then appended and not searched further.
    	for (Iterator iter = coll.iterator(); iter.hasNext();) {
			UModelElement elm = (UModelElement) iter.next();

			if(elm instanceof UDiagram){
    				diags.add(elm);
    				continue;
			}
			// With flg true, each non-diagram child that has a wrapper adds its own
			// getDiagrams(true) result, so the search continues inside every such child.
			if(flg==true){
				SimpleUml sElm = SimpleUmlUtil.getSimpleUml(elm);
				if (sElm != null) {
					List diagLis = sElm.getDiagrams(true);
					diags.addAll(diagLis);
				}
			}

		}
    	return diags;
    }



}
