/*
 * Helpers that act on the application's current session through AppContext. They repaint diagrams
 * and commit edits, open, reload and reset projects, control model-tree editing and collect the
 * current selection. Several methods return early when AppContext reports the project closed. The
 * selection methods read PresentationRef entries from the active diagram editor or the diagram
 * window and take the element, the presentation or the extra data from each. The active flag is
 * only stored and returned here.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.QualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ModelEditorUtils {
    private static ModelEditorUtils instance = null;
    private boolean active = false;

    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static ModelEditorUtils getInstance() {
        // The instance is created on the first call, and later calls return that same instance.
        if (instance == null) {
            instance = new ModelEditorUtils();
        }
        return instance;
    }

    /**
     * 編集中を表す状態を設定します。
     * @param active 編集中の場合は真を、それ以外は偽を指定します。
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 編集中の場合は真を返します。
     * @return 編集中の場合は真を、それ以外は偽
     */
    public boolean isActive() {
        return active;
    }

    /**
     * ダイアグラムを編集可能な状態に設定します。
     * @param editable 編集可能の場合は真を指定します。
     */
    public void setDiagramEditable(boolean editable) {
        // Returns early when the project is closed, so no session window is touched in that state.
        if (AppContext.isProjectClosed()) {
            return;
        }
        AppContext.sessionManager.getDiagramWindow().getMainViewModel().setTreeEditable(editable);
    }

    /**
     * ダイアグラムを再描画します。
     */
    public void repaintDiagram() {
        if (AppContext.isProjectClosed()) {
            return;
        }
        AppContext.sessionManager.repaint();
    }

    /**
     * ダイアグラムを全て再描画します。
     */
    public void redrawAll() {
        if (AppContext.isProjectClosed()) {
            return;
        }
        AppContext.sessionManager.redraw();
    }

    /**
     * プロジェクトを開きます。
     * @param project プロジェクト
     */
    public void openProject(Project project) {
        // Does nothing when there is no project pane.
        MainWindow mw = AppContext.sessionManager.getProjectPane();
        if (mw != null) {
            mw.setProject(project);
        }
    }

    /**
     * メインウィンドウのタイトルを現在のプロジェクトに合わせて更新します。
     */
    public void refresh() {
        MainWindow mw = AppContext.sessionManager.getProjectPane();
        if (mw != null) {
            mw.updateTitle();
        }
    }

    /**
     * 現在のプロジェクトの状態を初期化します。
     * アンドゥ可能な編集を消去し、未変更とみなします。
     */
    public void resetState() {
        // Reads the current project from the recent history, clears its undoable edits and marks
        // its document unmodified.
        Project project = AppContext.recentHistory.getCurrentProject();
        project.clearAllUndoableEdit();
        project.doc.setModified(false);
    }

    /**
     * モデルツリーで選択されている場合は真を返します。
     * @return 図・表ウィンドウがアクティブで、そのツリーのビューが選択されている場合は真
     */
    public boolean isModelTreeSelection() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        // True only when the diagram window exists, is the active window and shows a ViewPanelBase
        // as its active view.
        return panel != null
                && AppContext.sessionManager.getActiveWindow() == panel
                && panel.getActiveView() instanceof ViewPanelBase;
    }

    /**
     * ダイアグラムへの編集を反映します。
     */
    public void finishEditing() {
        if (AppContext.isProjectClosed()) {
            return;
        }
        AppContext.sessionManager.commitEdits();
    }

    /**
     * ダイアグラムの表示倍率を標準にします。
     */
    public void setDefaultZoom() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        // Returns without effect when either the diagram window or its view model is missing.
        if (panel == null) {
            return;
        }
        DiagramOption viewModel = panel.getMainViewModel();
        if (viewModel != null) {
            viewModel.startEditing(1);
        }
    }

    /**
     * 選択された要素セットを収集します。
     * @param targetKey 空以外を指定された場合はアソシエーションエンドリストを含めます。
     * @return 選択された要素セット
     */
    public Set collectSelectedElements(String targetKey) {
        Set set = new HashSet();
        Object[] selectionList =
                AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

        // An empty or null selection yields an empty set.
        if (selectionList == null || selectionList.length == 0) {
            return set;
        }

        for (int i = 0; i < selectionList.length; i++) {
            // Each selected object must be a PresentationRef, or the cast throws
            // ClassCastException.
            PresentationRef holder = (PresentationRef) selectionList[i];
            UElement element = holder.getElement();
            IUPresentation presentation = holder.getPresentation();
            Object data = holder.getExtra();

            // An entry is dropped only when targetKey is null, its element is a UAssociationEnd
            // and its presentation is not an IPartPresentation.
            if ((targetKey != null || !(element
                    instanceof UAssociationEnd))
                    || (presentation instanceof IPartPresentation)) {
                // With targetKey null, a stereotype whose first extended element is a UExtend or
                // UInclude is skipped. Other stereotypes are kept and never reach the submachine
                // test below.
                if ((targetKey == null)
                        && (element instanceof UStereotype)) {
                    List extendedElements = ((UStereotype) element).getExtendedElements();
                    if (!extendedElements.isEmpty()) {
                        UModelElement tmpElement
                                = (UModelElement) extendedElements.get(0);
                        if ((tmpElement instanceof UExtend)
                                || (tmpElement instanceof UInclude)) {
                            continue;
                        }
                    }
                } else if ((targetKey == null)
                        && (element == null)
                        && (presentation != null)
                        ? (presentation instanceof IFramePresentation)
                        || ((!(presentation instanceof IMMTopicPresentation))
                        && (!(presentation instanceof IMMLinkPresentation))
                        && (!(presentation instanceof TextPresentation))
                        && (!(presentation instanceof RectPresentation))
                        && (!(presentation instanceof LinePresentation))
                        && (!(presentation instanceof ImagePresentation)))
                        : "submachineStateInclude".equals(data)) {
                    // Reached when the conditional above holds. For element-less entries with
                    // targetKey null and a presentation, that happens when the presentation is a
                    // frame or is none of the six topic, link, text, rect, line and image kinds.
                    // For every other entry it happens when the extra data equals
                    // "submachineStateInclude".
                    continue;
                }

                // The element is preferred over the presentation, and entries with neither are
                // dropped. The set removes duplicates.
                if (element != null) {
                    set.add(element);
                } else if (presentation != null) {
                    set.add(presentation);
                }
            }
        }
        return set;
    }

    /**
     * 選択された注釈点セットを収集します。
     * @param targetKey 空以外を指定された場合は修飾部ボックス表示を含めます。
     * @return 選択された注釈点セット
     */
    public List collectNoteAnchors(String targetKey) {
        List list = new ArrayList();
        Object[] selectionList =
                AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

        if (selectionList == null || selectionList.length == 0) {
            return list;
        }

        for (int i = 0; i < selectionList.length; i++) {
            PresentationRef holder = (PresentationRef) selectionList[i];
            UElement element = holder.getElement();
            if ((targetKey == null)
                    && (element instanceof UAssociationEnd)
                    && (holder.getPresentation() instanceof QualifierBoxPresentation)) {
                continue;
            }
            // Only element-less selections whose presentation is a NoteAnchorPresentation are
            // collected, in selection order.
            if (element == null) {
                IUPresentation presentation = holder.getPresentation();
                if (presentation instanceof NoteAnchorPresentation) {
                    list.add(presentation);
                }
            }
        }
        return list;
    }

    /**
     * 選択された要素から、サブマシン状態のサブマシンをリストに収集します。
     * @return サブマシンリスト
     */
    public List collectSubmachineModels() {
        List submachineList = new ArrayList();
        Object[] selectionList =
                AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

        if (selectionList == null || selectionList.length == 0) {
            return submachineList;
        }

        for (int i = 0; i < selectionList.length; i++) {
            PresentationRef holder = (PresentationRef) selectionList[i];
            // Entries marked "submachineStateInclude" contribute the model of their presentation,
            // so that presentation must be non-null.
            if ("submachineStateInclude".equals(holder.getExtra())) {
                submachineList.add(holder.getPresentation().getModel());
            }
        }
        return submachineList;
    }

    /**
     * プロジェクトをリロードします。
     * @param project プロジェクト
     */
    public void reloadProject(Project project) {
        // The project pane's wrapper must be an ElementKey. The session manager is registered
        // again as a store listener of the project's document. The item cache is cleared before
        // the views are refreshed, and the title and menu state are updated last.
        AppContext.sessionManager.closeAllEditors();
        ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent()
                .requestFocus();
        project.doc.addStoreListener(AppContext.sessionManager);
        AppContext.sessionManager.getDiagramWindow().clearItemCache();
        AppContext.sessionManager.getDiagramWindow().refreshViews();
        AppContext.sessionManager.getProjectPane().updateTitle();
        AppContext.sessionManager.getProjectPane().updateMenuState();
    }

    /**
     * 選択されているノードのデータを返します。
     * @return 選択されているノードのデータ
     */
    public Object getSelectedNode() {
        Object result = null;
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        if (!(panel.getActiveView() instanceof ViewPanelBase)) {
            return null;
        }

        // getEditingPath is null unless a tree cell is being edited, so this returns an element
        // only during editing.
        TreePath path = getTree((ViewPanelBase) panel.getActiveView()).getEditingPath();
        if (path == null) {
            return null;
        }

        Object lastNode = path.getLastPathComponent();
        if (lastNode instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) lastNode;
            // For the root node an error is reported through ErrorReporter before its user object
            // is read as a PresentationRef.
            if (treeNode.isRoot()) {
                ErrorReporter.reportImpossibleAction();
            }
            result = ((PresentationRef) treeNode.getUserObject()).getElement();
        } else {
            return null;
        }

        return result;
    }

    /**
     * 選択されているノードのセル値を返します。
     * @return 選択されているノードのセル値
     */
    public Object getCellEditorValue() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        if (!(panel.getActiveView() instanceof ViewPanelBase)) {
            return null;
        }
        // Returns the current value of the tree's cell editor, or null when the active view is not
        // a ViewPanelBase.
        return getTree((ViewPanelBase) panel.getActiveView()).getCellEditor().getCellEditorValue();
    }

    /**
     * ツリーを編集可能または不可に設定します。
     * @param enabled 有効にする場合は真
     */
    public void setTreeEditable(boolean enabled) {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        if (!(panel.getActiveView() instanceof ViewPanelBase)) {
            return;
        }
        getTree((ViewPanelBase) panel.getActiveView()).setEditable(enabled);
    }

    private JTree getTree(ViewPanelBase view) {
        // The view's wrapper must be a TreeHelper whose component is a JTree.
        return (JTree) ((TreeHelper) view.getWrapper()).getComponent();
    }

    /**
     * 現在選択されているモデルを返します。
     * @return 現在のモデル
     */
    public UModelElement getCurrentModel() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        return panel.getSelectedModelElement();
    }

    /**
     * 選択された要素のセットを返します。
     * @return 選択された要素のセット
     */
    public Set getSelectedElements() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        return panel.getSelectedModelElements();
    }

    /**
     * 選択されたアイテムのセットを返します。
     * @return 選択されたアイテムのセット
     */
    public Set getSelectedPresentations() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        return panel.getSelectedItems();
    }

    /**
     * 選択された対象の最初のオブジェクトを返します。
     * @return 選択された最初のオブジェクト
     */
    public Object getFirstSelectedObject() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        Object[] selections = panel.getSelectedObjects();
        if ((selections == null) || (selections.length == 0)) {
            return null;
        }

        // Only the first selection counts; if it is not an PresentationRef the result is null even
        // when later entries are.
        if (selections[0] instanceof PresentationRef) {
            // The result is the extra data of the first selection, not its element.
            return ((PresentationRef) selections[0]).getExtra();
        }

        return null;
    }

    /**
     * 選択されたタグ付き値要素を取得します。
     * @return タグ付き値または null
     */
    public UTaggedValue getSelectedTaggedValue() {
        DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
        Object[] selections = panel.getSelectedObjects();
        if ((selections == null) || (selections.length == 0)) {
            return null;
        }

        if (selections[0] instanceof PresentationRef) {
            UElement element = ((PresentationRef) selections[0]).getElement();
            // Yields a tagged value only when the first selection's element is a UTaggedValue.
            if (element instanceof UTaggedValue) {
                return (UTaggedValue) element;
            }
        }

        return null;
    }
}
