/*
 * A modal dialog that lets the user pick one element or presentation from the current project's
 * structure tree. The tree view, model and renderer are passed in; building the content attaches
 * the model to the current project's document and preselects the item chosen last time. OK stores
 * the picked node's id, and the element too when the node has no presentation, then disposes the
 * dialog, after which the getters return the choice. The last id is kept in a static field, so it
 * carries over to the next dialog.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ModelTreeDialog extends JDialog implements ActionListener {

    /**
     * 選択されたエレメントのID
     *
     */
    private String selectedId;

    /**
     * 選択されたエレメント
     *
     */
    private UModelElement selectedElement;

    /**
     * ツリービュー
     *
     */
    private ModelTreeView tree;

    /**
     * ツリーセルのレンダラ
     *
     */
    private ModelTreeCellRenderer treeRenderer;

    /**
     * ツリーモデル
     *
     */
    private StructureTreeModel treeModel;

    /**
     * 前回選択されたエレメント
     *
     */
    private static String lastSelectedId = null;

    /**
     * ModelTreePanelダイアログを構築します。
     *
     * @param owner 親フレーム
     */
    public ModelTreeDialog(
            Frame owner,
            ModelTreeView tree,
            StructureTreeModel treeModel,
            ModelTreeCellRenderer treeRenderer,
            String title) {
        // Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
        super(owner, true);
        this.tree = tree;
        this.treeModel = treeModel;
        this.treeRenderer = treeRenderer;
        layoutComponents();
        setTitle(title);
        setSize(300, 400);
        setLocationRelativeTo(owner);
    }

    /**
     * コンポーネントのレイアウト
     */
    private void layoutComponents() {
        JPanel contentPanel = createTreePanel();
        JPanel buttonPanel = createButtonPanel();
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(contentPanel, BorderLayout.CENTER);
        c.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Tree部のパネルを作成します。
     *
     * @return パネル
     */
    private JPanel createTreePanel() {
        JScrollPane scroll = createTreeScroll();
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(scroll, BorderLayout.CENTER);
        return treePanel;
    }

    /**
     * ModelTreeViewをラップしたJScrollPaneのインスタンスを作成します。
     * @return JScrollPaneのインスタンス
     */
    private JScrollPane createTreeScroll() {
        EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;

        // The model is attached to the current project's document before it is set on the tree, so
        // the tree shows that project's contents.
        treeModel.attachModel(doc);
        tree.setModel(treeModel);
        tree.setAutoscrolls(true);
        tree.setExpansionLevel(2);
        tree.setShowsRootHandles(true);
        tree.setBackground(((ColorValue) FigureBase.getBackgroundColor()).getColor());
        treeRenderer.setBackgroundNonSelectionColor(((ColorValue) FigureBase.getBackgroundColor()).
                getColor());
        tree.setCellRenderer(treeRenderer);
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Restores the previous pick, which needs the model attached above so its node can be
        // found.
        if (lastSelectedId != null) {
            selectPath(lastSelectedId);
        }
        return new JScrollPane(tree);
    }

    /**
     * ツリーモデルのルートノードを作成します。
     *
     * @return ツリーの最上位のノード
     */
    public static ConflictTreeNode createRootNode() {
        ModelDocument doc =
                AppContext.recentHistory.getCurrentProject().doc;
        ConflictTreeNode rootNode = new ConflictTreeNode();
        rootNode.setLabel("package");
        // The root holds a reference to the project model itself, with no presentation, and is
        // renamed after the document.
        rootNode.setUserObject(new PresentationRef(ElementUtil.getModel(doc)));
        BaseTreeModel.updateProjectName((DefaultMutableTreeNode)rootNode,
                doc.getDocumentName());
        return rootNode;
    }

    /**
     * ボタンパネルを作成します。
     *
     * @return ボタンパネル
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();

        JButton okButton = new JButton(
                translate("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(
                translate("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        // On macOS Cancel is placed before OK; elsewhere OK comes first.
        if (ResourceManager.isMacOs()) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);

        } else {
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }

        return buttonPanel;

    }

    /**
     * リソース文字列の取得。
     *
     * @param key リソースID
     * @return リソース文字列
     */
    private String translate(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            // A missing resource shows its key instead of failing, e.g. the raw
            // "projectview.button.ok.label".
            return key;
        }
    }

    /**
     * ボタンアクション処理
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {

            // 選択されたTreeNodeのIDを取得。
            TreePath path = tree.getSelectionPath();
            // OK with nothing selected closes the dialog and leaves selectedId unchanged.
            if (path == null) {
                this.dispose();
                return;
            }
            ConflictTreeNode node = (ConflictTreeNode)path.getLastPathComponent();
            PresentationRef ref =
                    (PresentationRef)node.getUserObject();
            // A presentation node yields the presentation's id and leaves selectedElement as it
            // was; a plain model node yields the element's id and the element.
            if (ref.getPresentation() != null) {
                selectedId = ref.getPresentation().getId();
            } else {
                selectedId = ref.getElement().getId();
                selectedElement = (UModelElement)ref.getElement();
            }
            // Only an OK with a selection updates the static memory; Cancel and an empty OK keep
            // the previous choice.
            lastSelectedId = selectedId;
        } else if (e.getActionCommand().equals("CANCEL")) {
            // 処理なし
        }
        this.dispose();
    }

    /**
     * 選択されたエレメントのIDを取得します。
     *
     * @return 選択されたエレメントのID
     */
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * 選択されたエレメントを取得します。
     *
     * @return 選択されたエレメント
     */
    public UModelElement getSelectedElement() {
        return selectedElement;
    }

    /**
     * 選択エレメントのIDを設定します。
     *
     * @param elementId 選択エレメントのID
     */
    public void setSelectedId(String elementId) {
        // Also moves the tree selection to that id; an id that matches nothing leaves the tree as
        // it is.
        selectedId = elementId;
        selectPath(selectedId);
    }

    private IExObservable findObservable(String id) {
        // Searches from the project document's root for an element or presentation with that id.
        return ElementUtil.findElementOrPresentationById(AppContext.recentHistory.getCurrentProject().doc.getRoot(), id);
    }

    /**
     * Tree上で指定されたエレメントを選択状態にします。
     *
     * @param id 指定エレメントのID
     */
    public void selectPath(String id) {
        ConflictTreeNode node = null;
        // The id is resolved against the whole current project, then mapped to its tree node by
        // element or by presentation.
        IExObservable elem = findObservable(id);
        if (elem instanceof UModelElement) {
            node = treeModel.getNode((UModelElement)elem);

        } else if (elem instanceof IUPresentation) {
            node = treeModel.findNode((IUPresentation)elem);
        }

        if (node != null) {
            TreePath dest = new TreePath(node.getPath());
            // Clearing first makes the next call a fresh selection even if dest was already
            // selected.
            tree.setSelectionPath(null);
            tree.setSelectionPath(dest);
            // The chosen node is left selected but collapsed.
            tree.collapsePath(dest);
        }
    }

}
