/*
 * Shows a project's package hierarchy as a single-selection tree and reports the selected path to
 * the dialog that owns it. The constructor builds the root node from the project name and turns
 * each '::'-separated package path into nested nodes. It then fills the renderer's lock lists,
 * expands the added rows and selects the row for the chosen model. The renderer draws each node's
 * name with a package icon, plus a blue or red lock icon when the node appears in the own or other
 * lock list. Selection changes are sent to the dialog as a '::'-joined path string.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * パッケージツリーパネルクラス
 */
public class PackageTreePanel extends JPanel implements TreeSelectionListener {

	/**
	 * 一部ロック状態を表示できるRenderer
	 */
	private class LockedPackageRenderer extends DefaultTreeCellRenderer {

		/**
		 * The renderer, which is itself a label, sits in this panel next to a second label for the
		 * lock icon, and the panel is what each call returns.
		 */
		private JPanel panel;
		private JLabel label = new JLabel();
		// 他人によるロック済みリスト
		private List otherLocks = new ArrayList(0);
		// 自分によるロック済みリスト
		private List sameLocks = new ArrayList(0);

		public LockedPackageRenderer() {
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
			panel = new JPanel(layout);
			panel.setOpaque(false);
			this.setOpaque(false);
			label.setOpaque(false);
			panel.add(this);
			panel.add(label);
		}

		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean selected,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {
			String stringValue = tree.convertValueToText(
					value, selected, expanded, leaf, row, hasFocus);
			this.setEnabled(tree.isEnabled());

			this.setText(stringValue);
			if (selected) {
				setForeground(getTextSelectionColor());
			} else {
				setForeground(getTextNonSelectionColor());
			}

			// アイコンを描画
			label.setIcon(null);
			// The lock label is cleared first because this one renderer paints every row; only
			// tree-node values get icons.
			if (value instanceof DefaultMutableTreeNode) {
				// パッケージアイコン
				if (((DefaultMutableTreeNode) value).isRoot()) {
					this.setIcon(ProjectViewIcons.getProjectPackageIcon());
				} else {
					this.setIcon(ProjectViewIcons.getPackageIcon());
				}
				// ロック状態アイコン
				if (value instanceof ConflictTreeNode) {
					// Own locks are checked first, so a name found in both lists shows the blue
					// icon.
					String qualifiedName = qualifiedName((ConflictTreeNode) value);
					// 自分によるロック状態
					if (isListed(qualifiedName, sameLocks)) {
						label.setIcon(ProjectViewIcons.getLockBlueIcon());
						label.setEnabled(tree.isEnabled());
					} // 他人によるロック状態
					else if (isListed(qualifiedName, otherLocks)) {
						label.setIcon(ProjectViewIcons.getLockRedIcon());
						label.setEnabled(tree.isEnabled());
					}
				}
			}
			// The base renderer paints its selection background from this field, so it is set even
			// though the panel is what gets returned.
			this.selected = selected;
			panel.doLayout();

			return panel;
		}

		/**
		 * Joins the user objects of the node and its ancestors with '::', root first; for example,
		 * nodes Proj > util > io give 'Proj::util::io'.
		 */
		private String qualifiedName(ConflictTreeNode node) {
			StringBuffer qualifiedName = new StringBuffer((String) node.getUserObject());
			ConflictTreeNode parent = (ConflictTreeNode) node.getParent();
			while (parent != null) {
				qualifiedName.insert(0, "::");
				qualifiedName.insert(0, parent.getUserObject());
				parent = (ConflictTreeNode) parent.getParent();
			}
			return qualifiedName.toString();
		}

		/**
		 * 相対パスのUPackageを返す。
		 */
		private UPackage resolvePackage(String qualifiedName) {
			// For a login user, the path is looked up from the current project's document root;
			// for anyone else the result is null.
			UPackage pkg = null;
			if (AppContext.loginState.loginUser != null) {
				pkg = ElementUtil.findPackageByPath(
						AppContext.recentHistory.getCurrentProject().doc.getRoot(),
								qualifiedName);
			} else if (AppContext.loginState.adminUser != null) {
			}
			return pkg;
		}

		/**
		 * 指定した名前のパッケージあるいは、モデルがロックされているかどうかを調べる。
		 */
		private boolean isListed(String qualifiedName, List lockList) {
			// A login user's lock lists hold package IDs, so the name is resolved to its package
			// first, while an admin's lists hold model names and are compared directly. With
			// neither user, nothing counts as listed.
			if (AppContext.loginState.loginUser != null) {
				return lockList.contains(resolvePackage(qualifiedName).getId());
			} else if (AppContext.loginState.adminUser != null) {
				return lockList.contains(qualifiedName);
			}
			return false;
		}

		public void setOtherLocks(List list) {
			otherLocks = list;
		}

		public void setSameLocks(List list) {
			sameLocks = list;
		}
	}

	/**
	 * 木構造
	 */
	private JTree tree;

	/**
	 * ルート名リスト
	 */
	private List rootNames;

	/**
	 * ルートノード
	 */
	private ConflictTreeNode rootNode;

