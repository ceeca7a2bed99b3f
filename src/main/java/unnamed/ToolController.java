package unnamed;

/**
 * Presenter of an element wrapper window (BaseElementWrapper): it is set up with the viewer and
 * key the wrapper was made for, and activated when the wrapper is prepared.
 */
public interface ToolController extends ProjectEventListener {

    /**
     * @param viewer   表示元のオブザーバ
     * @param key      対象要素のキー
     * @param optional 省略可能な要素か
     */
    void initialize(DiagramObserver viewer, ElementKey key, boolean optional);

    /**
     * 有効にする。
     */
    void activate();
}
