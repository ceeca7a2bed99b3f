package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Presenter of a property editor window (DiagramEditorPanel). It shows the panel of the tool (a
 * PresentationHandle holding an ElementPropertyView) as the window's content and passes the element
 * to edit on to it; the panel picks the property tab pane for the element.
 */
public class PropertyEditorPresenter extends EmptyComponent implements ActorFactoryImpl {

    /**
     * 現在のツール。Null until setTool is called.
     */
    private PresentationHandle tool = null;

    /**
     * Makes the tool's panel the content of the window.
     *
     * @param tool ツール
     */
    public void setTool(PresentationHandle tool) {
        this.tool = tool;
        // The tool must also be a ComponentWrapper, which is the context the window shows.
        controller.setContext((ComponentWrapper) tool);
    }

    public PresentationHandle getTool() {
        return tool;
    }

    /**
     * 再描画を起動します。
     */
    public void redraw() {
        // setTool must have run first, as it must for init and isEditable.
        tool.refreshView();
    }

    /**
     * Shows the element in the tool's panel, which selects the property tab pane for it and gives
     * it the element.
     *
     * @param e 要素
     */
    public void setElement(UElement e) {
        ((ElementPropertyView) ((PanelHolder) tool).holder).showElement((UModelElement) e);
    }

    /**
     * Ends editing in the tool's panel (DiagramEditorPanel.finishEditing): the panel commits the
     * edit in progress and shows its element again. A null element is only for sub-panels that
     * have a parent panel, so the tabs are not given one.
     */
    public void init() {
        // Does the same as redraw: the tool's panel is refreshed.
        tool.refreshView();
    }

    /**
     * @return whether the selected tab can edit its element; true while no pane or no tab is
     *         shown. False while a command changes the model in a transaction: the panel then
     *         only shows what the command made (CreateFeatureCommand shows the new feature before
     *         its commit), and the fields it fills are no edits to write back.
     */
    public boolean isEditable() {
        // Checked before the pane, so a running transaction makes it read-only even with no tab
        // shown.
        if (AppContext.recentHistory.getCurrentProject().doc.isInTransaction()) {
            return false;
        }
        PropertyTabPane pane = tool.getPresentation();
        // A missing pane or tab counts as editable.
        PropertyPanel tab = pane == null ? null : pane.getCurrentTab();
        return tab == null || tab.canEdit();
    }
}
