package unnamed;

import JP.co.obnevio.caddies.jomt.jview.AliasTreeTableModel;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JButton;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * エイリアスビュー。<br>
 * モデル要素の名前と二つのエイリアスをツリーテーブル(ModelView)で表示し、編集させる。
 * The tree-table model is an AliasTreeTableModel registered as a store listener of the document,
 * so the rows follow the edits of the model. The view model is an EmptyNode wrapping the
 * ModelView.
 */
public class AliasView extends DiagramComponentBase {

    /**
     * 名前の列。ツリーが描画する。
     */
    private static final int NAME_COLUMN = 0;

    // このビューを持つプロジェクトビュー。ツールバーのアクションを受ける。
    private DiagramViewPanel viewPanel;

    // 表示しているドキュメント
    private ModelDocument document;

    // ツリーテーブルのモデル
    private AliasTreeTableModel treeModel;

    // ツリーテーブル
    private ModelView modelView;

    // ツリーテーブルを包むビューモデル
    private EmptyNode viewModel;

    // 図の選択と同期するかのチェックボックス
    private JCheckBox syncCheckBox;

    /**
     * コンストラクタ
     *
     * @param viewPanel このビューを持つプロジェクトビュー
     * @param document 表示するドキュメント
     */
    public AliasView(DiagramViewPanel viewPanel, ModelDocument document) {
        super();
        this.viewPanel = viewPanel;
        this.document = document;
        // On this first build treeModel is still null, so releaseModel returns at once.
        buildView(document);
    }

    /**
     * フィルタを使えるかを返す。要素フィルタ(jude.filter_manager)が生成できるときに使える。
     *
     * @return 使える場合は true
     */
    public static boolean isFilterEnabled() {
        return FilterManagerProvider.getFilterManager() != null;
    }

