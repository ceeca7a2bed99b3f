package unnamed;

/**
 * A helper that is attached to the context (the wrapper of a frame or panel) of a window and
 * works on its component until it is detached (WindowFocusForwarder).
 */
public interface EdgeFactory {

    /**
     * コンテキストに接続する。
     * @param context 接続するコンテキスト
     */
    void attachTo(Context context);

    /**
     * 接続を解除する。接続していない場合は何もしない。
     */
    void detach();
}
