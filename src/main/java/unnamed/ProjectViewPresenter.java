package unnamed;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presenter of the project view panel (DiagramViewPanel). Each view of the panel is a tab; picking
 * a tab selects its view in the panel. The popup menus of the project view are built from the
 * resources given in initialize and filled here for the element they are opened on.
 */
public class ProjectViewPresenter extends EmptyComponent implements ProjectPanelPresenter, ChangeListener {

    /**
     * ビューのタブ
     */
    private JTabbedPane tabs;

    /**
     * The views in the order of their tabs.
     */
    private List views = new ArrayList();

    /**
     * ポップアップメニューを作るファクトリ。Null until initialize has run.
     */
    private ResourceUiFactory menuFactory;

    /**
     * Builds the tabbed pane and makes it the panel's context.
     */
    public void updateView() {
        // Must run before addObserver, removeObserver, getComponent and close, which all use tabs.
        tabs = new JTabbedPane();
        tabs.addChangeListener(this);
        controller.setContext(new ComponentWrapper(tabs));
    }

    /**
     * @param resources メニュー定義のリソース
     * @param actions   名前をキーとするアクション
     */
    public void initialize(ConfigProperties resources, Map actions) {
        // Must run before createMenu, which reads menuFactory.
        menuFactory = new ResourceUiFactory(resources);
        menuFactory.setActions(actions);
    }

    /**
     * ポップアップメニューを作る。
     *
     * @param key メニューのキー
     * @return the popup menu, or null when the key is not defined
     */
    public PopupMenu createMenu(String key) {
        // An undefined key gives null, not an empty menu, so callers must check for null.
        if (menuFactory.findMenuDefinition(key) == null) {
            return null;
        }
        // The show and select methods below cast the menu back to ColorMenuHost, so menus for this
        // presenter must come from here.
        return new ColorMenuHost(menuFactory.createPopupMenu(key));
    }

    /**
     * Adds a tab for the view, after the tabs already there.
     */
    public void addObserver(DiagramObserver view) {
        // The views list and the tabs must keep equal indices. The view is added first because
        // adding the first tab selects it and fires stateChanged, which looks up views at that
        // index.
        views.add(view);
        tabs.addTab(getLabel(view), null, getTabComponent(view), getTooltip(view));
    }

    /**
     * Removes the tab of the view. A view without a tab is ignored.
     */
    public void notifyObserver(DiagramObserver view) {
        int index = views.indexOf(view);
        if (index < 0) {
            return;
        }
        // The view is removed before its tab. removeTabAt can change the selection and fire
        // stateChanged, which must then find the shortened list matching the remaining tabs.
        views.remove(index);
        tabs.removeTabAt(index);
    }

    /**
     * Selects the tab of the view. A view without a tab (or null) leaves the selection as it is.
     */
    public void removeObserver(DiagramObserver view) {
        int index = views.indexOf(view);
        if (index < 0) {
            return;
        }
        // Selecting a different tab fires stateChanged, which selects the view in the panel.
        tabs.setSelectedIndex(index);
    }

    /**
     * @return the component of the view whose tab is selected, or null when no tab is
     */
    public Component getComponent() {
        int index = tabs.getSelectedIndex();
        if (index < 0) {
            return null;
        }
        return ((ComponentWrapper) ((DiagramComponentBase) views.get(index)).getWrapper())
                .getComponent();
    }

    /**
     * Removes the tabs and stops listening to them.
     */
    public void close() {
        // The listener is removed first, so the selection changes from removeAll never call
        // selectView for views being closed.
        tabs.removeChangeListener(this);
        tabs.removeAll();
        views.clear();
    }

    /**
     * Picking a tab selects its view in the panel; a view that is already selected is left as it
     * is.
     */
    public void stateChanged(ChangeEvent e) {
        int index = tabs.getSelectedIndex();
        if (index < 0) {
            return;
        }
        DiagramObserver view = (DiagramObserver) views.get(index);
        // selectView is skipped when the view is already the panel's child window.
        if (controller.getChildWindow() != view) {
            controller.selectView(view);
        }
    }

