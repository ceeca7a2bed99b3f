/*
 * Builds and coordinates the project views shown in one panel. The constructor loads the resource
 * bundle, hands the action map to the ProjectPanelPresenter held in the inherited controller, then
 * creates each view and refreshes. Every view goes through addView, which registers it with the
 * base class and as a presenter observer, so both lists stay in step. Selection queries start from
 * getActiveView, which matches the presenter's current component against each view's wrapped
 * component, and derive model elements or presentations from PresentationRef entries. Requests to
 * show packages, classifiers, diagrams and popups go to the presenter, and popup menus are built
 * once per name and cached.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectViewMode;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.Action;

/**
 * Hosts the project views, their actions and a popup menu cache, and keeps the ProjectPanelPresenter
 * observers in step with the views that were added.
 */
public class DiagramViewPanel extends DiagramComponentBase implements
        ActionListener {

    /**
     * アイテムキャッシュです。
     */
    private class ItemCache {
        /**
         * Maps a menu name to the PopupMenu built for it; an entry is added the first time that
         * name is looked up.
         */
        private Map cache;

        public ItemCache() {
            cache = new HashMap();
        }

        /**
         * Returns the stored menu for the name, or asks the presenter's createMenu for one and
         * stores it, so later lookups with the same name return the same instance.
         */
        public PopupMenu lookup(String name) {

            PopupMenu item = (PopupMenu)cache.get(name);
            if (item == null) {
                item =
                        DiagramViewPanel.getEditorPanel(DiagramViewPanel.this)
                                .createMenu(name);
                cache.put(name, item);
            }

            return item;
        }

        public void clear() {
            // The entries stay in the map; each cached menu is set non-editable, so later lookups
            // still return the same menu objects.
            Iterator iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                ((PopupMenu)iterator.next()).setEditable(false);
            }
        }
    }

    /**
     * フィルターの状態を設定する。
     * 
     * @param filtering フィルター中であれば true
     */
    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }
    
    /**
     * フィルターの状態を取得する。
     * 
     * @return フィルター中であれば true
     */
    public boolean isFiltering() {
        return this.filtering;
    }    

    /**
     * プロジェクトを管理する。
     */
    private Project project;

    /**
     * ItemCache
     */
    private ItemCache itemCache = new ItemCache();

    /**
     * Structure ViewPanel
     */
    private StructureViewPanel structureView;

    /**
     * InheritanceView
     */
    private InheritanceView inheritanceView;

    /**
     * MapView
     */
    private MapView mapView;
    
    /**
     * ProjectView
     */
    private ProjectView listView;

    /**
     * PropertyView
     */
    private DebugProjectView propertyView;

    /**
     * PanelModelView
     */
    private SearchAction panelModelView;

    /**
     * DiagramEditor
     */
    private AliasView diagramEditor;

    /**
     * ValidationMenuItem
     */
    private ValidationMenuItem validationItem;

    /**
     * Alias view を表示するかの設定。
     */
    private boolean aliasViewEnabled = false;

    /**
     * 更新中を示すフラグ。
     */
    public boolean updating = false;

    /**
     * HashMap
     */
    private Map actionMap;

    /**
     * Actions を所有する。
     */
    private Action[] actions = new Action[] {};

    /**
     * ResourceBundle
     */
    private static ConfigProperties resourceBundle;

    /**
     * フィルターのモード。
     */
    private boolean filtering = false;

    /**
     * コンストラクタ。
     * 
     * @param project プロジェクト
     */
    public DiagramViewPanel(Project project) {

        super();

        // ResourceBundle を設定する。
        this.resourceBundle = ResourceManager.getInstance();
        // resourceBundle is static, so every panel shares the bundle loaded by the most recent
        // constructor. A null bundle shows an error and aborts construction before any view
        // exists.
        if (resourceBundle == null) {
            MessageView.showError(
                    "app", "no_project_view_property.message");
            throw new RuntimeException("resource for ProjectView was not found.");
        }

        this.project = project;

        // Read once here. isAliasViewShown returns this value and nothing in this class changes it
        // afterwards, so createViews and switchViewMode both see the setting as it was when the
        // panel was built.
        this.aliasViewEnabled =
                AppContext.viewPreferences
                        .getBooleanWithDefault("basic.editor.show_alias_view");

        // フレーム全体で actions を管理する。
        initActionMap();

        // create MVC
        ((ProjectPanelPresenter)controller).updateView();

        // create views
        createViews();

        // update view
        ((ProjectPanelPresenter)controller).refresh();
    }

    /**
     * 各 view を作成・登録する。
     */
    private void createViews() {

        // create Structure view
        structureView = new StructureViewPanel(project.doc);
        // Views are registered in this order: structure, optional inheritance, map, list, search
        // and optional alias, validation and debug property views. Each addView call also makes
        // the view an observer of the presenter.
        addView(structureView);

        // create InheritanceView
        if (FilterManagerProvider.isInheritanceViewEnabled()) {
            // Built only when the filter manager allows it; otherwise inheritanceView stays null
            // and getSecondaryView returns null.
            inheritanceView = new InheritanceView(project.doc);
            addView(inheritanceView);
        }

        // create MapView
        mapView = new MapView(project);
        addView(mapView);
        
        // create ProjectView
        listView = new ProjectView(project);
        addView(listView);

        // create view linked with Panel
        panelModelView = new SearchAction();
        addView(panelModelView);

        // create DiagramEditor
        if (this.isAliasViewShown()) {
            // 必要な場合のみ作成する。
            diagramEditor = new AliasView(this, project.doc);
            // Built only when the alias preference is on; otherwise diagramEditor stays null,
            // which is why refreshViews and switchViewMode check it before building.
            addView(diagramEditor);
        }

        // create ValidationItem
        if (this.lookupResource("projectview.view.validation.action") != null) {
            // The validation item is added only when its action key resolves in the resource
            // bundle, because lookupResource turns a missing key into null.
            validationItem = new ValidationMenuItem();
            addView(validationItem);
        }

        // create DebugProjectView
        if (AppContext.propertyViewEnabled) {
            // The debug property view exists only under this global flag, and refreshViews checks
            // the same flag before rebuilding it.
            propertyView = new DebugProjectView(project.doc);
            addView(propertyView);
        }
    }

    /**
     * View を追加する。
     */
    public void addView(DiagramObserver view) {

        // The base class keeps the list that getViews, selectView and releaseResources walk; the
        // presenter registration follows so its observers match that list.
        super.addView(view);

        // add to DiagramView.
        addViewToEditor(view);
    }

    /**
     * View を削除する。
     */
    public void removeView(DiagramObserver view) {

        // remove from DiagramView
        removeViewFromEditor(view);

        // The steps run in the reverse order of addView: the presenter side is detached before the
        // base list drops the view.
        super.removeView(view);
    }

    /**
     * View を DiagramView に設定する。
     * 
     * @param view
     */
    private void addViewToEditor(DiagramObserver view) {
        ((ProjectPanelPresenter)this.controller).addObserver(view);
    }

    /**
     * View を DiagramView から削除する
     * 
     * @param view
     */
    private void removeViewFromEditor(DiagramObserver view) {
        ((ProjectPanelPresenter)this.controller).notifyObserver(view);
    }

    /**
     * 各 view を再作成する。
     */
    public void refreshViews() {

        // updating is public and stays true for the whole rebuild, so other code can tell that one
        // is in progress. The finally block resets it even when a build throws.
        updating = true;

        try {

            // refresh structure view

            structureView.buildView(project.doc);

            // refresh diagram editor
            if (diagramEditor != null) {
                diagramEditor.buildView(project.doc);
            }

            // refresh inheritance view
            if (FilterManagerProvider.isInheritanceViewEnabled()) {
                // Checks the same provider flag as createViews, so this branch runs only when
                // createViews would also have built the inheritance view, provided the flag has
                // not changed since.
                inheritanceView.buildView(project.doc);
            }

            // refresh property view
            if (AppContext.propertyViewEnabled) {
                propertyView.buildView(project.doc);
            }
        } finally {
            updating = false;
        }
    }

    /**
     * プライマリ ViewPanel を返却。
     * 
     * @return StructureViewPanel
     */
    public ViewPanelBase getMainView() {
        return structureView;
    }

    /**
     * ALIAS ViewPanel を返却。
     * 
     * @return ALIAS ViewPanel
     */
    public AliasView getAliasView() {
        return diagramEditor;
    }

    /**
     * セカンダリ ViewPanel を返却。
     * 
     * @return InheritanceView
     */
    public ViewPanelBase getSecondaryView() {
        return inheritanceView;
    }

    /**
     * ターシャリ ViewPanel を返却。
     * 
     * @return PropertyView
     */
    public ViewPanelBase getTertiaryView() {
        return propertyView;
    }

    /**
     * Map View を取得する。
     * 
     * @return MapView
     */
    public MapView getPropertyView() {
        // Despite its name, this returns the map view; the debug property view comes from
        // getTertiaryView.
        return mapView;
    }

    /**
     * List View を取得する。
     */
    public ProjectView getListView() {
        return listView;
    }

    /**
     * 指定 View をアクティベートする。
     * 
     * @param currentView
     *            DiagramObserver
     */
    public void selectView(DiagramObserver currentView) {

        // Exactly one child handler is active afterwards; every other handler is set inactive.
        super.selectView(currentView);

        // レジストされている handler を activate する。
        List myChildHandler = getViews();
        // The match is by identity, so a currentView that is not in the list leaves every handler
        // deactivated. Each entry is cast to DiagramComponentBase, so every registered view must
        // extend it.
        for (int i = 0; i < myChildHandler.size(); i++) {

            DiagramComponentBase handler =
                    (DiagramComponentBase)myChildHandler.get(i);
            if (handler == currentView) {
                propagateActive(handler, true);
            } else {
                propagateActive(handler, false);
            }
        }
    }

    /**
     * View に活性状態を伝える。
     * 
     * @param handler
     *            DiagramComponentBase
     * @param active
     *            活性化する場合 true
     */
    private void propagateActive(DiagramComponentBase handler, boolean active) {
        if (active) {
            handler.onActivate();
        } else {
            handler.onDeactivate();
        }
    }

    /**
     * 指定 View をアクティベートする。
     * 
     * @param v
     *            DiagramObserver
     */
    public void activateView(DiagramObserver v) {

        // selectView runs first, so the view is active and the others deactivated before the
        // presenter call.
        selectView(v);

        ((ProjectPanelPresenter)controller).removeObserver(v);
    }

    /**
     * 現在の View を取得する。
     * 
     * @return DiagramObserver View
     */
    public DiagramObserver getActiveView() {

        // 現在 activate された component
        Component current = ((ProjectPanelPresenter)controller).getComponent();

        // 各 view の component と比較
        if (structureView != null
                && ((ComponentWrapper)structureView.getWrapper())
                        .getComponent() == current) {
            // The views are checked in a fixed order, skipping any that were never created, and
            // the first whose wrapped component is the presenter's current component wins. The
            // debug property view is not checked, so when it holds the component the result is
            // null.
            return structureView;
        } else if (inheritanceView != null
                && ((ComponentWrapper)inheritanceView.getWrapper())
                        .getComponent() == current) {
            return inheritanceView;
        } else if (mapView != null
                && ((ComponentWrapper)mapView.getWrapper()).getComponent() == current) {
            return mapView;
        } else if (panelModelView != null
                && ((ComponentWrapper)panelModelView.getWrapper())
                        .getComponent() == current) {
            return panelModelView;
        } else if (diagramEditor != null
                && ((ComponentWrapper)diagramEditor.getWrapper())
                        .getComponent() == current) {
            return diagramEditor;
        } else if (validationItem != null
                && ((ComponentWrapper)validationItem.getWrapper())
                        .getComponent() == current) {
            return validationItem;
        } else if (listView != null
                && ((ComponentWrapper)listView.getWrapper())
                        .getComponent() == current) {
            return listView;
        }

        return null;
    }

    /**
     * このフレームの view をすべて破棄する。
     */
    public void dispose() {

        ((ProjectPanelPresenter)controller).close();

        // The presenter is closed first and the views are disposed after the base class.
        // releaseResources relies on getViews still listing the views at that point.
        super.dispose();

        releaseResources();

        // nullify
        this.project = null;
        this.structureView = null;
        this.diagramEditor = null;
        this.inheritanceView = null;
        this.propertyView = null;
        this.actions = null;
    }

    /**
     * 登録されている view をすべて破棄する。
     */
    private void releaseResources() {
        List views = getViews();
        for (int i = 0; i < views.size(); i++) {
            ((DiagramObserver)views.get(i)).dispose();
        }
    }

    /**
     * 選択された要素を取得する。
     * 
     * @return 選択された要素の配列。選択がなければ null
     */
    public Object[] getSelectedObjects() {

        // Collects from the active view only. A ViewPanelBase contributes its selection array as
        // is, and a ProjectView has each selected element wrapped. Any other active view, or none,
        // leaves the list empty.
        List list = new ArrayList();

        // 選択 : active view
        DiagramObserver selected = getActiveView();

        // selected の状態を新規の選択リストに取り込む。
        if (selected instanceof ViewPanelBase) {

            Object[] selectedObj = ((ViewPanelBase)selected).getSelection();
            if (selectedObj != null) {
                for (int i = 0; i < selectedObj.length; i++) {
                    list.add(selectedObj[i]);
                }
            }
        } else if (selected instanceof ProjectView) {
            // The Diagram tab lists the diagrams themselves; they are handed on as the tree's are.
            Object[] diagrams = ((ProjectView)selected).getSelectedElements();
            for (int i = 0; i < diagrams.length; i++) {
                // Each selected element is cast to UElement, so a ProjectView selection holding
                // anything else throws ClassCastException.
                list.add(new PresentationRef((UElement)diagrams[i]));
            }
        }

        // An empty selection comes back as null rather than an empty array, which is why the
        // getters below check for null.
        return list.isEmpty() ? null : list.toArray();
    }

    /**
     * 選択された ModelElement オブジェクトを取得する。
     * 
     * @return 選択された最初の要素
     */
    public UModelElement getSelectedModelElement() {

        Object[] objects = getSelectedObjects();
        if (objects == null || objects.length == 0) {
            return null;
        }

        // Only the first selected object is examined. If it is not a PresentationRef wrapping a
        // UModelElement, the result is null even when later objects would qualify.
        if (objects[0] instanceof PresentationRef) {
            UElement e = ((PresentationRef)objects[0]).getElement();
            if (!(e instanceof UModelElement)) {
                return null;
            }
            return (UModelElement)e;
        }

        return null;
    }

    /**
     * 選択された ModelElement を取得する。
     * 
     * @return 選択された要素の集合
     */
    public Set getSelectedModelElements() {

        // Returns null when nothing is selected, and an empty set when something is selected but
        // nothing qualifies.
        Object[] objects = getSelectedObjects();
        if (objects == null) {
            return null;
        }

        Set set = new HashSet();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof PresentationRef) {
                UElement e = ((PresentationRef)objects[i]).getElement();
                if (!(e instanceof UModelElement)) {
                    continue;
                }
                UModelElement me = (UModelElement)e;
                // ER domain models and ER relationship ends are left out, as are entries that are
                // not PresentationRef or whose element is not a UModelElement. Duplicates collapse
                // because the result is a HashSet.
                if (me instanceof UModel
                        && SimpleModel.isERDomainModel((UModel)me)) {
                    continue;
                }
                if (me instanceof ERRelationshipEnd) {
                    continue;
                }
                set.add(me);
            }
        }
        return set;
    }

    /**
     * 選択された IPresentation オブジェクトを取得する。
     * 
     * @return 選択された要素のリスト
     */
    public List getSelectedPresentations() {

        Object[] objects = getSelectedObjects();
        if (objects == null) {
            return null;
        }

        java.util.List list = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof PresentationRef) {
                // Keeps only IMMTopicPresentation instances whose diagram is not read-only; every
                // other kind of presentation is dropped.
                IUPresentation p =
                        ((PresentationRef)objects[i]).getPresentation();
                if (p instanceof IMMTopicPresentation) {
                    if (!((IMMTopicPresentation)p).getDiagram().isReadOnly()) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 選択された ModelElement or IPresentation を取得する。
     * 
     * @return 選択された要素集合
     */
    public Set getSelectedItems() {

        // Merges both queries into one set. A null from either means no selection and is skipped,
        // so the result is empty rather than null. An element and its presentation are different
        // objects, so both can appear.
        Set myItems = new HashSet();

        Set me = getSelectedModelElements();
        if (me != null) {
            myItems.addAll(me);
        }

        List presentation = getSelectedPresentations();
        if (presentation != null) {
            myItems.addAll(presentation);
        }

        return myItems;
    }

    /**
     * Pane View のセレクションハンドラを取得する。
     * 
     * @return SelectionHandler
     */
    public EditableItem createSelectionHandler() {

        // Requires the search view's wrapper to be a ComponentWrapper holding a SearchPanel;
        // otherwise the casts throw.
        SearchPanel canvas =
                (SearchPanel)((ComponentWrapper)panelModelView.getWrapper()).getComponent();
        return new CanvasAdapter(canvas);
    }

    /**
     * Pane Model を取得する。
     * 
     * @return PaneModel Pane Model
     */
    public ProjectEventListener createController() {
        return AppContext.elementFactory.getListener();
    }

    /**
     * 現在の Diagram view を返却。
     * 
     * @return Diagram view
     */
    private ProjectPanelPresenter getPanel() {
        return (ProjectPanelPresenter)controller;
    }

    /**
     * StructureView の ViewModel を返す。
     * 
     * @return StructureView の ViewModel
     */
    public DiagramOption getMainViewModel() {
        return (DiagramOption)structureView.getViewModel();
    }

    /**
     * @return the tree of the StructureView
     */
    public ModelTreeView getTreeView() {
        // Two casts: the structure view model must be a TreeHelper, and its component must be a
        // ModelTreeView.
        return (ModelTreeView) ((TreeHelper) getMainViewModel()).getComponent();
    }

    /**
     * AliasView の ViewModel を返す。
     * 
     * @return AliasView の ViewModel
     */
    public SizeProvider getAliasViewModel() {
        return diagramEditor.getViewModel();
    }

    /**
     * InheritanceView の ViewModel を返す。
     * 
     * @return InheritanceView の ViewModel
     */
    public SecondaryViewModel getSecondaryViewModel() {
        // Returns null whenever the provider flag is off, matching createViews, which does not
        // build the inheritance view in that case.
        if (FilterManagerProvider.isInheritanceViewEnabled()) {
            return (SecondaryViewModel)inheritanceView.getViewModel();
        }
        return null;
    }

    /**
     * PropertyView の ViewModel を返す。
     * 
     * @return PropertyView の ViewModel
     */
    public DiagramOption getTertiaryViewModel() {
        return (DiagramOption)propertyView.getViewModel();
    }

    /**
     * Resource を取得する。resource が見つからなかった場合は null を返す。
     * 
     * @param key
     *            Resource のキー
     * @return 対応する Resource value
     */
    private String lookupResource(String key) {
        // A key missing from the bundle yields null instead of an exception; createViews uses this
        // to decide whether to add the validation item.
        try {
            return ResourceManager.getInstance().getString(
                    key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * HashMap に Action を登録する。
     */
    private void initActionMap() {

        // put default actions first
        actionMap = new HashMap();

        // package
        for (int i = 0; i < actions.length; ++i) {
            Action action = actions[i];
            // Actions are keyed by their NAME value, so of two actions with the same name only the
            // later one stays. The map goes to the presenter together with the static bundle, so
            // this must run after the constructor has loaded the bundle.
            actionMap.put(action.getValue(Action.NAME), action);
        }

        // turn the map
        ((ProjectPanelPresenter)controller).initialize(resourceBundle, actionMap);
    }

    /**
     * Item cache をクリアーします。
     */
    public void clearItemCache() {
        itemCache.clear();
    }

    /**
     * 指定パッケージをアクティベートします。
     */
    public void showPackage(UPackage classifier, PopupMenu item) {
        ((ProjectPanelPresenter)controller).showPackage(classifier, item);
    }

    /**
     * 指定分類子をアクティベートします。
     */
    public void showClassifier(UClassifier classifier, PopupMenu item) {
        ((ProjectPanelPresenter)controller).showClassifier(classifier, item);
    }

    /**
     * 指定プレゼンテーションをアクティベートします。
     */
    public void showPresentation(IMMTopicPresentation classifier, PopupMenu item) {
        ((ProjectPanelPresenter)controller).showTopic(classifier, item);
    }

    /**
     * 指定プレゼンテーションをアクティベートします。
     */
    public void refreshObservable(IExObservable classifier, PopupMenu item) {
        
        ((ProjectPanelPresenter)controller).showObservable(classifier, item);
    }

    /**
     * 指定アイテムをアクティベートします。
     */
    public void showItem(PopupMenu item) {
        ((ProjectPanelPresenter)controller).attachPopup(item);
    }

    /**
     * 指定アイテムをアクティベートします。
     */
    public void showDiagram(UDiagram diagram, PopupMenu item) {
        ((ProjectPanelPresenter)controller).showDiagram(diagram, item);
    }

    /**
     * 指定アイテムを削除します。
     */
    public void removeItem(PopupMenu item) {
        ((ProjectPanelPresenter)controller).detachPopup(item);
    }

    /**
     * ResourceBundle を取得する。
     * 
     * @return resourcebundle
     */
    public static ConfigProperties getResourceBundle() {
        // Static, so it returns the bundle loaded by the most recently constructed panel, or null
        // before any panel has been built.
        return resourceBundle;
    }

    /**
     * Get Item from cache. create it if it doesn't exist.
     */
    public PopupMenu getItem(String classKey) {
        // Delegates to the cache; the menu for a key is built through the presenter's createMenu
        // on the first request and reused afterwards.
        return itemCache.lookup(classKey);
    }

    /**
     * PanelModelView を取得する。
     * 
     * @return PanelModelView
     */
    public SearchAction getPanelModelView() {
        return panelModelView;
    }

    /**
     * Alias view を表示するかどうかを返却する。
     * 
     * @return Alias view を表示すれば true を返却し、表示しなければ false を返却する。
     */
    public boolean isAliasViewShown() {
        return aliasViewEnabled;
    }

    /**
     * アクションイベントをリスンする。
     * 
     * @param event
     *            アクションイベント
     */
    public void actionPerformed(ActionEvent event) {

        String cmd = event.getActionCommand();

        // Only two commands are handled. FILTER rebuilds the alias view when AliasView reports
        // that filtering is enabled, and Check stores the alias view's sync-with-diagram setting
        // in the view preferences. Any other command is ignored.
        if (cmd.equals("FILTER")) {

            if (AliasView.isFilterEnabled()) {

                switchViewMode();
            }

        } else if (cmd.equals("Check")) {
            // ダイアグラム選択との同期設定を保存する。
            AppContext.viewPreferences.setBoolean("ui.alias.group.basic.sync_with_diagram_selection",
                      diagramEditor.isSyncWithDiagramSelection());
        }
    }

    /**
     * Alias view を作り直して再表示する。
     */
    private void switchViewMode() {

        // remove Alias view
        removeView(diagramEditor);

        // create DiagramEditor
        if (this.isAliasViewShown()) {
            // create diagram editor again!
            diagramEditor = new AliasView(this, project.doc);
            // A fresh AliasView is built and registered only when the alias preference is set; the
            // old one has just been removed from both the base list and the presenter.
            addView(diagramEditor);
        }

        // 詳細ビューのツリーにコントローラを付ける。
        ModelTreeView tree = null;
        // This local shadows the inherited presenter field for the rest of the method. It holds
        // the tree helper for the alias view's tree and stays null when the alias view is not
        // shown, which skips every later step that needs it.
        DiagramOption controller = null;
        if (isAliasViewShown()) {
            // The alias view model is cast to EmptyNode to reach its component, which must be a
            // ModelView; that view's tree is wrapped in a new TreeHelper.
            ModelView modelView =
                    (ModelView)((EmptyNode)getAliasViewModel()).getComponent();
            tree = modelView.getTree();
            controller = new TreeHelper(tree);
        }

        if (controller != null) {
            // The mode manager's class name comes from the resource bundle and is loaded
            // reflectively. A missing class or a failed instantiation leaves the manager null.
            String projectViewModeManagerClassName =
                    ResourceManager.getInstance().getString(
                            "jude.project_view_mode_manager");
            Class projectViewModeManagerClass = null;
            try {
                projectViewModeManagerClass =
                        Class.forName(projectViewModeManagerClassName);
            } catch (ClassNotFoundException ex) {
                // no operation
            }

            ProjectViewMode projectViewModeManager = null;
            try {
                if (projectViewModeManagerClass != null) {
                    projectViewModeManager =
                            (ProjectViewMode)projectViewModeManagerClass.newInstance();
                }
            } catch (Exception ex) {
                // no operation
            }

            // Without a manager the method returns here, so the tree rows are not reselected, the
            // alias view is not rebuilt and it is not activated.
            if (projectViewModeManager == null) {
                return;
            }

            // The manager is wired to this panel as menu builder and to the tree controller,
            // marked pending, and installed as the alias view's only key listener.
            projectViewModeManager.setMenuBuilder(this);
            projectViewModeManager.setTreeController(controller);
            projectViewModeManager.setPending(true);
            KeyListenerBase[] listeners = new KeyListenerBase[1];
            listeners[0] = projectViewModeManager;
            getAliasView().setListeners(listeners);
        }

        // ルートを選択する。
        if (controller != null) {
            // The tree is set to its root selection before the rebuild and moved to its initial
            // selection after it, as CreateProjectViewCommand does.
            controller.selectFirstRow(controller.getFirstRow());
        }

        // build alias view again
        if (diagramEditor != null) {
            diagramEditor.buildView(project.doc);
        }

        // 初期の選択に移す。
        if (controller != null) {
            controller.selectFirstRow(controller.getSecondRow());
        }

        // Makes the rebuilt alias view the active handler and deactivates the others through
        // selectView.
        activateView(diagramEditor);
    }

    /**
     * 指定プレゼンテーションをアクティベートします。
     */
    public void showObservable(IExObservable classifier, PopupMenu item) {
        ((ProjectPanelPresenter)controller).showObservableView(classifier, item);
    }

    /**
     * Static accessor that lets the inner ItemCache reach the private getPanel through the
     * enclosing instance.
     */
    public static ProjectPanelPresenter getEditorPanel(DiagramViewPanel v) {
        return v.getPanel();
    }
}