    /**
     * ビューを構築する。前に構築したモデルはドキュメントから外して捨てる。
     *
     * @param store 表示するドキュメント
     */
    public void buildView(EntityStore store) {
        // releaseModel detaches the old model from the document field, not from this store.
        releaseModel();

        ConflictTreeNode root = new ConflictTreeNode();
        root.setLabel("package");
        // getPresentationRefAt casts every node's user object to PresentationRef, so the root must
        // hold one as well.
        root.setUserObject(new PresentationRef(ElementUtil.getModel(store)));
        BaseTreeModel.updateProjectName((DefaultMutableTreeNode) root,
                store.getDocumentName());

        // Column 0 is drawn by the tree and holds the name; column 1 is the element's label and
        // is never edited; columns 2 and 3 are the two aliases.
        String[] columnNames = {
            translate("projectview.alias.column.name.label"),
            "",
            translate("projectview.alias.column.alias1.label"),
            translate("projectview.alias.column.alias2.label")};
        // These entries line up by index with columnNames and columnClasses, so all three arrays
        // must keep four entries in the same order.
        String[] editors = {"name", null, "alias1", "alias2"};
        Class[] columnClasses = {
            TreeTableModel.class, String.class, String.class, String.class};
        treeModel = new AliasTreeTableModel(root, columnNames, columnNames,
                editors, columnClasses);
        treeModel.refreshAll();

        modelView = new ModelView(treeModel);
        // releaseModel removes this listener before it clears the model.
        treeModel.addTreeModelListener(modelView);
        ModelTreeView tree = modelView.getTree();
        tree.setShowsRootHandles(true);
        ModelTreeCellRenderer renderer = new ModelTreeCellRenderer();
        tree.setCellRenderer(renderer);
        tree.setCellEditor(new IconTreeCellEditor(tree, renderer));

        // These two registrations follow the model's edits and renames. They must stay paired with
        // the two removals in releaseModel.
        store.addStoreListener(treeModel);
        store.addPropertyChangeListener("documentName", treeModel);

        viewModel = new EmptyNode(modelView);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(modelView), BorderLayout.CENTER);
        // Each rebuild replaces the context with a new panel and a new tool bar.
        setContext(new ComponentWrapper(panel));
    }

    /**
     * ツールバーを作成する。ボタンのアクションはプロジェクトビューが受ける。
     */
    private JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        bar.setBorder(null);
        bar.setFloatable(false);

        JButton filterButton = new JButton("FILTER");
        filterButton.setActionCommand("FILTER");
        // The enabled state is decided once, when the tool bar is built.
        filterButton.setEnabled(isFilterEnabled());
        filterButton.addActionListener(viewPanel);

        // The check box starts from the stored setting; the panel stores it again on every click.
        syncCheckBox = new JCheckBox(
                translate("ui.alias.group.basic.sync_with_diagram_selection.label"),
                AppContext.viewPreferences.getBooleanWithDefault(
                        "ui.alias.group.basic.sync_with_diagram_selection"));
        syncCheckBox.setActionCommand("Check");
        syncCheckBox.addActionListener(viewPanel);

        bar.add(filterButton);
        bar.add(syncCheckBox);
        return bar;
    }

    /**
     * モデルをドキュメントから外し、ツリーテーブルから切り離す。
     */
    private void releaseModel() {
        // Before the first build, or after a release, there is nothing to detach, so repeated
        // calls such as dispose after a release do nothing.
        if (treeModel == null) {
            return;
        }
        document.removeStoreListener(treeModel);
        document.removePropertyChangeListener("documentName", treeModel);
        treeModel.removeTreeModelListener(modelView);
        // The view is no longer a listener when the model is emptied.
        treeModel.clear();
        modelView.releaseView();
        // modelView and viewModel stay set after a release. Only treeModel becomes null, and
        // isTreeShown tests it.
        treeModel = null;
    }

    /**
     * 図の選択とツリーの選択を同期するかを返す。
     *
     * @return 同期する場合は true
     */
    public boolean isSyncWithDiagramSelection() {
        return syncCheckBox.isSelected();
    }

    /**
     * @return ツリーテーブルを包むビューモデル(EmptyNode)
     */
    public SizeProvider getViewModel() {
        return viewModel;
    }

    /**
     * @return ツリーテーブルを包むビューモデル(EmptyNode)
     */
    public EmptyNode getTreeComponent() {
        return viewModel;
    }

    /**
     * @return ツリーテーブルのモデル
     */
    public AliasTreeTableModel getTreeModel() {
        return treeModel;
    }

    /**
     * @param treeModel ツリーテーブルのモデル。外したときは null
     */
    public void setTreeModel(AliasTreeTableModel treeModel) {
        this.treeModel = treeModel;
    }

    /**
     * Only a view with a model and a table on screen is shown; the tree selection follows the
     * diagram only then.
     *
     * @return ツリーが画面に表示されている場合は true
     */
    public boolean isTreeShown() {
        // The null test must come first, because modelView stays set after releaseModel.
        return treeModel != null && modelView.isShowing();
    }

    /**
     * @return 表示しているドキュメント
     */
    public ModelDocument getDocument() {
        return document;
    }

    /**
     * 指定位置の行のノードが持つ参照を返す。
     *
     * @param x ツリーテーブル上のx座標
     * @param y ツリーテーブル上のy座標
     * @return ノードの参照。行が無い場合は null
     */
    public PresentationRef getPresentationRefAt(int x, int y) {
        int row = modelView.rowAtPoint(new Point(x, y));
        // rowAtPoint returns -1 when the point is below the last row.
        if (row < 0) {
            return null;
        }
        // The tree draws column 0, so a table row is also the tree row with the same index.
        TreePath path = modelView.getTree().getPathForRow(row);
        DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) path.getLastPathComponent();
        return (PresentationRef) node.getUserObject();
    }

    /**
     * 選択しているノードの名前の編集を始める。ルートは編集できない。
     */
    public void saveEdits() {
        ModelTreeView tree = modelView.getTree();
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) path.getLastPathComponent();
        // The root holds the project, not an element. Its name is not edited here; the user gets
        // an error report instead.
        if (node.isRoot()) {
            ErrorReporter.reportImpossibleAction();
            return;
        }
        // The tree row of the selected path is used as the table row, and editing starts in the
        // name column.
        modelView.editCellAt(tree.getRowForPath(path), NAME_COLUMN);
    }

    /**
     * フォーカスを失ったら、編集中のセルの値を確定する。
     *
     * @param e フォーカスイベント
     */
    public void handleFocusLost(FocusEvent e) {
        if (!modelView.isEditing()) {
            return;
        }
        TableCellEditor editor = modelView.getCellEditor();
        if (editor != null) {
            // The result is ignored, so a value the editor rejects leaves the cell in editing.
            editor.stopCellEditing();
        }
    }

    /**
     * ビュータイトルを取得する。
     *
     * @return ビュータイトル
     */
    public String getTitle() {
        return translate("projectview.view.alias.label");
    }

    public void dispose() {
        // The model is detached from the document before the superclass disposes the view.
        releaseModel();
        super.dispose();
    }

    /**
     * 翻訳された文字列を返す。
     * @param key 文字列を表すキー
     * @return キーに応じた文字列。無い場合はキー
     */
    private String translate(String key) {
        return GuiFactory.translate(key);
    }
}
