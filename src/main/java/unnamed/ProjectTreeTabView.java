package unnamed;

import java.awt.event.FocusEvent;

import javax.swing.tree.DefaultTreeModel;

/**
 * A view of the project view panel (DiagramViewPanel): a tree of the model shown in a tab. The
 * context of the view is its tree adapter (a TreeHelper), which is also its view model; the
 * content is the component the tab shows (the tree in a scroll pane, with a tool bar where the
 * view has one). Its presenter is the project tree (ProjectTreePanel), created by
 * ElementFactory.createDataFactory.
 */
public class ProjectTreeTabView extends DiagramComponentBase {

    /**
     * タブに表示するコンポーネント。Null until setContent is called.
     */
    public ComponentWrapper content = null;

    /**
     * ツリーのモデル。Set by views whose model is not registered with the project (setTreeModel).
     */
    public DefaultTreeModel treeModel = null;

    /**
     * Whether the view has the focus of the project view panel.
     */
    private boolean active = false;

    public ProjectTreeTabView() {
        super();
    }

    /**
     * The presenter is the project tree.
     */
    public ProjectEventListener createController() {
        // The project tree is whatever the current element factory's createDataFactory returns.
        return AppContext.elementFactory.createDataFactory();
    }

    /**
     * @return the presenter of the view (the project tree)
     */
    public ProjectEventListener getModel() {
        return controller;
    }

    /**
     * @return the tree adapter set as the context of the view
     */
    public Context getViewModel() {
        return getWrapper();
    }

    /**
     * @param content タブに表示するコンポーネント
     */
    public void setContent(ComponentWrapper content) {
        this.content = content;
    }

    /**
     * @param treeModel ツリーのモデル
     */
    public void setTreeModel(DefaultTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    /**
     * Focus on the tree makes this view the current window of the session.
     *
     * @param e フォーカスイベント
     */
    public void onFocus(FocusEvent e) {
        handleFocus(e);
    }

    /**
     * Losing the focus makes the view inactive.
     *
     * @param e フォーカスイベント
     */
    public void handleFocusLost(FocusEvent e) {
        // Focus loss only deactivates. Activation is not done here.
        setActive(false);
    }

    /**
     * Runs onActivate when the view becomes active and onDeactivate when it stops being active;
     * setting the same state again does nothing.
     *
     * @param active true when the view gets the focus
     */
    public void setActive(boolean active) {
        // Repeated focus events with the same state return early, so onActivate and onDeactivate
        // run once per real change.
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    /**
     * Closes the view and disposes its listeners.
     */
    public void close() {
        closeView();
    }

    /**
     * @return the label of the view's tab; the title unless a view overrides it
     */
    public String getLabel() {
        // Views that override getLabel also change their tooltip, since getTooltip falls back to
        // getLabel.
        return getTitle();
    }

    /**
     * @return the tooltip of the view's tab; the label unless a view overrides it
     */
    public String getTooltip() {
        return getLabel();
    }
}
