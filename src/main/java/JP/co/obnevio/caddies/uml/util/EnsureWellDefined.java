package JP.co.obnevio.caddies.uml.util;

/**
 * 常に状態を整形した状態を保持する要素に適応します。<br>
 *
 */
public interface EnsureWellDefined {

    /**
     * EnsureWellDefined has to pull the element to be well formed.
     * The object has to change it's private data in order to keep
     * data consistent.
     */
    void ensureWellFormed();

}
