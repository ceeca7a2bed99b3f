/*
 * Creates and edits mind-map diagrams, keeping a typed reference to the mind-map diagram beside
 * the base element. Creation registers a new diagram in the store and sets its namespace. Applying
 * parameters marks the diagram and its root's children as changed and notifies observers before
 * the base class applies the map. Renaming also copies the name onto the root topic's text.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.util.Map;

import unnamed.EntityStore;
import unnamed.MMTopicUtil;

/**
 * マインドマップダイアグラムの推敲のための拡張クラス
 */
public class SimpleMindMapDiagram extends SimpleDiagram {

	/**
	 * Null until setElement receives a mind-map diagram; other elements leave it unchanged.
	 */
	private UMindMapDiagram mindMapDgm = null;

	/**
	 * 要素が null の Diagram を作成します。
	 */
	public SimpleMindMapDiagram() {
		super();
	}

	/**
	 * コンストラクタで指定されたストレージを対象にします。
	 * 
	 * @param entityStore
	 *            対象のストレージ
	 */
	public SimpleMindMapDiagram(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 指定されたストレージとマインドマップダイアグラムを対象にします。
	 * 
	 * @param entityStore
	 *            対象のストレージ
	 * @param element
	 *            チェックするダイアグラム
	 */
	public SimpleMindMapDiagram(EntityStore entityStore, UDiagram element) {
		super(entityStore, element);
		setElement(element);
	}

	/**
	 * マインドマップダイアグラムであれば格納します。
	 * 
	 * @param element
	 *            格納すべきダイアグラム
	 *  
	 */
	public void setElement(UElement element) {

		if (element instanceof UMindMapDiagram) {

			mindMapDgm = (UMindMapDiagram) element;
		}
		super.setElement(element);
	}

	public UDiagram createDiagram(UNamespace namespace) {
		UMindMapDiagramImp impl = new UMindMapDiagramImp();
		entityStore.addEntity(impl);
		setElement(impl);
		setNamespace(namespace, impl);
		return impl;
	}

	/**
	 * Like the UNamespace overload, the given owner becomes the diagram's namespace.
	 */
	public UDiagram createDiagram(UModelElement namespace) {
		UMindMapDiagramImp impl = new UMindMapDiagramImp();
		entityStore.addEntity(impl);
		setElement(impl);
		// The owner is cast to UNamespace, so anything that is not a namespace throws
		// ClassCastException.
		setNamespace((UNamespace) namespace, impl);
		return impl;
	}

	public void setParameters(Map map) {

		// A mind-map diagram must be held, since it and its root are dereferenced; marking and
		// notification happen before the base class applies the map.
		EntityStore.markActiveModified(mindMapDgm);
		MMTopicUtil.markChildrenChanged(mindMapDgm.getRoot());

		notifyObserverModels();

		super.setParameters(map);
	}

	public Map getParameters() {
		return super.getParameters();
	}

	public void validate() {
		validateMindMap();
		super.validate();
	}

	private void validateMindMap() {
	}

	public boolean addNewFrame() {
		// This diagram type always refuses to add a new frame.
		return false;
	}
	
	public void setName(String nm){
		super.setName(nm);
		// The root text follows the name only when a mind-map diagram is held.
		if(mindMapDgm != null){
			mindMapDgm.getRoot().setText(nm);
		}
	}

}
