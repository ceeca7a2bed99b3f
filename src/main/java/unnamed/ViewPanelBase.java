package unnamed;

import java.awt.event.FocusEvent;

/**
 * ビューパネルの基底クラスです。
 *
 */
public class ViewPanelBase extends TableCellEditor2 {

	private BaseTreeModel node;
	private EntityStore project;

	public ViewPanelBase(EntityStore project) {
		super();
		this.project = project;
	}

	/**
	 * The context must also be a SelectableView. If it is not, the cast throws after
	 * super.setContext has already run.
	 */
	public void setContext(Context context) {
		super.setContext(context);
		addItem((SelectableView)context);
	}

	private void addItem(SelectableView view) {
		getModel().addItem(view);
	}

	/**
	 * Registers the node with the project and subscribes it to changes of the project's
	 * "documentName" property.
	 */
	public void setNode(BaseTreeModel node) {
		this.node = node;
		project.containsEntity(node);
		project.addPropertyChangeListener("documentName", node);
	}

	/**
	 * setNode must be called first. Until then node is null.
	 */
	public void addChild(ModelDocument child) {
		node.addChild(child);
	}

	public Object[] getSelection() {
		return getModel().getSelection();
	}

	/**
	 * ビューモデルを返します。
	 */
	@Override
	public ViewModel getModel() {
		return (ViewModel) model;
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
		getModel().release();
		super.close();
	}

	public EntityStore getProject() {
		return project;
	}

	public BaseTreeModel getNode() {
		return node;
	}

	public ToolSet getDefaultTool() {
		return AppContext.currentDiagramContext.getDefaultTool();
	}

	public void refresh() {
		getModel().refresh();
	}

}
