/*
 * Modal dialog in which the user ticks the model elements to convert, either to an ER diagram or
 * to UML, depending on the mode given at construction. It shows a checkable tree of the current
 * model and, in ER mode only, a package tree for the target namespace plus an option button. Each
 * button press ends with result set to 1 (create) or 2 (cancel) and the dialog disposed. After
 * that the caller reads getResult, getSelectedElements, getSelectedNamespace and the two option
 * flags. A click on a node flips its check and copies the new state to all its descendants.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * コンバートする要素を選択するダイアログです
 */
public class ConvertElementDialog extends JDialog implements ActionListener {

    /** <code>optionButton</code>オプション設定ボタンです */
    private JButton optionButton = null;

    /** <code>createButton</code> OKボタンです */
    private JButton createButton = null;

    /** <code>cancelButton</code> キャンセルボタンです */
    private JButton cancelButton = null;

    /** <code>result</code>選択されたボタンの結果です (1: 作成, 2: キャンセル) */
    private int result = 2;

    /** <code>elementTree</code> コンバートの対象要素ツリーです */
    private ModelTreeView elementTree = null;

    /** <code>packageTree</code> コンバートの対象名前空間ツリーです */
    private ModelTreeView packageTree = null;

    /** <code>erMode</code> ER図へ変換モードか */
    private boolean erMode = true;

    /** <code>optionChecked</code> オプションダイアログの一つ目の設定値です */
    private boolean optionChecked = true;

    /** <code>secondOptionChecked</code> オプションダイアログの二つ目の設定値です */
    private boolean secondOptionChecked = false;

    /**
     * 作成する
     */
    public ConvertElementDialog(Frame owner, boolean mode) {

        // The second argument makes the dialog modal, so showing it blocks the caller until a
        // button disposes it.
        super(owner, true);

        // erMode must be set before the panels are built, because the labels, the package tree and
        // the option button all depend on it.
        erMode = mode;
        JPanel tmpMainPanel = createMainPanel();
        JPanel tmpButtonPanel = createButtonPanel();
        Container contentPane = getContentPane();
        if (erMode) {
            setTitle(localize("ui.convert_er.dialog.title"));
        }
        else {
            setTitle(localize("ui.convert_uml.dialog.title"));
        }
        contentPane.setLayout(new BorderLayout());
        contentPane.add(tmpMainPanel, BorderLayout.CENTER);
        contentPane.add(tmpButtonPanel, BorderLayout.SOUTH);
        // The size is fixed at 500 by 400 rather than packed to the content.
        setSize(500, 400);
        setLocationRelativeTo(owner);
    }

    /**
     * メインパネルを作成する
     */
    private JPanel createMainPanel() {

        JPanel tmpMainPanel = new JPanel(new BorderLayout());
        JPanel tmpContentPanel = createContentPanel();
        tmpMainPanel.add(tmpContentPanel, BorderLayout.CENTER);
        return tmpMainPanel;
    }

    /**
     * コンテントパネルを作成する
     */
    private JPanel createContentPanel() {

        // コンテントパネルの作成
        JPanel tmpPanel = new JPanel(new GridLayout(0, 1));
        String tmpLabel = null;

        // 要素ツリーパネルの作成
        JPanel tmpElementPanel = new JPanel(new BorderLayout());
        if (erMode) {
            tmpLabel = localize("ui.convert_er.entity.choose.label");
        }
        else {
            tmpLabel = localize("ui.convert_uml.class.choose.label");
        }
        JLabel tmpElementLabel = new JLabel(tmpLabel);
        JScrollPane tmpElementTree = createElementTree();
        tmpElementPanel.add(tmpElementLabel, BorderLayout.NORTH);
        tmpElementPanel.add(tmpElementTree, BorderLayout.CENTER);
        tmpPanel.add(tmpElementPanel);

        if (erMode) {
            // 名前空間を選択させる
            // 名前空間ツリーパネルの作成
            JPanel tmpPackagePanel = new JPanel(new BorderLayout());
            tmpLabel = localize("ui.convert_er.package.choose.label");
            JLabel tmpPackageLabel = new JLabel(tmpLabel);
            JScrollPane tmpPackageTree = createPackageTree();
            tmpPackagePanel.add(tmpPackageLabel, BorderLayout.NORTH);
            tmpPackagePanel.add(tmpPackageTree, BorderLayout.CENTER);
            tmpPanel.add(tmpPackagePanel);

        }
        tmpPanel.setOpaque(true);
        return tmpPanel;
    }

