/*
 * Checked exception signalling a failed operation; it carries no message.
 */
package JP.co.obnevio.caddies.golf.util;

/**
 * 処理の失敗を表す例外クラス
 *
 */
public class CancelException extends Exception {

    /**
     * コンストラクタ
     */
    public CancelException() {
        super();
    }
}