    /**
     * A read-only package gets its items disabled.
     */
    public void showPackage(UPackage classifier, PopupMenu item) {
        setItemsEnabled(item, !classifier.isReadOnly());
    }

    /**
     * A read-only classifier gets its items disabled.
     */
    public void showClassifier(UClassifier classifier, PopupMenu item) {
        setItemsEnabled(item, !classifier.isReadOnly());
    }

    /**
     * A topic on a read-only diagram gets its items disabled.
     */
    public void showTopic(IMMTopicPresentation classifier, PopupMenu item) {
        setItemsEnabled(item, !classifier.getDiagram().isReadOnly());
    }

    /**
     * Fills the hyperlink submenu with the element's hyperlinks, each opening its link by index,
     * then the item that edits them. A menu without the submenu is left as it is.
     */
    public void showObservable(IExObservable classifier, PopupMenu item) {
        JMenuItem menu = findSubMenu(item, "projectview.popupmenu.hyperlink");
        if (menu == null) {
            return;
        }
        // The submenu is emptied first, because the same menu is refilled each time it opens.
        menu.removeAll();
        List hyperlinks = HyperlinkUtil.getHyperlinks(classifier);
        if (hyperlinks.isEmpty()) {
            // The placeholder is still followed by the separator and the edit item.
            menu.add(createNoneItem());
        }
        for (int i = 0; i < hyperlinks.size(); i++) {
            Hyperlink hyperlink = (Hyperlink) hyperlinks.get(i);
            // The action command carries the list index, so the third link gives
            // "OpenHyperlinkFromPrj%2". The handler must read the list in the same order.
            menu.add(ResourceUiFactory.createActionMenuItem(
                    HyperlinkUtil.getHyperlinkLabel(hyperlink), "OpenHyperlinkFromPrj%" + i, null));
        }
        ((JMenu) menu).addSeparator();
        menu.add(ResourceUiFactory.createActionMenuItem(
                localize("projectview.popupmenu.edit_hyperlink.label"), "HyperlinkInfoFromPrj",
                null));
    }

    /**
     * Fills the template submenu of a mind map diagram with the mind map templates, each applying
     * its template by index. A menu without the submenu is left as it is.
     */
    public void showObservableView(IExObservable classifier, PopupMenu item) {
        JMenuItem menu = findSubMenu(item, "projectview.popupmenu.mindmap_change_template");
        if (menu == null) {
            return;
        }
        menu.removeAll();
        List templates = MindmapStyleTemplate.getAllTemplates();
        if (templates.isEmpty()) {
            menu.add(createNoneItem());
        }
        for (int i = 0; i < templates.size(); i++) {
            MindmapStyleTemplate template = (MindmapStyleTemplate) templates.get(i);
            // The first template gives "ApplyTemplateFromPrj%0". Indexes follow the order of
            // getAllTemplates.
            menu.add(ResourceUiFactory.createActionMenuItem(
                    template.getName(), "ApplyTemplateFromPrj%" + i, null));
        }
    }

    /**
     * Checks the items of an ER diagram's model type and notation. Other diagrams are left as
     * they are.
     */
    public void showDiagram(UDiagram diagram, PopupMenu item) {
        if (!(diagram instanceof UERDiagram)) {
            return;
        }
        UERDiagram erDiagram = (UERDiagram) diagram;
        MenuElement[] elements = ((JPopupMenu) ((ColorMenuHost) item).getPopupMenu()).getSubElements();
        // The command is the prefix plus the diagram's value, so model type 2 gives
        // "SetERDiagramModelTypeFromProjectView%2".
        selectItem(elements, "SetERDiagramModelTypeFromProjectView%" + erDiagram.getModelType());
        selectItem(elements, "SetERDiagramNotationFromProjectView%" + erDiagram.getNotation());
    }