	/**
	 * パッケージツリーを表示するダイアログ
	 */
	private JDialog dialog;

	/**
	 * 指定したプロジェクト,選択時のリスナでパッケージツリーを構築する
	 * @param rootName ルートのパッケージ名(プロジェクト名から生成される)
	 * @param packages ツリーの下位階層にあるパッケージ名（内部のパッケージツリー生成用配列）
	 * @param dialog 呼び出し元のダイアログ
	 * @param selectedModel 選択済みモデル
	 */
	public PackageTreePanel(String rootName, String[] packages, JDialog dialog, Object selectedModel) {
		this.dialog = dialog;
		// The root node must exist before buildTree, which adds the package nodes under it and
		// selects the row whose path equals the model name.
		rootNode = createRootNode(rootName);
		initRootNames(packages);
		buildTree(getModelName(rootName, selectedModel));
	}

	/**
	 * @param selectedModel 選択済みモデル
	 * @return 選択中のモデル名
	 */
	private String getModelName(String rootName, Object selectedModel) {
		// Only a ModelInfo supplies a name; for any other value an empty name is passed on to
		// buildTree.
		if (selectedModel instanceof ModelInfo) {
			return ((ModelInfo) selectedModel).getName();
		}
		return "";
	}

	private void initRootNames(String[] packages) {
		rootNames = new ArrayList();
		for (int i = 0; i < packages.length; i++) {
			rootNames.add(i, packages[i]);
		}
	}

	/**
	 * Builds the nodes, installs the lock-aware renderer, expands as many leading rows as nodes
	 * were added, and selects the row whose '::' path equals rootName, or row 0 when none does.
	 * The listener is registered only after that, so the initial selection is not sent to the
	 * dialog.
	 */
	private void buildTree(String rootName) {
		// 既存のパッケージからツリーを構築
		int expandLevel = addPackages(rootNode, rootNames);
		tree = new JTree(rootNode);

		// パッケージ名横に"LOCK"表示をする
		LockedPackageRenderer renderer = new LockedPackageRenderer();
		tree.setCellRenderer(renderer);
		// レンダラーにLOCKリストを設定する。
		fillLists(renderer);

		// ツリーを展開状態にする。
		for (int i = 0; i < expandLevel; i++) {
			// Rows are expanded from the top, and each expansion adds visible rows, so later
			// indices reach deeper nodes.
			tree.expandRow(i);
		}
		// 一つのパスを選択状態にする。
		TreeSelectionModel smodel = new DefaultTreeSelectionModel();
		smodel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setSelectionModel(smodel);
		// 初期選択状態は選択済みモデルの行
		int selectedRow = 0;
		// Example: with rootName 'Proj::util', the loop stops at the row whose path string is
		// 'Proj::util'.
		for (int i = 0; i < tree.getRowCount(); i++) {
			if (pathToString(tree.getPathForRow(i)).equals(rootName)) {
				selectedRow = i;
				break;
			}
		}
		tree.setSelectionRow(selectedRow);
		// ツリーの選択が変化した時のリスナーを登録
		tree.addTreeSelectionListener(this);

		this.setLayout(new BorderLayout());
		this.add(tree, BorderLayout.CENTER);
	}

	/**
	 * @param renderer ロック済みリストを設定するレンダラー
	 */
	private void fillLists(LockedPackageRenderer renderer) {
		List myLockList = new ArrayList();
		List otherLockList = new ArrayList();
		// For a login user, both lists are built from the locked model IDs of the user's project.
		// For an admin, each model with lock info is put into the own or the other list by
		// comparing the lock's user ID with the admin's project name. With neither user, both
		// lists stay empty.
		if (AppContext.loginState.loginUser != null) {
			String[] models = fetchNames(AppContext.loginState.loginUser.getProjectId());
			otherLockList = toList(models);
			myLockList = toReverseList(models);
		} else if (AppContext.loginState.adminUser != null) {
			String userId = AppContext.loginState.adminUser.getProjectName();
			ModelInfo[] models = fetchModels((String) rootNode.getUserObject());
			// models is null when fetchModels failed, and then no locks are listed.
			for (int i = 0; models != null && i < models.length; i++) {
				LockInfo lockInfo = models[i].getLockInfo();
				if (lockInfo == null) {
					continue;
				}
				if (lockInfo.getUserId().equals(userId)) {
					myLockList.add(models[i].getName());
				} else {
					otherLockList.add(models[i].getName());
				}
			}
		}
		renderer.setOtherLocks(otherLockList);
		renderer.setSameLocks(myLockList);
	}

	/**
	 * Returns null when any of the four listed exceptions is raised; fillLists then lists no
	 * locks.
	 */
	private ModelInfo[] fetchModels(String projectURL) {
		try {
			ProjectInfo projectInfo = AppContext.loginState.adminUser.getProject2(projectURL);
			ModelLockManager modelLockManager = new ModelLockManager(projectInfo);
			return modelLockManager.getModels();
		} catch (NoProjectException e) {
		} catch (DBException e) {
		} catch (NeedReBootException e) {
		} catch (RemoteException e) {
		}
		return null;
	}

