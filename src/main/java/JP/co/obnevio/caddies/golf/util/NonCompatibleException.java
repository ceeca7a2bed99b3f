/*
 * Checked exception for an incompatibility error, built with no message.
 */
package JP.co.obnevio.caddies.golf.util;

/**
 *互換性エラー例外クラス
 *
 */
public class NonCompatibleException extends Exception {
    /**
     * コンストラクタ
     */
    public NonCompatibleException() {
        super();
    }
}
