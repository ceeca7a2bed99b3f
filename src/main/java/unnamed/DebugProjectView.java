/*
 * Tree view of a project whose root node is labelled "package" and named after the project's
 * document name. buildView wires the tree model to the view and, through setNode, to the project's
 * store and documentName events. It then installs the TreeHelper as context and wraps the tree in
 * a scroll pane as content.
 */
package unnamed;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class DebugProjectView extends ViewPanelBase{
	/**
	 * プロジェクトビューを構築します。
	 */
	public DebugProjectView(EntityStore project) {
		super(project);
		// Runs after super(project) has stored the project, which setNode needs in order to
		// register listeners.
		buildView(project);
	}

	void buildView(EntityStore project) {
		ModelTreeView view = new ModelTreeView();
		// Later passed to setContext, which in ViewPanelBase also casts it to SelectableView.
		TreeHelper treeHelper = new TreeHelper(view);

		// setup model
		ConflictTreeNode root = new ConflictTreeNode();
		root.setLabel("package");
		BaseTreeModel.updateProjectName((DefaultMutableTreeNode)root, project.getDocumentName());
		UmlModelTree model = new UmlModelTree(root);
		model.addTreeModelListener(view);
		view.setModel(model);
		view.setAutoscrolls(true);

		// 文脈ツール追加
		setContext(treeHelper);

		// set root
		setNode(model);
		
		// set scroll pane
		JScrollPane scrollPane = new JScrollPane(view);
		
		setContent(new ComponentWrapper(scrollPane));
	}

	/**
	 * プロジェクトビューの名前を返します。
	 */
	@Override
	public String getLabel() {
		return lookupString("projectview.view.debug.label");
	}

	/**
	 * プロジェクトビューのツールチップを返します。
	 */
	@Override
	public String getTooltip() {
		return lookupString("projectview.view.debug.tooltip");
	}

	/**
	 * メッセージバンドルから第一引数のキーに対応した文字列を取得して返します。
	 * @param key
	 */
	private String lookupString(String key) {
		return ResourceManager.getInstance().getString(key);
	}

}