    /**
     * The panel listens to the items of the menu. A menu attached again keeps one listener.
     */
    public void attachPopup(PopupMenu item) {
        item.addActionHandler((ActionListener) controller);
    }

    /**
     * Removes the action listeners of the menu's items.
     */
    public void detachPopup(PopupMenu item) {
        item.removeActionHandlers();
    }

    /**
     * Enables or disables the top-level items of the menu; the hyperlink submenu stays enabled.
     */
    private void setItemsEnabled(PopupMenu item, boolean enabled) {
        MenuElement[] elements = ((JPopupMenu) ((ColorMenuHost) item).getPopupMenu()).getSubElements();
        for (int i = 0; i < elements.length; i++) {
            Component component = elements[i].getComponent();
            // The hyperlink submenu is found by component name, so links stay usable on read-only
            // elements. Only top-level items change, and nested items keep their state.
            if (!"projectview.popupmenu.hyperlink".equals(component.getName())) {
                component.setEnabled(enabled);
            }
        }
    }

    private JMenuItem findSubMenu(PopupMenu item, String key) {
        return ResourceUiFactory.findMenu(
                ((JPopupMenu) ((ColorMenuHost) item).getPopupMenu()).getSubElements(), key);
    }

    /**
     * Selects the item whose action command is the given one, among the elements and their
     * subelements.
     */
    private void selectItem(MenuElement[] elements, String command) {
        // Matching items at any depth are set selected. Nothing is ever deselected here.
        for (int i = 0; i < elements.length; i++) {
            Component component = elements[i].getComponent();
            if (component instanceof JMenuItem
                    && command.equals(((JMenuItem) component).getActionCommand())) {
                ((JMenuItem) component).setSelected(true);
            }
            selectItem(elements[i].getSubElements(), command);
        }
    }

    /**
     * A disabled placeholder item shown in place of an empty list.
     */
    private JMenuItem createNoneItem() {
        JMenuItem item = new JMenuItem(localize("projectview.popupmenu.none.label"));
        item.setEnabled(false);
        return item;
    }

    /**
     * The views of a project view tab hold the component the tab shows as their content; the
     * other views show the component of their context.
     */
    private Component getTabComponent(DiagramObserver view) {
        // A project tree tab with no content yet falls back to the component of its context.
        if (view instanceof ProjectTreeTabView && ((ProjectTreeTabView) view).content != null) {
            return ((ProjectTreeTabView) view).content.getComponent();
        }
        return ((ComponentWrapper) ((DiagramComponentBase) view).getWrapper()).getComponent();
    }

    /**
     * Unlisted view types use their display title.
     */
    private String getLabel(DiagramObserver view) {
        if (view instanceof ProjectTreeTabView) {
            return ((ProjectTreeTabView) view).getLabel();
        } else if (view instanceof MapView) {
            return ((MapView) view).getLabel();
        } else if (view instanceof ProjectView) {
            return ((ProjectView) view).getLabel();
        } else if (view instanceof SearchAction) {
            return ((SearchAction) view).getLabel();
        } else if (view instanceof ValidationMenuItem) {
            return ((ValidationMenuItem) view).getValidationLabel();
        }
        return view.getDisplayTitle();
    }

    private String getTooltip(DiagramObserver view) {
        if (view instanceof ProjectTreeTabView) {
            return ((ProjectTreeTabView) view).getTooltip();
        } else if (view instanceof MapView) {
            return ((MapView) view).getTooltip();
        } else if (view instanceof ProjectView) {
            return ((ProjectView) view).getTooltip();
        } else if (view instanceof SearchAction) {
            return ((SearchAction) view).getTooltip();
        } else if (view instanceof ValidationMenuItem) {
            return ((ValidationMenuItem) view).getValidationTooltip();
        }
        // Unlisted view types reuse their label as the tooltip.
        return getLabel(view);
    }

    private String localize(String key) {
        return ResourceManager.getInstance().getString(key);
    }
}