    /**
     * ツリー要素を生成する
     *
     * @return JScrollPane
     */
    private JScrollPane createElementTree() {
        // elementTree is always built here, and getSelectedElements relies on that.
        elementTree = new ModelTreeView();
        UModel rootModel = ElementUtil.getCurrentModel();
        // The root and every node under it carry a PresentationRef as user object; collectSelected
        // and getSelectedNamespace cast to it.
        ToggleState root = new ToggleState(rootModel);
        root.setLabel("package");
        root.setUserObject(new PresentationRef(ElementUtil.getCurrentModel()));
        EntityStore currentProj = AppContext.recentHistory
                    .getCurrentProject().doc;
        // The root is named after the project here through BaseTreeModel and again below through
        // ClassOrEntityTreeModel on the same root.
        BaseTreeModel.updateProjectName((DefaultMutableTreeNode) root,
                                                  currentProj.getDocumentName());

        ClassOrEntityTreeModel treeModel = new ClassOrEntityTreeModel(root);
        // The mode is passed to the model before buildTree is called.
        treeModel.setErMode(erMode);
        treeModel.addTreeModelListener(elementTree);
        ClassOrEntityTreeModel.setNodeLabel(root, currentProj.getDocumentName());
        treeModel.buildTree(rootModel);
        elementTree.setModel(treeModel);
        elementTree.setAutoscrolls(true);
        // The tree starts expanded to two levels.
        elementTree.setExpansionLevel(2);

        elementTree.setShowsRootHandles(true);
        ElementTreeRenderer renderer = new ElementTreeRenderer();
        // The tree and its renderer's unselected cells take the same diagram background colour, so
        // unselected rows blend with the tree.
        elementTree.setBackground(((ColorValue) FigureBase.getBackgroundColor()).getColor());
        renderer.setBackgroundNonSelectionColor(((ColorValue) FigureBase.getBackgroundColor()).getColor());
        elementTree.setCellRenderer(renderer);
        // Only one path can be selected, and handleTreeClick reads that single path.
        elementTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeListener();
        return new JScrollPane(elementTree);
    }

    /**
     * パッケージツリー要素を生成する
     *
     * @return JScrollPane
     */
    private JScrollPane createPackageTree() {
        packageTree = new ModelTreeView();
        UModel rootModel = ElementUtil.getCurrentModel();
        ConflictTreeNode root = new ConflictTreeNode(rootModel);
        root.setLabel("package");
        root.setUserObject(new PresentationRef(ElementUtil.getCurrentModel()));
        EntityStore currentProj = AppContext.recentHistory
                    .getCurrentProject().doc;
        PackageTreeModel treeModel = new PackageTreeModel(root);
        treeModel.addTreeModelListener(packageTree);
        PackageTreeModel.setNodeName(root, currentProj.getDocumentName());
        treeModel.buildTree(rootModel);
        packageTree.setModel(treeModel);
        packageTree.setAutoscrolls(true);
        packageTree.setExpansionLevel(2);

        packageTree.setShowsRootHandles(true);
        PackageTreeRenderer renderer = new PackageTreeRenderer();
        packageTree.setBackground(((ColorValue) FigureBase.getBackgroundColor()).getColor());
        renderer.setBackgroundNonSelectionColor(((ColorValue) FigureBase.getBackgroundColor()).getColor());
        packageTree.setCellRenderer(renderer);
        packageTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Selection is cleared and then set to the root, so the model itself is the namespace that
        // getSelectedNamespace returns unless the user picks another package.
        TreePath firstPath = new TreePath(treeModel.getRoot());
        packageTree.setSelectionPath(null);
        packageTree.setSelectionPath(firstPath);

        return new JScrollPane(packageTree);
    }