	private String[] fetchNames(String projectURL) {
		try {
			return AppContext.loginState.loginUser.getAllLockedModelIds(projectURL);
		} catch (NoProjectException e) {
		} catch (DBException e) {
		} catch (NeedReBootException e) {
		} catch (RemoteException e) {
		}
		return null;
	}

	private List toList(String[] array) {
		List list = new ArrayList();
		// A null array from a failed fetch yields an empty list.
		if (array == null) {
			return list;
		}
		for (int i = 0; array[i] != null; i++) {
			list.add(array[i]);
		}
		return list;
	}

	private List toReverseList(String[] array) {
		List list = new ArrayList();
		if (array == null) {
			return list;
		}
		for (int i = array.length - 1; array[i] != null; i--) {
			list.add(array[i]);
		}
		return list;
	}

	/**
	 * プロジェクトファイルの拡張子を除いた名前でノードを作る。
	 */
	private ConflictTreeNode createRootNode(String rootName) {
		// The suffix test is made on a lower-cased copy, so the extension is removed in any letter
		// case, and the cut is applied to the original name so that its case is kept.
		String tempPath = rootName.toLowerCase();
		if (tempPath.endsWith(Project.FILE_EXTENTION)) {
			rootName = rootName.substring(0, tempPath.lastIndexOf(Project.FILE_EXTENTION));
		}
		ConflictTreeNode rootNode = new ConflictTreeNode(rootName);
		// Every node, including each package segment, is labelled "package".
		rootNode.setLabel("package");
		return rootNode;
	}

	/**
	 * パッケージノードを追加し、追加した数を返す。
	 */
	private int addPackages(ConflictTreeNode rootNode, List packageNames) {
		// splitPath drops each path's first segment, and the remaining segments are walked down
		// from the root, creating a node only where no child of that name exists yet. Example:
		// 'P::a::b' then 'P::a::c' add a, b and c, and the method returns 3.
		int expandLv = 0;

		for (int inp = 0; inp < packageNames.size(); inp++) {
			ConflictTreeNode refNode = rootNode;
			List treeIds = splitPath((String) packageNames.get(inp));
			for (int iti = 0; iti < treeIds.size(); iti++) {
				ConflictTreeNode newNode = createRootNode((String) treeIds.get(iti));
				// 保持していない場合のみ追加
				if (!hasChild(refNode, newNode)) {
					refNode.add(newNode);
					expandLv++;
				}
				// Descends into the existing or the just-added child of that name.
				refNode = findChild(refNode, newNode);
			}
		}
		return expandLv;
	}

	/**
	 * 子を保持しているか確認する。
	 */
	private boolean hasChild(ConflictTreeNode parent, ConflictTreeNode target) {
		// Children match when their user-object strings are equal.
		Enumeration enumeration = parent.children();
		while (enumeration.hasMoreElements()) {
			ConflictTreeNode child = (ConflictTreeNode) enumeration.nextElement();
			if (((String) child.getUserObject()).equals((String) target.getUserObject())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 子を探す。
	 */
	private ConflictTreeNode findChild(ConflictTreeNode parent, ConflictTreeNode target) {
		ConflictTreeNode serch = null;
		Enumeration enumeration = parent.children();
		while (enumeration.hasMoreElements()) {
			serch = (ConflictTreeNode) enumeration.nextElement();
			if (((String) serch.getUserObject()).equals((String) target.getUserObject())) {
				return serch;
			}
		}
		return serch;
	}

	/**
	 * 文字列分割
	 */
	private List splitPath(String qualifiedName) {
		List treeIds = new ArrayList();
		// StringTokenizer treats each ':' as a separator and skips empty tokens, so 'P::a::b'
		// yields P, a and b.
		StringTokenizer st = new StringTokenizer(qualifiedName, "::");
		// The first token names the root and is discarded.
		st.nextToken();
		while (st.hasMoreTokens()) {
			treeIds.add(st.nextToken());
		}
		return treeIds;
	}

	/**
	 * @return TreePathを文字列にして戻す。
	 */
	private String pathToString(TreePath treePath) {
		// Walks the parent paths up to the root, prepending each component and '::', so the result
		// has the same form as qualifiedName and the paths given to addPackages.
		String strTreePath = treePath.getLastPathComponent().toString();
		TreePath wTreePath = treePath;
		while (wTreePath.getParentPath() != null) {
			wTreePath = wTreePath.getParentPath();
			strTreePath = wTreePath.getLastPathComponent().toString() + "::" + strTreePath;
		}
		return strTreePath;
	}

	/**
	 * （TreeSelectionListener Methods）
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Only ProjectPermissionDialog and ProjectLockDialog receive the path; with any other
		// dialog the change is ignored.
		String selectedPath = pathToString(e.getPath());
		if (dialog instanceof ProjectPermissionDialog) {
			((ProjectPermissionDialog) dialog).selectPath(selectedPath);
		} else if (dialog instanceof ProjectLockDialog) {
			((ProjectLockDialog) dialog).selectModel(selectedPath);
		}
	}
}
