/*
 * Wraps a UObject. It creates one that is registered in entityStore and placed in a namespace, and
 * adds a presentation requirement to the inherited instance validation.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObjectImp;

import unnamed.EntityStore;

/**
 * UMLのObjectのmergeを行うクラス.
 * 
 */
public class SimpleObject extends SimpleInstance {
	/** 委譲する先のUObject */
	public UObject uObject;

	/**
	 * 生成.
	 * 
	 */
	public SimpleObject() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleObjectを含むrootモデルのEntityStore
	 */
	public SimpleObject(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleObjectを含むrootモデルのEntityStore
	 * @param uObject
	 *            委譲する先のUObject
	 */
	public SimpleObject(EntityStore entityStore, UObject uObject) {
		super(entityStore);

		setElement(uObject);
	}

	/**
	 * UObjectを設定する.
	 * 
	 * @param element
	 *            UObject
	 */
	@Override
	public void setElement(UElement element) {
		// Null clears uObject. Other element types leave it as it was.
		if (element instanceof UObject || element == null) {
			this.uObject = (UObject) element;
		}
		super.setElement(element);
	}

	/**
	 * 指定したUNamespaceにオブジェクトを生成する.
	 * 
	 * @param uNamespace
	 *            オブジェクトを置くネームスペース
	 * @return 生成したオブジェクト
	 */
	public UObject createObject(UNamespace uNamespace) {
		UObject uObject = new UObjectImp();
		entityStore.addEntity(uObject);
		setElement(uObject);
		// Placement comes after registration and binding, so setNamespace acts on the new object.
		setNamespace(uNamespace, uObject);

		return uObject;
	}

	/**
	 * 不整合チェック.
	 * 
	 * @see JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance#validate()
	 */
	@Override
	public void validate() {
		// 表現を必須とする
		validatePresentations();
		// The presentation check runs before the inherited checks.
		super.validate();
	}

	/**
	 * 表現があること
	 */
	private void validatePresentations() {
		// A null or empty presentation collection is reported as an instance error.
		if (this.uObject.getPresentations() == null
				|| this.uObject.getPresentations().isEmpty()) {
			noPresentationErrorMsg(this.uObject, "instance");
		}
	}

}
