package JP.co.obnevio.caddies.uml.util;

/**
 * 状態設定の伝搬に使用するインターフェイスです。<br>
 *
 */
public interface ChangesPropagator {

    /**
     * 指定された {@link ExObservable} が変更されたことを伝搬します。<br>
     * 
     * @param observable 対象
     */
    void setChanged(ExObservable observable);

}
