/*
 * Shows a dialog with a checkable tree of the current project's packages and an optional comment
 * box, and reports which packages the user ticked. Each tree node is a ToggleState: its enabled
 * flag means ticked, and its user object wraps the package. The list of qualified names passed to
 * the constructor sets the first ticks. After that, a mouse press toggles a node and copies its
 * flag down to every descendant. Several loops treat countPackages() as the number of tree rows
 * and expand row by row, so each expansion shows the rows below it before they are read.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class ProjectTreeDialog extends BaseDialog {
	private JTree tree;
	private List selectedPackageNames = null;
	/**
	 * Being static, this holds the text area of the most recently built comment pane, and every
	 * instance shares it.
	 */
	static private JTextArea commentArea = null;

	public ProjectTreeDialog(JFrame frame, List ls, boolean isModal, boolean showComment) {
		super(frame, isModal, showComment);
		this.selectedPackageNames = ls;
		// This reads tree rows, so the tree must already have been built by createTreeScroll
		// before it runs.
		applySelection();
	}

	public void buildContent() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel tree = createTreePanel();
		JPanel button = createButtonPanel();
		panel.add("Center", tree);
		panel.add("South", button);
		getContentPane().add(panel);
		setSize(800, 600);
	}

	public JPanel createTreePanel() {
		JScrollPane sp = createTreeScroll();
		JPanel tree = new JPanel(new BorderLayout());
		tree.add(sp, "Center");
		// When showComment is false the dialog has no comment area.
		if (showComment) {
			tree.add(createCommentPane(), "South");
		}
		return tree;
	}

	public JScrollPane createTreeScroll() {
		Project project = AppContext.recentHistory.getCurrentProject();
		// The project model is stored in the document under the entry "ProjectModel". It becomes
		// the tree root, labelled "package" and titled with the document name.
		UModel root = (UModel)project.doc.getEntry("ProjectModel");

		ToggleState rootState = new ToggleState(new PresentationRef(root));
		rootState.setLabel("package");
		ProjectTreeModel model = new ProjectTreeModel(rootState);
		model.setShowAll(showAll);

		ProjectTreeModel.setRootName(rootState, project.doc.getDocumentName());
		model.loadModel(root);

		tree = new JTree(model);
		ElementTreeRenderer treeRenderer = new ElementTreeRenderer();
		tree.setCellRenderer(treeRenderer);
		tree.setRowHeight(treeRenderer.getHeight());

		// Expanding row i shows its children as the next rows, so walking up to the package count
		// opens every package level.
		int n = countPackages();
		for(int i = 0; i < n; i++) {
			tree.expandRow(i);
		}

		addTreeListeners();

		return new JScrollPane(tree);
	}

	public JScrollPane createCommentPane() {
		JPanel commentPnl = new JPanel(new BorderLayout());

		// ウィンドウが開かれた時のデフォルトのコメントを取得します
		String defCommentText = AppContext.viewPreferences.getStringWithDefault(
			"collaboration.comment");
		// A missing preference falls back to an empty comment.
		if(defCommentText == null) defCommentText = "";

		// コメントテキストエリア
		commentArea = new JTextArea(defCommentText);

		// 黒と白の二重線ボーダーを作成します
		javax.swing.border.Border lineBorder =
			new CompoundBorder(new LineBorder(Color.black),
							   new LineBorder(Color.white));

		TitledBorder border = BorderFactory.createTitledBorder(lineBorder, ResourceManager.getInstance().getString("ui.ws_checkin_dialog.group.description.label"));

		commentArea.setBorder(border);

		// ５行分の高さを持つテキストエリアにします
		commentArea.setRows(5);

		// コメント用のパネルへボーダーを伴ってコメントエリアを追加します
		commentPnl.add(commentArea);

		JScrollPane commentPane = new JScrollPane(commentPnl);
		// The height is fixed at 110 pixels, while the width follows the dialog's current width.
		commentPane.setPreferredSize(new Dimension(getWidth(), 110));

		return commentPane;
	}

	private void applySelection() {
		// This is the login project name plus the project file extension. If the first selected
		// name equals it, the whole project was chosen and every node is ticked.
		String selProjectName =
			AppContext
				.collaborationProperties
				.getDefaultString("ws.login.project_name")
				+ Project.FILE_EXTENTION;

		if (selectedPackageNames != null
			&& selectedPackageNames.size() > 0
			&& selProjectName.equals(selectedPackageNames.get(0))) {
			expandAll();
		} else {
			int n = countPackages();
			for (int i = 0; i < n; i++) {
				tree.expandRow(i);
				ToggleState node =
					(ToggleState) tree.getPathForRow(i).getLastPathComponent();
				String curName = null;
				UPackage pack = null;
				Object obj = node.getUserObject();
				if (obj instanceof PresentationRef) {
					pack = (UPackage) ((PresentationRef) obj).getElement();
					// Builds a qualified name such as "M::a::b" for package b inside a inside
					// model M. The root has no namespace, so it gets no prefix.
					String prefixName =
						pack.getNamespace() == null
							? ""
							: qualifiedName(pack.getNamespace()) + "::";
					String packageName = prefixName + pack.toString();

					if (selectedPackageNames != null) {
						for (int j = 0; j < selectedPackageNames.size(); j++) {
							String pathName =
								(String) selectedPackageNames.get(j);
							// The package name is cut from the right until it is as deep as the
							// selected path, so the path can match an ancestor. For example,
							// "M::a::b" compared with "M::a" (depth 1) is cut once to "M::a",
							// which matches, so descendants of a ticked package are ticked too.
							int pathNameLevel = countNamespaceDepth(pathName);
							String packageNameUpper = packageName;
							int levelCount = 0;
							while (packageNameUpper.lastIndexOf("::") != -1) {
								packageNameUpper =
									packageNameUpper.substring(
										0,
										packageNameUpper.lastIndexOf("::"));
								levelCount++;
								int curUpperLevel =
									countNamespaceDepth(packageNameUpper);
								if (pathNameLevel == curUpperLevel) {
									break;
								}
							}
							// An empty path name never ticks a node.
							if (pathName.equals("") == false
								&& packageName.equals(pathName)) {
								node.setEnabled(true);
							} else if (
								pathName.equals("") == false
									&& packageNameUpper.equals(pathName)) {
								node.setEnabled(true);
							}
						}
					}
				}
				tree.repaint();
			}
		}
	}

	/**
	 * Counts "::" separators by trimming from the right. "A::B::C" gives 2, and a name with no
	 * separator gives 0.
	 */
	private int countNamespaceDepth(String p0) {
		String work = p0;
		int levelCount = 0;
		while (work.lastIndexOf("::") != -1) {
			work = work.substring(0, work.lastIndexOf("::"));
			levelCount++;
		}
		return levelCount;
	}

	private void addTreeListeners() {
		tree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// Presses on the tree are routed through the static helpers to handleTreeClick.
				if (e.getSource() == getTree(ProjectTreeDialog.this)) {
					handleMouse(ProjectTreeDialog.this, e);
				}
			}

			public void mouseReleased(MouseEvent e) {
			}
		});

		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent e) {
				// A path with no parent is the root. Re-expanding row 0 means the root never stays
				// collapsed.
				if (e.getPath().getParentPath() == null) {
					getTree(ProjectTreeDialog.this).expandRow(0);
				}
				// Clearing the selection here means handleTreeClick acts only on a row chosen by a
				// fresh press.
				getTree(ProjectTreeDialog.this).clearSelection();
			}

			public void treeExpanded(TreeExpansionEvent e) {
				getTree(ProjectTreeDialog.this).clearSelection();
			}
		});
	}

	/**
	 * Counts UPackage entities in the project document. ER sub-packages are always skipped, and ER
	 * models are skipped unless showAll is set. Callers use the result as the number of tree rows.
	 */
	public int countPackages() {
		Iterator itrPackages = AppContext.recentHistory.getCurrentProject().doc.entityIterator();
		int nPackages = 0;
		for (; itrPackages.hasNext();) {
			Object x = itrPackages.next();
			if (x instanceof UPackage) {
				if ((showAll
					|| !(x instanceof UModel)
					|| !(SimpleModel.isERModel((UModel) x)))
					&& !(SimplePackage.isERSubPackage((UPackage) x))) {
					nPackages++;
				}
			}
		}
		return nPackages;
	}

	/**
	 * Expands each package row and clears its enabled flag, which leaves every node unticked.
	 */
	public void collapseAll() {
		int n = countPackages();
		for (int i = 0; i < n; i++) {
			tree.expandRow(i);
			((ToggleState) tree.getPathForRow(i).getLastPathComponent())
				.setEnabled(false);
		}
		tree.repaint();
	}

	public void expandAll() {
		int n = countPackages();
		for (int i = 0; i < n; i++) {
			tree.expandRow(i);
			((ToggleState) tree.getPathForRow(i).getLastPathComponent())
				.setEnabled(true);
		}
		tree.repaint();
	}

	/**
	 * Walks the rows, expanding as it goes, and collects the element of each ticked node. Row 0 is
	 * the root. Whole-project export is set only when the root is ticked and every counted package
	 * was collected, for example 5 of 5.
	 */
	public List getSelectedElements() {
		List packages = new ArrayList();
		int n = countPackages();
		boolean boolCurrentProject = false;
		for (int i = 0; i < n; i++) {
			tree.expandRow(i);
			ToggleState node =
				(ToggleState) tree.getPathForRow(i).getLastPathComponent();
			Object obj = node.getUserObject();
			if (node.isEnabled() && obj instanceof PresentationRef) {
				packages.add(((PresentationRef) obj).getElement());
			}

			if (i == 0) {
				if (node.isEnabled()) {
					boolCurrentProject = true;
				} else {
					boolCurrentProject = false;
				}
			}

		}
		if (boolCurrentProject && packages.size() == countPackages()) {
			XMLExporter.setForWhole(true);
		} else {
			XMLExporter.setForWhole(false);
		}
		return packages;
	}

	/**
	 * Toggles only when the press lands inside the bounds of the selected row. A click on empty
	 * space beside a row changes nothing.
	 */
	private void handleTreeClick(MouseEvent e) {
		ToggleState node =
			(ToggleState) tree.getLastSelectedPathComponent();

		TreePath path = tree.getSelectionPath();
		if (node != null && path != null) {
			if (tree.getPathBounds(path).contains(e.getPoint())) {
				node.toggleEnabled();
				// Every ancestor on the path is marked dirty and the clicked node is cleared. The
				// node's new flag is then pushed down to all its descendants, and their dirty
				// marks are reset.
				updateSelectionPath(node, path);
				updateChildSelection(node);
				tree.repaint();
			}
		}
	}

	/**
	 * Recurses depth-first over the whole subtree.
	 */
	private void updateChildSelection(ToggleState node) {
		Enumeration childNodes = null;
		for (childNodes = node.children(); childNodes.hasMoreElements();) {
			ToggleState childNode = (ToggleState) childNodes.nextElement();
			childNode.setEnabled(node.isEnabled());
			childNode.setDirty(false);
			updateChildSelection(childNode);
		}
	}

	private void updateSelectionPath(ToggleState node, TreePath path) {
		Object pathElements[] = path.getPath();
		for (int i = 0; i < pathElements.length; i++) {
			ToggleState pathNode = (ToggleState) pathElements[i];
			if (pathNode.equals(node) == false) {
				pathNode.setDirty(true);
			} else {
				pathNode.setDirty(false);
			}
		}
	}

	/**
	 * Joins names from the outermost namespace inward with "::", recursing until the namespace is
	 * null.
	 */
	private String qualifiedName(UModelElement p0) {
		String result = p0.getNameString();
		if (p0.getNamespace() != null)
			result =
				qualifiedName(p0.getNamespace()) + "::" + result;
		return result;
	}
	/**
	 * These static accessors let the anonymous listeners reach the private tree and the click
	 * handler.
	 */
	public static JTree getTree(ProjectTreeDialog p0) {
		return p0.tree;
	}
	public static void handleMouse(ProjectTreeDialog p0, MouseEvent p1) {
		p0.handleTreeClick(p1);
	}
}
