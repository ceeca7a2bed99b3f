/*
 * View panel that shows the model's package tree under a toolbar for choosing the supertype or
 * subtype direction. The constructor passes the store to the base class and then builds the tree.
 * A root node labelled "package" wraps the store's model, takes the document's name, and becomes
 * the root of a ModelTreeModel that the tree listens to. The model and a TreeHelper for selection
 * are registered with the base class. The tree sits in a scroll pane under the toolbar, wrapped as
 * the view's content.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 継承関係ビュー。
 *
 */
public class InheritanceView extends ViewPanelBase {

	/**
	 * コンストラクタ
	 *
	 * @param store 要素格納庫。
	 */
	public InheritanceView(EntityStore store) {
		super(store);
		buildView(store);
	}

	/**
	 * 継承関係ビュー構築。
	 *
	 * @param store 要素格納庫
	 */
	void buildView(EntityStore store) {

		//パッケージツリーを作る。
		ModelTreeView tree = new ModelTreeView();
		TreeHelper selectionHandler = new TreeHelper(tree);

		ConflictTreeNode rootNode = new ConflictTreeNode();
		rootNode.setLabel("package");
		// The root's user object is a PresentationRef to the model itself, so renderers treat the
		// root like any other element node.
		rootNode.setUserObject(new PresentationRef(ElementUtil.getModel(store)));

		BaseTreeModel.updateProjectName((DefaultMutableTreeNode) rootNode, store.getDocumentName());

		ModelTreeModel model ;
		model = new ModelTreeModel(rootNode);
		model.addTreeModelListener(tree);
		tree.setModel(model);

		setContext(selectionHandler);
		setTreeModel(model);

		//ツールバーとコンポーネントを配置したパネルを作る。
		JPanel base = new JPanel();
		base.setLayout(new BorderLayout());
		JToolBar toolBar = createToolBar();
		JScrollPane sp = new JScrollPane(tree);
		base.add("North", toolBar);
		base.add(sp);

		setContent(new ComponentWrapper(base));
	}

	/**
	 * ツールバーを作成して返す。
	 *
	 * @return 作成したツールバー
	 */
	private JToolBar createToolBar() {
		JToolBar bar = new JToolBar();
		bar.setBorder(null);

		JToggleButton supertypeButton = null;
		// Each button shows the icon named by its resource key, or a short text label when that
		// icon cannot be loaded.
		ImageIcon supertypeImage = IconLoader.loadImageIcon(
		    translate("projectview.button.super_inheritance.image"));
		if (supertypeImage != null) {
			// Both buttons are created selected, but adding them to the ButtonGroup deselects the
			// second one, so the supertype button starts as the chosen one.
			supertypeButton = new JToggleButton(supertypeImage, true);
		} else {
			supertypeButton = new JToggleButton("super", true);
		}

		JToggleButton subtypeButton = null;
		ImageIcon subtypeImage = IconLoader.loadImageIcon(
		    translate("projectview.button.sub_inheritance.image"));
		if (subtypeImage != null) {
			subtypeButton = new JToggleButton(subtypeImage, true);
		} else {
			subtypeButton = new JToggleButton("sub", true);
		}

		supertypeButton.setToolTipText(
		    translate("projectview.button.super_inheritance.tooltip"));
		subtypeButton.setToolTipText(
		    translate("projectview.button.sub_inheritance.tooltip"));

		supertypeButton.addActionListener(
		    new ActionCommand("SetInhiretanceSuperType"));
		subtypeButton.addActionListener(
		    new ActionCommand("SetInhiretanceSubType"));

		// The group keeps at most one of the two directions selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(supertypeButton);
		buttonGroup.add(subtypeButton);

		bar.add(supertypeButton);
		bar.add(subtypeButton);
		return bar;
	}

	/**
	 * ビュータイトルを取得する。<br/>
	 *
	 * @return ビュータイトル
	 */
	public String getTitle() {
		return translate("projectview.view.inheritance.label");
	}

	/**
	 * ビューのツールチップ文字列を取得する。<br/>
	 *
	 * @return ビューのツールチップ文字列
	 */
	public String getTooltip() {
		return translate("projectview.view.inheritance.tooltip");
	}

	/**
	 * 翻訳された文字列を返す。
	 * @param key 文字列を表すキー
	 * @return キーに応じた文字列
	 */
	private String translate(String key) {
		// Resource keys are resolved through the shared ResourceManager instance.
		return ResourceManager.getInstance().getString(key);
	}

}
