package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Presenter of a property editor window (DiagramEditorPanel). It shows the property tab pane of
 * the tool (a PresentationHandle) as the window's content and passes the element to edit on to
 * it.
 */
public class PropertyEditorPresenter extends EmptyComponent implements ActorFactoryImpl {

    /**
     * 現在のツール。Null until setTool is called.
     */
    private PresentationHandle tool = null;

    /**
     * Makes the tool's property tab pane the content of the window.
     *
     * @param tool ツール
     */
    public void setTool(PresentationHandle tool) {
        this.tool = tool;
        controller.setContext(new ComponentWrapper(tool.getPresentation()));
    }

    public PresentationHandle getTool() {
        return tool;
    }

    /**
     * 再描画を起動します。
     */
    public void redraw() {
        tool.refreshView();
    }

    /**
     * Gives the element to every tab of the property tab pane.
     *
     * @param e 要素
     */
    public void setElement(UElement e) {
        tool.getPresentation().setModelElement((UModelElement) e);
    }

    /**
     * Clears the element of the property tab pane; the tabs then show no element.
     */
    public void init() {
        tool.getPresentation().setModelElement(null);
    }

    /**
     * @return whether the selected tab can edit its element; true while no tab is selected
     */
    public boolean isEditable() {
        PropertyPanel tab = tool.getPresentation().getCurrentTab();
        return tab == null || tab.canEdit();
    }
}
