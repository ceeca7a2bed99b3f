package unnamed;

/**
 * Presenter of a DiagramObserver window: the part that builds and shows the window's Swing
 * components. The window creates it in createController and tells it about itself and its
 * current mode.
 */
public interface ProjectEventListener {

    /**
     * Connects the presenter to its window.
     * @param window 表示するウィンドウ
     */
    void handleChange(DiagramObserver window);

    /**
     * Called on every mode change of the window, including a change to null.
     * @param mode 現在のモード
     */
    void handleSelection(Context mode);

    /**
     * 表示を更新する。
     */
    void refresh();
}
