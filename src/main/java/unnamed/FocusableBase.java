package unnamed;

import java.awt.Component;

/**
 * Base of the helpers that attach to the context (a ComponentWrapper) of a view and pass its
 * events to the view, their handler (WindowFocusForwarder).
 */
public class FocusableBase {

    /**
     * 接続しているコンポーネント。Null while detached.
     */
    public Component component = null;

    /**
     * イベントを受け取るビュー
     */
    public Object handler = null;

    /**
     * @param handler イベントを受け取るビュー
     */
    public void setHandler(Object handler) {
        this.handler = handler;
    }

    /**
     * @param context ComponentWrapper のコンテキスト
     */
    public void attachTo(Context context) {
        // Throws ClassCastException unless the context is a ComponentWrapper. A second attachTo
        // replaces the component without any detach.
        component = ((ComponentWrapper) context).getComponent();
    }

    public void detach() {
        component = null;
    }
}
