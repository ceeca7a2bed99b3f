package unnamed;

/**
 * Presenter of the window that holds the model view and the property view (ModelPresenter). The
 * window lets it issue commands only while enabled.
 */
public interface PseudoStateFactoryImpl extends ProjectEventListener {

    /**
     * コマンドの発行を許可する。
     */
    public void enable();

    /**
     * コマンドを発行させないようにする。
     */
    public void disable();

    /**
     * 現在イベントの発行を許可する状態か否か返します。
     *
     * @return 許可されれば <code>true</code>
     */
    public boolean isEnabled();

    /**
     * コマンド生成のためのフラグを初期化する。
     */
    public void reset();

}
