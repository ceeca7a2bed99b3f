package unnamed;

/**
 * Property window of an element (OpenNewPropertyViewCommand): a dialog showing the editor panel
 * of the element, with a button that closes it. Its presenter is the PropertyViewPanel the
 * current element factory creates; the ViewManager keeps the open property windows.
 */
public class ViewController extends DiagramComponentBase {

    // プロパティを表示するエディタ
    private DiagramEditorPanel editor;

    // プロパティを表示するダイアログ
    private DialogWrapper dialog;

    /**
     * Builds the dialog, owned by the frame of entry when modal, and its close button.
     * @param editor プロパティを表示するエディタ
     * @param entry  ダイアログの所有者
     * @param modal  モーダルにする場合 true
     */
    public ViewController(DiagramEditorPanel editor, ElementKey entry, boolean modal) {
        this.editor = editor;
        // The dialog is made from controller, which must be a ViewPanel here; entry must be an
        // InteractionContext whether or not modal is set.
        dialog = (DialogWrapper) ((ViewPanel) controller).createComponentView(
                (InteractionContext) entry, modal);
        // The dialog becomes the context before the editor's component is placed in it and the
        // panel is initialised.
        setContext(dialog);
        dialog.setComponent(((ComponentWrapper) editor.getWrapper()).getComponent());
        ((ComponentFactoryImpl) controller).initPanel();
    }

    public ProjectEventListener createController() {
        // Each call asks AppContext.elementFactory for a new factory, which must implement
        // ProjectEventListener.
        return (ProjectEventListener) AppContext.elementFactory.createComponentFactory();
    }

    /**
     * @return プロパティを表示するダイアログ
     */
    public DialogWrapper getDialog() {
        return dialog;
    }

    /**
     * @return the editor the window shows, which is activated and then leaves the graph windows
     *         when the window closes
     */
    public DiagramEditorPanel getPresenter() {
        return editor;
    }

    /**
     * Returns the key itself when the resources have no entry for it.
     */
    public String translate(String key) {
        return ModelPresenter.translate(key);
    }

    /**
     * Closes the window through the ViewManager, which disposes it.
     */
    public void close() {
        AppContext.sessionManager.removePropertyWindow(this);
    }

    /**
     * Disposes the dialog after the window's listeners.
     */
    public void dispose() {
        // The superclass disposes first, so the repaint comes after the dialog has gone. The
        // controller must be a DrawingHost.
        super.dispose();
        ((DrawingHost) controller).repaintView();
    }
}
