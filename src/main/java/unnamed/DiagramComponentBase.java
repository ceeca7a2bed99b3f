package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Window of the application. Its presenter is the controller createController returns; the
 * window keeps its child views, its context (the wrapper of the frame or panel it is shown in)
 * and its window handler. A window that manages others also tracks the current window among
 * them.
 */
public class DiagramComponentBase extends DiagramObserver {

    // 現在のウィンドウ
    public DiagramObserver currentWindow = null;

    // 子ビュー
    private List views = new ArrayList();

    // 選択されている子ビュー
    private DiagramObserver selectedView = null;

    // ウィンドウのコンテキスト
    private Context context = null;

    // ウィンドウイベントのハンドラ
    private WindowListener handler = null;

    public DiagramComponentBase() {
        super();
    }

    // ============ ウィンドウ管理 ==============

    /**
     * Makes win the current window. The previous one gets onDeactivate and win gets onActivate;
     * setting the current window again does nothing.
     */
    public void setActiveWindow(DiagramObserver win) {
        // Identity comparison, so passing the current window again, or null when there is none,
        // runs no hooks.
        if (currentWindow == win) {
            return;
        }
        DiagramObserver old = currentWindow;
        // The field changes before either hook runs, so the old window's onDeactivate already sees
        // win as the current window.
        currentWindow = win;
        // Only DiagramComponentBase windows get the hooks; other observers and null are just
        // stored.
        if (old instanceof DiagramComponentBase) {
            ((DiagramComponentBase) old).onDeactivate();
        }
        if (win instanceof DiagramComponentBase) {
            ((DiagramComponentBase) win).onActivate();
        }
    }

    public DiagramObserver getActiveWindow() {
        return currentWindow;
    }

    /**
     * ウィンドウをアクティブにする。
     */
    public void activateWindow(DiagramObserver win) {
        setActiveWindow(win);
    }

    /**
     * Leaves no current window when win is the current one; the caller chooses the next.
     */
    public void deactivateWindow(DiagramObserver win) {
        if (currentWindow == win) {
            setActiveWindow(null);
        }
    }

    // ============ 子ビュー ==============

    public void addView(DiagramObserver view) {
        views.add(view);
    }

    public void removeView(DiagramObserver view) {
        // List.remove drops the first element equal to view, while the selection is cleared only
        // when it is that same object.
        views.remove(view);
        if (selectedView == view) {
            selectedView = null;
        }
    }

    /**
     * @return the child views in the order they were added
     */
    public List getViews() {
        // The live list is returned, so changes made by the caller change this window's views.
        return views;
    }

    public void selectView(DiagramObserver view) {
        selectedView = view;
    }

    /**
     * @return the selected child view, or null
     */
    public DiagramObserver getChildWindow() {
        return selectedView;
    }

    // ============ コンテキスト ==============

    /**
     * Sets the wrapper of the frame or panel this window is shown in, and gives its component
     * to the presenter.
     */
    public void setContext(Context context) {
        this.context = context;
        // Only an EmptyComponent presenter gets the component; a context of any other type sets it
        // to null there.
        if (controller instanceof EmptyComponent) {
            Component component = null;
            if (context instanceof ComponentWrapper) {
                component = ((ComponentWrapper) context).getComponent();
            } else if (context instanceof ElementKey) {
                component = ((ElementKey) context).getComponent();
            }
            ((EmptyComponent) controller).component = component;
        }
    }

    /**
     * @return the wrapper of the frame or panel this window is shown in
     */
    public Context getWrapper() {
        return context;
    }

    /**
     * Registers the handler for the window events of the frame this window is shown in. The
     * context must be set first.
     */
    public void setHandler(WindowListener handler) {
        // The context must be an ElementKey around a Window; otherwise this throws
        // ClassCastException, or NullPointerException when no context is set.
        Component component = ((ElementKey) context).getComponent();
        // The old handler is removed first, so the frame holds at most one handler from this
        // window.
        if (this.handler != null) {
            ((Window) component).removeWindowListener(this.handler);
        }
        this.handler = handler;
        ((Window) component).addWindowListener(handler);
    }

    // ============ 表示 ==============

    /**
     * ビューを更新する。
     */
    public void updateView() {
        controller.refresh();
    }

    /**
     * Focus in the window makes it the current window of the session.
     */
    public void handleFocus(FocusEvent e) {
        AppContext.sessionManager.setActiveWindow(this);
    }

    /**
     * Closing the frame closes the view.
     */
    public void onWindowClosing(WindowEvent e) {
        closeView();
    }

    /**
     * Removes the window handler and disposes the window's listeners.
     */
    public void closeView() {
        if (handler != null) {
            ((Window) ((ElementKey) context).getComponent()).removeWindowListener(handler);
            // Clearing the field keeps a second call from removing it again; dispose still runs
            // every time.
            handler = null;
        }
        dispose();
    }

    // オーバライド可能な独自処理

    /**
     * Called before the window is shown; runs onStart.
     */
    public void prepare() {
        onStart();
    }

    public void open() {
        prepare();
    }

    public void release() {

    }

    public void cleanup() {

    }

    public void onActivate() {

    }

    public void onDeactivate() {

    }

    public void updateEntityMenu() {

    }
}
