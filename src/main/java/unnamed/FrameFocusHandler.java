package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.InternalFrameEvent;

/**
 * A view of the project view panel. Each canvas it is added to (the wrapper of a panel, frame or
 * internal frame) forwards its focus, window and internal frame events to it through the
 * forwarder of WindowHelperFactory (WindowFocusForwarder). The canvas it is set to is its wrapper, and
 * its selected items are read from that canvas. Focus and activation make the view the current
 * window of the session, and closing its internal frame closes it; the other events are hooks for
 * subclasses and do nothing here.
 */
public class FrameFocusHandler extends DiagramComponentBase {

    // イベントを転送するヘルパー
    private List forwarders = new ArrayList();

    // 選択項目の取得元
    private ObjectListSource selectionSource = null;

    public FrameFocusHandler() {
        super();
    }

    // ============ キャンバス ==============

    /**
     * The canvas's events are forwarded to this view from now on, until it is disposed.
     *
     * @param canvas 転送元のキャンバス
     */
    public void addCanvas(Context canvas) {
        // Each call gets a new forwarder and keeps it in forwarders, so dispose can detach it.
        Disposable forwarder = WindowHelperFactory.getInstance().getGroupFactory();
        ((FocusableBase) forwarder).setHandler(this);
        // The handler is set before attaching, so the forwarder is never attached without a view
        // to receive its events.
        forwarder.attachTo(canvas);
        // Nothing checks for a canvas that was already added; each call attaches one more
        // forwarder.
        forwarders.add(forwarder);
    }

    /**
     * Makes the canvas this view's wrapper; the selection is read from it afterwards.
     *
     * @param canvas 表示先のキャンバス
     */
    public void setCanvas(Context canvas) {
        setContext(canvas);
        // The previous source is detached before it is replaced, so only the newest canvas feeds
        // getChildren.
        if (selectionSource != null) {
            selectionSource.detach();
        }
        selectionSource = WindowHelperFactory.getInstance().getShapeFactory();
        selectionSource.attachTo(canvas);
    }

    /**
     * The builder is the canvas of the view.
     */
    public void setModelBuilder(Context builder) {
        setCanvas(builder);
    }

    /**
     * The builder's events are forwarded to this view.
     */
    public void addModelListener(Context builder) {
        addCanvas(builder);
    }

    /**
     * 選択されている項目を返す。
     *
     * @return 選択がない場合、またはキャンバスが設定されていない場合は null
     */
    public Object[] getChildren() {
        // Before any setCanvas, and after dispose, this returns null.
        if (selectionSource == null) {
            return null;
        }
        return selectionSource.toObjectArray();
    }

    /**
     * Detaches the forwarders and the selection source after the listeners are disposed.
     */
    public void dispose() {
        // The listeners go first, then every forwarder is detached. Clearing the list keeps a
        // second dispose from detaching them again.
        super.dispose();
        for (int i = 0; i < forwarders.size(); i++) {
            ((EdgeFactory) forwarders.get(i)).detach();
        }
        forwarders.clear();
        if (selectionSource != null) {
            selectionSource.detach();
            // Cleared so that getChildren returns null after dispose.
            selectionSource = null;
        }
    }

    // ============ フォーカス ==============

    public void onFocusGained(FocusEvent e) {
        onFocus(e);
    }

    /**
     * Losing focus leaves the session's current window as it was.
     */
    public void onFocusLost(FocusEvent e) {

    }

    /**
     * Focus in the view makes it the current window of the session.
     */
    public void onFocus(FocusEvent e) {
        handleFocus(e);
    }

    // ============ ウィンドウ ==============

    public void onWindowActivated(WindowEvent e) {
        AppContext.sessionManager.setActiveWindow(this);
    }

    /**
     * Closing a window, unlike closing an internal frame, does not close the view.
     */
    public void onWindowClosed(WindowEvent e) {

    }

    public void onWindowDeactivated(WindowEvent e) {

    }

    public void onWindowDeiconified(WindowEvent e) {

    }

    public void onWindowIconified(WindowEvent e) {

    }

    public void onWindowOpened(WindowEvent e) {

    }

    // ============ 内部フレーム ==============

    public void onFrameActivated(InternalFrameEvent e) {
        AppContext.sessionManager.setActiveWindow(this);
    }

    public void onFrameClosed(InternalFrameEvent e) {

    }

    /**
     * Closing the internal frame closes the view.
     */
    public void onFrameClosing(InternalFrameEvent e) {
        closeView();
    }

    public void onFrameDeactivated(InternalFrameEvent e) {

    }

    public void onFrameDeiconified(InternalFrameEvent e) {

    }

    public void onFrameIconified(InternalFrameEvent e) {

    }

    public void onFrameOpened(InternalFrameEvent e) {

    }
}