    /**
     * ツリーのクリック時の処理
     */
    private void addTreeListener() {

        elementTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {

                if (ev.getSource() != elementTree) {
                    return;
                }
                // A double click's first press has count 1 and toggles; its second press has count
                // 2 and is ignored, so a double click flips the check once, not twice.
                if (ev.getClickCount() < 2) {
                   handleTreeClick(ev);
                }
            }
        });

    }

    /**
     * Acts on the currently selected node, and only when the press point lies inside that row's
     * bounds; presses on empty space beside the row change nothing.
     */
    private void handleTreeClick(MouseEvent ev) {
        ToggleState node = 
            (ToggleState) elementTree.getLastSelectedPathComponent();
        TreePath selectedPath = elementTree.getSelectionPath();

        if (node == null) {
            return;
        }
        if (selectedPath == null) {
            return;
        }
        boolean isChecked = elementTree.getPathBounds(selectedPath).contains(ev.getPoint());

        if (!isChecked) {
            return;
        }
        // Flip the node, then push its new state down, so ticking a package ticks everything
        // beneath it. Parents are not updated.
        node.toggleEnabled();
        syncCheckState(node);
        elementTree.repaint();
                    
    }
		/**
		 * 子孫ノードのチェック状態を親ノードに合わせる
		 * @param node
		 */
		private void syncCheckState(ToggleState node) {
			// Depth-first recursion copies the parent's state to every descendant, not just the
			// direct children.
			ToggleState child;
			for(Enumeration iter = node.children();iter.hasMoreElements() ;) {
				child = (ToggleState) iter.nextElement();
				child.setEnabled(node.isEnabled());
				syncCheckState(child);
			}
		}

    /**
     * ボタンパネルを作成する
     */
    private JPanel createButtonPanel() {

        JPanel tmpButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // All three labels use the convert_er keys in both modes.
        optionButton = new JButton(localize("ui.convert_er.dialog.option.label")) ;
        optionButton.addActionListener(this);

        createButton = new JButton(localize("ui.convert_er.dialog.create.label")) ;
        createButton.addActionListener(this);

        cancelButton = new JButton(localize("ui.convert_er.dialog.cancel.label")) ;
        cancelButton.addActionListener(this);

        // In UML mode the option button is created but never added, so the option branch in
        // actionPerformed is unreachable.
        if (erMode) {
            tmpButtonPanel.add(optionButton);
        }
        // The button order follows the locale convention reported by ResourceManager.
        if (ResourceManager.isMacOs()) {
            // On Mac the cancel button comes first, leaving create at the right edge; elsewhere
            // create comes first.
            tmpButtonPanel.add(cancelButton);
            tmpButtonPanel.add(createButton);
        }else{
            tmpButtonPanel.add(createButton);
            tmpButtonPanel.add(cancelButton);
        }
        
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(new JSeparator(), BorderLayout.NORTH);

        tmpPanel.add(tmpButtonPanel, BorderLayout.SOUTH);
        return tmpPanel;
    }

    /**
     * 結果ボタンを返す
     *
     * @return 結果ボタン
     */
    public int getResult() {
        return result;
    }

    /**
     * actionPerformed for ActionListener
     * @param ev
     */
    public void actionPerformed(ActionEvent ev) {

        // Default for result is 2, so a dialog closed by the window frame instead of a button also
        // reads as cancel.
        Object source = ev.getSource();

        // オプション設定
        if (source == optionButton) {
            showOptionDialog(true);
        }
        // キャンセルボタンだった場合
        else if (source == cancelButton) {
            result = 2;
            dispose();
        }
        else if (source == createButton) {
            // 変更してたらDialogの状態を反映する
            showOptionDialog(false);
            result = 1;
            dispose();
        }
    }

    /**
     * オプションダイアログの表示
     * @param visiblity boolean
     */
    private void showOptionDialog(boolean visiblity) {

        // The project pane's wrapped component must be a Frame; it becomes the owner of the option
        // dialog.
        Frame myselfFrame = 
            (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        if (erMode) {
            OptionDialog tmpDlg = 
                OptionDialog.getInstance(myselfFrame);
            // Values are read right after setVisible returns.
            tmpDlg.setVisible(visiblity);
            // The physical-mode setting becomes the first option flag, and the
            // association-stereotype setting becomes the second.
            optionChecked = tmpDlg.isPhysicalMode();
            secondOptionChecked = tmpDlg.isAssociationStereotype();
        }

    }

    /**
     * ローカライズを行う ない場合はキーをそのまま返す
     *
     * @param key  ローカライズのキー
     * @return ローカライズされた文字列
     */
    public String localize(String key) {
        // A missing key yields the key text itself, so a label shows its key instead of breaking
        // the dialog.
        try {
            return ResourceManager.getInstance().getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }
    /**
     * チェックされた要素を返す
     * @return List
     */
    public List getSelectedElements() {
        ArrayList list = new ArrayList();
        // Walks the whole element tree from the model root and fills a new list each call.
        collectSelected((ToggleState)elementTree.getModel().getRoot(),list);
        return list;
    }

		/**
		 * チェックされた葉ノードのうち、分類子(サブシステムを除く)と図を集める
		 * @param node
		 * @param list
		 */
		private void collectSelected(ToggleState node, List list) {
				Enumeration iter;
				ToggleState child;
	      for(iter = node.children();iter.hasMoreElements() ;) {
					child = (ToggleState)iter.nextElement();
					// DefaultMutableTreeNode.children returns EMPTY_ENUMERATION exactly when a
					// node has no children, so only leaves are considered. A ticked package with
					// children is never added itself, only its ticked leaves. Example: ticked
					// leaves class C, subsystem S and diagram D yield [C, D].
					if(child.children() == DefaultMutableTreeNode.EMPTY_ENUMERATION){
						if(!child.isEnabled()){
							continue;
						}
						PresentationRef ref = (PresentationRef)child.getUserObject();
						if( (ref.getElement() instanceof UClassifier &&
							!(ref.getElement() instanceof USubsystem) )||
				    ref.getElement() instanceof UDiagram){
							list.add(ref.getElement());
						}
					}
					// Recursion runs for leaves too and returns at once because they have no
					// children.
					collectSelected(child,list);
				}
		}
		/**
		 * 選択された名前空間を返す
		 * @return UNamespace
		 */
		public UNamespace getSelectedNamespace() {
				// packageTree is only built in ER mode, so in UML mode there is no namespace to
				// return.
				if(packageTree == null){
			     return null;
				}
			   ConflictTreeNode node = 
			   							(ConflictTreeNode)packageTree.
			   							getLastSelectedPathComponent();
        // The user object is the PresentationRef set when the tree was built; its element is cast
        // to UNamespace.
        PresentationRef ref = (PresentationRef)node.getUserObject();
        return (UNamespace)ref.getElement();
    }

		/**
		 * @return boolean
		 */
		public boolean isOptionChecked() {
        return optionChecked;
		}
		/**
		 * @return boolean
		 */
		public boolean isSecondOptionChecked() {
        return secondOptionChecked;
		}

}
