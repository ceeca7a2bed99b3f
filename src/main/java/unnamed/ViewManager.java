/*
 * Keeps one shared instance that tracks the application's open windows: the project pane, the
 * diagram window, the project window, the diagram editors, the graph windows, the property
 * windows, the aux and map windows and the overview. In the editor and graph window lists the last
 * entry is the active or front one: activation moves an entry to the end, and removal falls back
 * to the new last entry or to the project pane. Flag changes such as isEditor, isMapWindow,
 * IsPropertyWindow and isProjectWindow reach the PropertyChangeListeners added through
 * addViewListener. Entity store events rename or close the editors whose model element changed,
 * and selection changes in the active diagram editor are mirrored in the model tree, the front
 * graph window and the hierarchy view.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeTableModel;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEditable;

/**
 * エディタを管理する
 *
 */
public class ViewManager extends DiagramComponentBase
        implements EditorPrintable, PresentationHandler {

    private MainWindow projectPane;  // プロジェクトウィンドウ
    private DiagramViewPanel diagramWindow; // 図・表ウィンドウ
    private ModelPresenter projectWindow;
    /**
     * Kept in activation order: activateEditor moves an editor to the end, so the last entry is
     * the active one. Entries that are not DiagramEditorView can be mixed in.
     */
    private List editors   = new ArrayList(); // アクティブ状態の図編集ウィンドウ
    /**
     * The last entry is the front graph window; bringGraphWindowToFront reorders the list and
     * getLastGraphWindow reads its end.
     */
    private List graphWindows = new ArrayList(2); // 開いているグラフウィンドウ
    /**
     * Holds ViewController entries; the count going from 0 to 1, or back to 0, drives the
     * IsPropertyWindow flag.
     */
    private List propertyWindows = new ArrayList(); // 図ウィンドウPropertyWindowList
    private MapView auxWindow;
    private DiagramWindow mapWindow;
    private OverviewWindow overview; // デスクトップの全体ウィンドウ

    /**
     * Created by the first addViewListener call; until then fireFlagChanged sends nothing.
     */
    private PropertyChangeSupport changeSupport; // フラグ変更通知用

    private static ViewManager instance;
    /**
     * Static, but assigned in the private constructor, so it is null until getInstance has built
     * the instance; getUndoManager and getHistory return this same object.
     */
    private static UndoManager undoManager;

    private NameEditState nameEditState = new NameEditState(); // 名前編集の状態

    // コンストラクタ
    private ViewManager() {
        for (int i = 0; i < graphWindows.size(); i++) {
            graphWindows.add(null);
        }

        // Tooltips stay visible for 10000 ms before Swing hides them.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        undoManager = new UndoManager();
    }

    // 唯一のインスタンスを返す
    public static ViewManager getInstance() {
        // Builds the instance on the first call; later calls return the same object.
        if( instance == null )
            instance = new ViewManager();
        return instance;
    }

    /**
     * アクティブウィンドウを設定する。
     * @param win 設定するアクティブウィンドウ。
     */
    public void setActiveWindow(DiagramObserver win) {
        // Setting the already active window again does nothing, so updateActiveWindow does not
        // commit edits or reorder the lists.
        if (getActiveWindow() == win) {
            return;
        }
        super.setActiveWindow(win);
        updateActiveWindow(win);
    }

    // ============ プロジェクトウィンドウ関連 ==============
    public MainWindow getProjectPane() {
        return projectPane;
    }

    /**
     * Shows the team-server login state in the main window's status bar as logged out.
     */
    public void showLogin() {
        if (projectPane != null) {
            projectPane.setWindowParameters(false, "", "", "", false);
        }
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * @return the back and forward history of the editors (the undo manager of the views)
     */
    public UndoManager getHistory() {
        return undoManager;
    }

    // プロジェクトウィンドウを設定する
    public void setProjectPane(MainWindow projectPane) {
        // Null closes the current pane: it is deactivated and disposed before the field is
        // cleared, so a pane must have been set earlier.
        if (projectPane == null) {
            deactivateWindow(this.projectPane);
            this.projectPane.dispose();
        } else {
            activateWindow(projectPane);
        }
        this.projectPane = projectPane;
    }

    /**
     * 図・表ウィンドウの取得
     *
     * @return 図・表ウィンドウ
     */
    public DiagramViewPanel getDiagramWindow() {
        return diagramWindow;
    }

    /**
     * @return the project view (list view) of the diagram window
     */
    public ProjectView getProjectView() {
        // Requires a diagram window to be set.
        return diagramWindow.getListView();
    }

    /**
     * 図・表ウィンドウの設定
     *
     * @param pane 図・表ウィンドウ
     */
    public void setDiagramWindow(DiagramViewPanel pane) {
        diagramWindow = pane;
        activateWindow(diagramWindow);
    }

    /**
     * 図・表ウィンドウを閉じる
     */
    public void closeDiagramWindow() {

        // 設定されていなければ何もしない
        if (diagramWindow == null) {
            return;
        }

        // 図・表ウィンドウを閉じる
        deactivateWindow(diagramWindow);
        // When the closed window was the current one, currentWindow falls back to the project pane
        // instead of keeping the closed window.
        if (currentWindow == diagramWindow) {
            currentWindow = projectPane;
        }

        diagramWindow = null;
    }

    /**
     * プロジェクトウィンドウを閉じる
     */
    public void closeProjectWindow() {
        if (projectWindow != null) {
            // ディバイダの移動位置を覚えさせる
            int pos = (int) getProjectPane().getOutline().getDividerPosition();
            AppContext.viewPreferences.setInt("jude.projectView.jSplitPane.dividerLocation", pos);

            projectPane.getOutline().setLeftComponent(null);
            // The child window, the model and the view go through closeWindow, which picks the
            // close method by type; the presenter is disposed after them.
            closeWindow(projectWindow.getModel().getChildWindow());
            closeWindow(projectWindow.getModel());
            closeWindow(projectWindow.getView());
            projectWindow.dispose();
            projectWindow = null;
            fireFlagChanged("isProjectWindow", true, false);
            getProjectPane().getOutline().setDividerLocation(0);
        }
    }

    /**
     * Closes the windows of the closed project: every editor, the property windows, and the
     * project window with its diagram window and property view. The project pane stays.
     */
    public void clear() {
        closeAllEditors();
        closePropertyWindows();
        closeProjectWindow();
    }

    // ============ 図編集ウィンドウ関連 ==============

    // 現在アクティベートされている図編集エディタを返す。
    // なければ null を返す。
    public DiagramEditorView getActiveDiagramEditor() {
        int size = editors.size();
        if (size == 0) {
            return null;
        }
        // Only the last editor is checked. If it is not a DiagramEditorView, the result is null even
        // when an earlier one is.
        AbstractDiagramView edt = (AbstractDiagramView) editors.get(size - 1);
        if (edt instanceof DiagramEditorView) {
            return (DiagramEditorView) edt;
        }
        return null;
    }

    /**
     * 現在アクティベートされているエディタを返す。
     *
     * @return 最後に開いたエディタ
     */
    public AbstractDiagramView getActiveEditor() {
        int size = editors.size();
        if (size == 0) {
            return null;
        }
        return (AbstractDiagramView) editors.get(size - 1);
    }

    // アクティブ状態の図ウィンドウを返す。
    public List getDiagramEditors() {
        // Builds a new list holding only the DiagramEditorView entries, in activation order, so
        // changing it leaves the editor list untouched.
        List ret = new ArrayList();
        for (Object edt : editors) {
            if (edt instanceof DiagramEditorView) {
                ret.add(edt);
            }
        }
        return ret;
    }


    // 現在アクティベートされている図を再描画する。
    public void repaint() {
        DiagramEditorView editor = getActiveDiagramEditor();
        if (editor != null) {
            editor.repaintView();
        }
    }

    // 開いている全ての図を再描画する。
    public void redraw() {
        List list = getDiagramEditors();
        for (int i = 0; i < list.size(); i++) {
            ((DiagramEditorView) list.get(i)).repaintView();
        }
    }

    // アクティブ状態の図のIDを返す
    public String getDiagramIds() {
        // Joins the diagram ids with commas in activation order: ids A and B give "A,B", and no
        // diagram editor gives the empty string.
        String ret = "";
        List l = getDiagramEditors();
        for (int i = 0; i < l.size(); i++) {
            DiagramEditorView gd = (DiagramEditorView) l.get(i);
            if (i == 0) {
                ret = gd.getDiagram2().getId();
            } else {
                ret = ret + "," + gd.getDiagram2().getId();
            }
        }
        return ret;
    }

    // アクティブ状態の図ウィンドウのセットを返す。
    public List getEditors() {
        // Returns the live list, so changing it changes the manager's state.
        return editors;
    }

    /**
     * エディタをアクティブ状態にする。
     *
     * @param edt アクティブ状態にするエディタ
     *
     */
    public void activateEditor(AbstractDiagramView edt) {
        AbstractDiagramView before = getActiveEditor();
        // Runs only when a different editor was active before.
        if (before != null && before != edt) {
            undoManager.c(before);
        }

        // フローティング中のツールバーを元に戻す
        if (before != null) {
            JToolBar ubt = before.getToolBar();
            if (ubt != null && ubt.getUI() instanceof BasicToolBarUI) {
                BasicToolBarUI ui = (BasicToolBarUI) ubt.getUI();
                // A floating toolbar of the previous editor is docked back before the switch.
                if (ui.isFloating()) {
                    ui.setFloating(false, null);
                }
            }
        }

        // Removing and then adding moves the editor to the end, making it the active one without
        // adding a second entry.
        editors.remove(edt);
        editors.add(edt);

        // 図編集パネルの場合
        if (edt instanceof DiagramEditorView) {
            ((DiagramEditorView) edt).getController().setActive(true);
            ((DiagramEditorView) edt).getSelectionModel().focusView();
        }
        // Hides the editor's entry in the project pane; deactivateEditor shows it again.
        projectPane.setChildVisible(edt, false);

        // 他のエディタを非アクティベートする。
        for (int i = 0; i < editors.size() - 1; i++) {
            AbstractDiagramView editor = (AbstractDiagramView) editors.get(i);
            if (editor instanceof DiagramEditorView) {
                DiagramEditorView gd = (DiagramEditorView) editor;
                gd.cleanup();
                gd.getController().setActive(false);
            }
        }
        undoManager.a();
    }

    /**
     * エディタをウィンドウ管理リストに加える。
     * @param edt
     */
    public void addEditor(AbstractDiagramView edt) {

        // エディタのリストが空かどうかチェックし覚えておく。
        boolean isNotEmpty = (editors.size() != 0) ? true : false;

        // The new editor is appended, so it becomes the last entry before activateWindow runs;
        // isEditor fires only when the list was empty before.
        editors.add(edt);
        projectPane.addChild(edt);

        // 図編集パネルの場合
        if (edt instanceof DiagramEditorView) {
            DiagramEditorView gd = (DiagramEditorView) edt;
            // The manager registers itself with the diagram's selection model; removeEditor
            // removes it again.
            gd.getSelectionModel().addElement(this);
        }

        // アクティプウィンドウを設定する
        activateWindow(edt);
        if (!isNotEmpty) {
            fireFlagChanged("isEditor", false, true);
        }
    }

    // エディタをウィンドウ管理リストから外す。
    public void removeEditor(AbstractDiagramView edt) {
        // Edits are cleaned up before the editor leaves the pane and the list; its controller and
        // the editor itself are disposed last, after its selection registration is removed.
        edt.cleanup();
        projectPane.removeChild(edt);
        deactivateWindow(edt);
        // リストから外す
        editors.remove(edt);
        // 表示すべきエディタがなくなった場合
        if (editors.size() == 0) {
            // After the last editor goes, it is recorded in the history, the aux window and
            // isEditor flag are reset, and the project pane takes over.
            undoManager.c(edt);
            undoManager.a();
            // With no editor left, the project pane becomes active and the aux map is cleared and
            // redrawn.
            setActiveWindow(projectPane);
            if (auxWindow != null) {
                auxWindow.clearMap();
                auxWindow.updateMap();
            }
            fireFlagChanged("isEditor", true, false);
        } else {
            // The new last entry becomes active. This may be null if that entry is not a
            // DiagramEditorView.
            setActiveWindow(getActiveDiagramEditor());
        }

        // The project pane gets the new active diagram editor, which is null when no editor is
        // left or the last entry is not a diagram editor.
        projectPane.attachDiagram(getActiveDiagramEditor());

        // 図編集パネルの場合
        if (edt instanceof DiagramEditorView) {
            DiagramEditorView gd = (DiagramEditorView) edt;
            gd.getSelectionModel().removeElement(this);
        }
        // Every editor's frame goes with it, a use case description's as a diagram's.
        edt.getController().dispose();

        edt.dispose();
    }

    // 全てのウィンドウを閉じる
    public void closeAllEditors() {
        // Walks from the end because removeEditor shrinks the list; a forward loop would skip
        // entries.
        for (int i = editors.size() - 1; i >= 0; i--) {
            removeEditor((AbstractDiagramView) editors.get(i));
        }
    }

    // アクティブ状態からはずす。
    public void deactivateEditor(AbstractDiagramView edt) {
        getProjectPane().setChildVisible(edt, true);
        deactivateWindow(edt);
    }

    // ============ 俯瞰図ウィンドウ関連 ==============

    public MapView getAuxWindow() {
        return auxWindow;
    }

    /**
     * The map view follows the active editor while it is open, so it is activated on its own and
     * does not become the current window, which the next editor or window would take over.
     */
    public void setAuxWindow(MapView win) {
        this.auxWindow = win;
        // win must not be null, since onActivate is called on it.
        auxWindow.onActivate();
    }

    public void closeAuxWindow() {
        if (auxWindow == null) {
            return;
        }
        auxWindow.onDeactivate();
        auxWindow.dispose();
        auxWindow = null;
    }

    public void setMapWindow(DiagramWindow win) {
        // A null window is ignored and leaves the flag unchanged.
        if (win == null) {
            return;
        }
        mapWindow = win;
        fireFlagChanged("isMapWindow", false, true);
    }

    public DiagramWindow getMapWindow() {
        return mapWindow;
    }

    // 地図ウィンドウを閉じる
    public void closeMapWindow() {
        if (mapWindow == null) {
            return;
        }
        
        // The map's view is closed through closeWindow before the window is released and disposed.
        closeWindow(mapWindow.getView());
        mapWindow.release();
        mapWindow.dispose();
        mapWindow = null;
        fireFlagChanged("isMapWindow", true, false);
    }

    // ============ グラフウィンドウ関連 ==============

    // 現在アクティブとなっているグラフウィンドウを取得する。
    // なければ null を返す。
    public DiagramEditorPanel getLastGraphWindow() {
        if (graphWindows.size() > 0) {
            return (DiagramEditorPanel) graphWindows.get(graphWindows.size() - 1);
        } else {
            return null;
        }
    }

    // 指定したグラフのウィンドウをアクティブ状態にする
    public void bringGraphWindowToFront(DiagramEditorPanel window) {
        // アクティブなグラフにあたるウィンドウ
        graphWindows.remove(window);
        // Moves the window to the end, making it the front one; a window not yet listed is simply
        // appended.
        graphWindows.add(window);
    }

    // グラフウインドウをウィンドウマネージャに登録
    public void addGraphWindow(DiagramEditorPanel window) {
        // 覚えておく
        graphWindows.add(window);
        // The command handler is refreshed only when a diagram window exists.
        if (diagramWindow != null) {
            getCommandHandler().refresh();
        }
        // アクティプウィンドウを設定する
        activateWindow(window);
    }

    // グラフウィンドウをウィンドウマネージャから外す
    public void removeGraphWindow(DiagramEditorPanel window) {
            // The active window changes only when the removed window was the active one: to the
            // project pane if no graph window is left, otherwise to the new front one.
            deactivateWindow(window);
            // リストから外す
            graphWindows.remove(window);
            if (window == getActiveWindow()) {
                // 表示すべきエディタがなくなった場合
                if (graphWindows.size() == 0) {
                    setActiveWindow(projectPane);
                } else {
                    setActiveWindow(getLastGraphWindow());
                }
            }
        window.dispose();
    }

    /**
     * @return the property view, the front graph window that showElement fills, or null when
     *         there is none
     */
    public DiagramEditorPanel getPropertyView() {
        return getLastGraphWindow();
    }

    // ============ 図ウィンドウのプロパティウィンドウ関連 ==============

    public void addPropertyWindow(ViewController win) {
        propertyWindows.add(win);
        // Fires only for the first window; listeners must use the key "IsPropertyWindow" with a
        // capital I.
        if (propertyWindows.size() == 1) {
            fireFlagChanged("IsPropertyWindow", false, true);
        }
    }

    // インスペクタを閉じる
    public void closePropertyWindows() {
        // Iterates over an array copy because removePropertyWindow removes entries from the list.
        Object[] pw = propertyWindows.toArray();
        for (int i = 0; i < pw.length; i++) {
            removePropertyWindow((ViewController) pw[i]);
        }
    }

    public void removePropertyWindow(ViewController win) {
        propertyWindows.remove(win);
        // Activation returns to the window's presenter before the window is disposed; the presenter
        // then leaves the graph windows, so the property view is the front one again.
        setActiveWindow((DiagramObserver) win.getPresenter());
        closeWindow(win.getPresenter());
        win.dispose();
        // The flag is cleared only when the last property window is gone.
        if (propertyWindows.size() == 0) {
            fireFlagChanged("IsPropertyWindow", true, false);
        }
    }

    /**
     * プロパティウィンドウが存在するか否かを判定する。
     * @return プロパティウィンドウが存在するならtrue、そうでない場合はfalse。
     */
    public boolean hasPropertyWindows() {
        return propertyWindows.size() != 0;
    }

    // ================ OverviewWindow関連 ========================

    public OverviewWindow getOverview() {
        return overview;
    }

        public void setOverview(OverviewWindow ov) {
        overview = ov;
        activateWindow(overview);
    }

    // 全体図ウィンドウを閉じる
    public void closeOverview() {
        // If deactivation leaves no current window, the project pane becomes current.
        deactivateWindow(overview);
        overview = null;

        if (currentWindow == null) {
            currentWindow = projectPane;
        }
    }

    // ================その他のウィンドウ ==========================

    // 指定したウィンドウを閉じる
    public void closeWindow(DiagramObserver p) {
        // Picks the close method by type, tested in this order; any other observer is ignored.
        if (p instanceof DiagramEditorPanel) {
            removeGraphWindow((DiagramEditorPanel) p);
        } else if (p instanceof DiagramViewPanel) {
            closeDiagramWindow();
        } else if (p instanceof MapView) {
                        closeAuxWindow();
        }
    }

    public void startCommandHandler() {
        getCommandHandler().start();
    }

    public void stopCommandHandler() {
        getCommandHandler().stop();
    }

    private PartitionFactoryImpl getCommandHandler() {
        // Casts the inherited controller field, so the controller must be a PartitionFactoryImpl
        // or a ClassCastException is thrown.
        return (PartitionFactoryImpl) controller;
    }
    // ===========================================

    public void setLookAndFeel(String laf) throws
            ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            UnsupportedLookAndFeelException {
        // The look and feel is set first, so if laf cannot be loaded the exception is thrown
        // before any view changes; after a success every open window refreshes and the choice is
        // saved under "ui.look_and_feel".
        UIManager.setLookAndFeel(laf);
        if (projectPane != null) {
            projectPane.resetView();
        }
        if (auxWindow != null) {
            auxWindow.updateLookAndFeel();
        }
        if (overview != null) {
            overview.updateView();
        }
        List windows = getEditors();
        for (AbstractDiagramView edt : (List<AbstractDiagramView>)windows) {
            edt.updateLookAndFeel();
        }
        String key = "ui.look_and_feel";
        AppContext.viewPreferences.setString(key, laf);
    }

    public void onEntityEvent(EntityStoreEvent evt) {
        // 名称の変更の対応のため
        EditRecord[] units = evt.getEntityEditUnit();
        for (int i = 0; i < units.length; i++) {
            StateEditable se = units[i].getState();
            // Only diagrams, use cases, tagged values and the entry stored as "ProjectModel" in
            // the event's source are handled; other edit units are skipped.
            if (se instanceof UDiagram
                    || se instanceof UUseCase
                    || se instanceof UTaggedValue
                    || ((ModelDocument) evt.getSource()).getEntry("ProjectModel") == se) {
                UModelElement element = null;
                if (se instanceof UTaggedValue) {
                    // A tagged value stands for the element that owns it; a unit whose element
                    // carries a "create_description" tag is skipped.
                    element = ((UTaggedValue) se).getInvTaggedValue();
                                if (SimpleModelElement.getTaggedValue(element, "create_description") != null) {
                                        continue;
                                }
                } else {
                    element = (UModelElement) se;
                }
                // Edit type 1 leads to refreshEditorsFor and type 2 to closeEditorsFor; any other
                // type changes nothing.
                if (units[i].getType() == 1) {
                    refreshEditorsFor(element);

                } else if (units[i].getType() == 2) {
                    closeEditorsFor(element);
                }
            }
        }

        // After all units, the diagram window's selection handler is refreshed once, when both
        // exist.
        if (getDiagramWindow() != null) {
            EditableItem sCtrl = getDiagramWindow().createSelectionHandler();
            if (sCtrl != null) {
                sCtrl.refresh();
            }
        }
    }

    private void closeEditorsFor(UModelElement element) {
        // Works on an array copy because removeEditor changes the editor list during the loop;
        // targets are compared by identity.
        AbstractDiagramView[] edt =
                (AbstractDiagramView[]) editors.toArray(
                new AbstractDiagramView[editors.size()]);
        for (int i = 0; i < edt.length; i++) {
            AbstractDiagramView e = edt[i];
            if (e.getTarget() == element) {
                this.removeEditor(e);
            }
        }
    }

    private void refreshEditorsFor(UModelElement element) {
        for (int i = 0; i < editors.size(); i++) {
            AbstractDiagramView e = (AbstractDiagramView) editors.get(i);
            if (e.getTarget() == element) {
                // An editor whose target is the element is renamed and retitled. When the element
                // is a UModel, every diagram editor is also renamed from its own diagram, so a
                // model change reaches all of them.
                e.setName(LanguageAliasUtil.formatName(element));
                projectPane.updateTitle(e);
            }
            if (element instanceof UModel && e instanceof DiagramEditorView) {
                e.setName(LanguageAliasUtil.formatName(((DiagramEditorView) e).getDiagram2()));
                projectPane.updateTitle(e);
            }
        }
    }

    public void handle(SelectionChangeEvent event) {
        // Expects an active diagram editor, since gd is used without a null check.
        DiagramEditorView gd = this.getActiveDiagramEditor();
        UElement element = null;

        this.selectInTree(gd);

        Object[] components = gd.getSelectedObjects();
        if (components.length > 0) {
            PresentationRef pc = (PresentationRef) components[0];
            element = pc.getElement();

            // The selection counts only when every selected presentation has the same element; a
            // mixed selection returns after the tree sync. Example: two shapes of one class show
            // that class, while a class and a note show nothing new.
            boolean selectedSame = true;
            for (int i = 1; i < components.length; i++) {
                UElement e = ((PresentationRef) components[i]).getElement();
                if (element != e) {
                    selectedSame = false;
                    break;
                }
            }

            if (!selectedSame) {
                return;
            }

            // A selected frame, like an empty selection, stands for the diagram itself.
            if (pc.getPresentation() instanceof IFramePresentation) {
                element = gd.getDiagram2();
            }
        } else if (components.length == 0) {
            element = gd.getDiagram2();
        }

        if (element != null) {
            showElement(element);
            showHierarchy(element);
        }
    }

    private void selectInTree(DiagramEditorView gd) {

        // Only the first presentation is looked up, and only when the preference is on and the
        // session's active view is an AliasView showing its tree.
        UPresentation[] components = gd.getPresentations();
        if (components.length > 0) {
            UPresentation ip = components[0];
            // 設定よりツリーと図の同期が指示されている場合
            if (AppContext.viewPreferences.getBooleanWithDefault("ui.alias.group.basic.sync_with_diagram_selection")) {

                DiagramObserver pane = AppContext.sessionManager.getDiagramWindow().getActiveView();
                if (!(pane instanceof AliasView)) {
                    return;
                }

                AliasView wPane = (AliasView) pane;
                if (wPane.isTreeShown()) {
                    ConflictTreeNode uMNode = this.findTreeNode(wPane.getTreeModel(), ip);
                    // When the presentation has no tree node, the lookup falls back by element
                    // kind: for a relationship, the path presentation whose name label is the
                    // selected one; for a link, its first presentation; otherwise the element
                    // itself. Nothing is selected when that also fails.
                    if (uMNode == null) {
                        UElement element = getFirstElement(gd);

                        if (element instanceof URelationship) {
                            URelationship link = (URelationship) element;
                            IUPresentation presentation = (IUPresentation) ip;

                            IUPresentation path = findPathPresentation(link, presentation);
                            uMNode = this.findTreeNode(wPane.getTreeModel(), path);
                        } else if (element instanceof ULink) {
                            List path = ((UModelElement) element).getPresentations();
                            IUPresentation presentation = (IUPresentation) path.get(0);
                            uMNode = this.findTreeNode(wPane.getTreeModel(), presentation);
                        } else {
                            uMNode = this.findTreeNode(wPane.getTreeModel(), element);
                        }
                        if (uMNode == null) {
                            return;
                        }
                    }
                    TreePath tp = new TreePath(uMNode.getPath());

                    ModelView gt = (ModelView) wPane.getTreeComponent().getComponent();
                    ModelTreeView tree = gt.getTree();
                    // Clearing first means setting the path is a change even when it was already
                    // selected, so selection listeners are notified.
                    tree.setSelectionPath(null);
                    tree.setSelectionPath(tp);
                    tree.scrollPathToVisible(tp);
                    // The tree row is also selected in the table component and scrolled into view.
                    int row = tree.getRowForPath(tp);
                    gt.changeSelection(row, 0, false, false);
                    gt.scrollRectToVisible(gt.getCellRect(row, 0, false));
                }
            }
        }
    }

    private IUPresentation findPathPresentation(URelationship link, IUPresentation presentation) {
        // Returns the first path presentation of the relationship whose name presentation is the
        // given one, or null.
        for ( IPathPresentation pathPresentation : (List<IPathPresentation>)link.getPresentations()) {
            if (pathPresentation.getNamePresentation() == presentation) {
                return (IUPresentation) pathPresentation;
            }
        }
        return null;
    }

    private UElement getFirstElement(DiagramEditorView gd) {
        Object[] componets = gd.getSelectedObjects();
        if (componets.length > 0) {
            PresentationRef pc = (PresentationRef) componets[0];
            return pc.getElement();
        }
        return null;
    }

    /**
     * getNodes gives either a single node or a list of nodes. From a list, a node that has a parent
     * is preferred; otherwise the first node is returned.
     */
    private ConflictTreeNode findTreeNode(AliasTreeTableModel um, Object component) {
        Object component1 = um.getNodes(component);
        if (component1 instanceof ConflictTreeNode) {
            return (ConflictTreeNode) component1;
        }
        if (component1 instanceof List) {
            for (ConflictTreeNode mc : (List<ConflictTreeNode>) component1) {
                
                if (mc.getParent() != null) {
                    return mc;
                }
            }
            return (ConflictTreeNode) ((List) component1).get(0);
        }
        return null;
    }

    public void showHierarchy(UElement element) {
        if (element == null) {
            return;
        }

        if (getDiagramWindow() == null) {
            return;
        }
        // The hierarchy view is cleared for any element but filled only for packages and for
        // classifiers that are not classifier roles.
        SecondaryViewModel gv = getDiagramWindow().getSecondaryViewModel();
        if (gv == null) {
            return;
        }
        gv.clear();
        if ((element instanceof UClassifier && !(element instanceof UClassifierRole))
                || (element instanceof UPackage)) {
            gv.setGeneralization((UGeneralizableElement) element);
        }
    }

    public void showElement(UElement element) {
        // Does nothing in headless mode or when no graph window is open.
        if (AppContext.headlessMode) {
            return;
        }
        DiagramEditorPanel dd = getLastGraphWindow();
        if (dd != null) {
            dd.propagateElement(element);
        }
    }

    public void updateActiveWindow(DiagramObserver window) {

        // エディットモードを解除する
        commitEdits();

        // An editor is activated and moved to the end; a diagram editor is also attached to the
        // project pane and applied to the aux map. A graph window moves to the front, and any
        // other observer only gets the edit commit.
        if (window instanceof AbstractDiagramView) {
            activateEditor((AbstractDiagramView) window);
            // 図編集パネルの場合
            if (window instanceof DiagramEditorView) {
                DiagramEditorView gd = (DiagramEditorView) window;
                projectPane.attachDiagram(gd);
                if (auxWindow != null) {
                    auxWindow.applySelection(gd);
                }
            }
        } else if (window instanceof DiagramEditorPanel) {
            this.bringGraphWindowToFront((DiagramEditorPanel) window);
        }
    }

    public void commitEdits() {
        List windows = getEditors();
        for (AbstractDiagramView edt : (List<AbstractDiagramView>)windows) {
            // Ends editing in every editor, then clears the diagram window's item cache.
            edt.cleanup();
        }

        if (diagramWindow != null) {
            diagramWindow.clearItemCache();
        }
    }

    public void fireFlagChanged(String key, boolean oldValue, boolean newValue) {
        // Equal old and new values send nothing.
        if (changeSupport != null && oldValue != newValue) {
            changeSupport.firePropertyChange(
                    key, (oldValue) ? Boolean.TRUE : Boolean.FALSE,
                    (newValue) ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * ステータス・フラグの変更を通知するリスナーを登録する。
     * @param l PropertyChnageListener
     *
     */
    public synchronized void addViewListener(PropertyChangeListener l) {
        // Synchronized so that concurrent first registrations create only one support object.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(l);
    }

    /**
     * ステータス・フラグの変更を通知するリスナーの登録を解除する。
     * @param l PropertyChnageListener
     *
     */
    public synchronized void removeViewListener(PropertyChangeListener l) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(l);
        }
    }

    public ModelPresenter getProjectWindow() {
        return projectWindow;
    }

    public void setProjectWindow(ModelPresenter projectWindow) {
        this.projectWindow = projectWindow;
        // Fires even when a project window was already set; closeProjectWindow sends the reverse
        // change.
        fireFlagChanged("isProjectWindow", false, true);
    }

    /**
     * Brings the model tree (the structure view) to the front of the project view.
     */
    public void showProjectView() {
        if (diagramWindow != null) {
            // The main view is both activated and selected in the diagram window.
            diagramWindow.activateView(diagramWindow.getMainView());
            diagramWindow.selectView(diagramWindow.getMainView());
        }
    }

    public ProjectEventListener createController() {
        // Each call creates a new controller through the element factory.
        return AppContext.elementFactory.createPartitionFactory();
    }

    public Project getCurrentProject() {
        return AppContext.recentHistory.getCurrentProject();
    }

    /**
     * @return the state of the diagram editing, which this manager keeps
     */
    public ViewManager getDiagramState() {
        return this;
    }

    public NameEditState getNameEditState() {
        return nameEditState;
    }
}
