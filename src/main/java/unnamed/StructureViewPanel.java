/*
 * Builds the structure tab of the project view as a tree whose root is labelled with the project
 * name. The tree model class is named by a resource entry and is built reflectively through a
 * constructor that takes one TreeNode. On the first build a new tree, helper and scrolling panel
 * are created. On a rebuild the tree already shown keeps its place and only its model is replaced,
 * after the old model's listeners are removed. If the model cannot be created, nothing is built or
 * replaced.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;

import java.awt.BorderLayout;
import java.lang.reflect.Constructor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 構造ビューのViewPanelです。<br>
 */
public class StructureViewPanel extends ViewPanelBase {

	public StructureViewPanel(EntityStore project) {
		super(project);
		buildView(project);
	}

	void buildView(EntityStore project) {
		// A rebuild (DiagramViewPanel.refreshViews) gives the shown tree a new model, so the tab,
		// the modes and the selection keep working on the tree they hold.
		TreeHelper shown = (TreeHelper) getWrapper();
		// On the first build getWrapper is still null, so a fresh tree is created; otherwise the
		// tree inside the shown helper is reused.
		ModelTreeView tree = (shown == null) ? new ModelTreeView() : (ModelTreeView) shown.getComponent();
		// A new helper is made each time, but only the first build passes it to setContext.
		TreeHelper helper = new TreeHelper(tree);
		ConflictTreeNode root = new ConflictTreeNode();
		root.setLabel("package");
		root.setUserObject(new PresentationRef(ElementUtil.getModel(project)));
        BaseTreeModel.updateProjectName((DefaultMutableTreeNode) root, 
            project.getDocumentName());
        // ツリーモデルのクラス名は設定から取得する
        String className = ResourceManager.getInstance().getString("jude.project_view_tree_model");
        Constructor cl = null;
        try {
            Class[] params = {TreeNode.class};
            cl = Class.forName(className).getConstructor(params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        StructureTreeModel treeModel = null;
        Object[] args = {root};
        try {
            if(cl != null) {
                treeModel = (StructureTreeModel)cl.newInstance(args);
            }
        } catch (Exception e){
            // 生成できない場合はビューを作らない
        }
        // On a first build this leaves the panel without content; on a rebuild the old model stays
        // in place.
        if(treeModel == null) return ;
		// The tree starts with the model's elements; later edits reach it as store events.
		treeModel.attachModel(project);
		if (shown != null) {
			// The previous model stops receiving the project's store events and documentName
			// changes, and the tree stops listening to it, so only the new model follows the
			// project.
			getProject().removeStoreListener(getNode());
			getProject().removePropertyChangeListener("documentName", getNode());
			getNode().removeTreeModelListener(tree);
		}
		// The tree is registered as a listener on the new model before the model is set on it.
		treeModel.addTreeModelListener(tree);
		tree.setModel(treeModel);

		tree.setAutoscrolls(true);

		// A rebuild only swaps the node; the existing context and scrolling content already hold
		// this tree.
		if (shown != null) {
			setNode(treeModel);
			return;
		}
		setContext(helper);
		setNode(treeModel);
		JScrollPane scroll = new JScrollPane(tree);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		ComponentWrapper content = new ComponentWrapper(panel);
		setContent(content);

	}


	/**
	 * 名称を取得します。<br>
	 * @return String プロジェクトビューのタブの名称
	 */
	public String getLabel() {
		return localize("projectview.view.structure.label");
	}


	/**
	 * ツールチップを取得します。<br>
	 * @return String プロジェクトビューのタブのツールチップ
	 */
	public String getTooltip() {
		return localize("projectview.view.structure.tooltip");
	}


	/**
	 * ローカライズされたリソース文字列を返す。<br>
	 * @param key String
	 * @return String
	 */
	private String localize(String key) {
		// Unlike the dialog's localize, no MissingResourceException is caught here, so a missing
		// key reaches the caller.
		return ResourceManager.getInstance().getString(key);
	}
}
