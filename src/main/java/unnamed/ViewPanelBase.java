/*
 * Base for project tree views bound to one EntityStore. setNode subscribes the tree model to the
 * store's edits and documentName changes, and addChild forwards documents to that model, so
 * setNode must come first. Selecting a tree node shows the element of the first selected
 * PresentationRef through the session manager.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.awt.event.FocusEvent;

import javax.swing.event.TreeSelectionEvent;

/**
 * ビューパネルの基底クラスです。
 *
 */
public class ViewPanelBase extends ProjectTreeTabView {

	private BaseTreeModel node;
	private EntityStore project;

	public ViewPanelBase(EntityStore project) {
		super();
		this.project = project;
	}

	public void setContext(Context context) {
		super.setContext(context);
		// The context must also be a SelectableView, or the cast throws ClassCastException.
		addItem((SelectableView)context);
	}

	private void addItem(SelectableView view) {
		getModel().setUpTree(view);
	}

	public void setNode(BaseTreeModel node) {
		this.node = node;
		project.addStoreListener(node);
		project.addPropertyChangeListener("documentName", node);
	}

	public void addChild(ModelDocument child) {
		node.onEntityStoreEdit(child);
	}

	public Object[] getSelection() {
		return getModel().toObjectArray();
	}

	/**
	 * The element of the first selected node is shown in the property view.
	 *
	 * @param e 選択の変更イベント
	 */
	public void onSelectionChanged(TreeSelectionEvent e) {
		Object[] selected = getSelection();
		if (selected != null && selected[0] instanceof PresentationRef) {
			UElement element = ((PresentationRef) selected[0]).getElement();
			if (element != null) {
				AppContext.sessionManager.showElement(element);
			}
		}
	}

	/**
	 * ビューモデルを返します。
	 */
	@Override
	public DataFactoryImpl getModel() {
		// The inherited controller must be a DataFactoryImpl.
		return (DataFactoryImpl) controller;
	}

	/**
	 * フォーカスイベントを処理します。
	 * @param e フォーカスイベント
	 */
	public void onFocus(FocusEvent e) {
		super.onFocus(e);
		setActive(true);
	}

	public void close() {
		// The editor is released before the base class closes the view.
		getModel().releaseEditor();
		super.close();
	}

	public EntityStore getProject() {
		return project;
	}

	public BaseTreeModel getNode() {
		return node;
	}

	public ToolSet getDefaultTool() {
		return AppContext.elementFactory.getToolSet();
	}

	public void refresh() {
		getModel().refresh();
	}

}
