package JP.co.obnevio.caddies.uml.exception;

import unnamed.MessageView;

/**
 * A checked exception raised when a merge cannot be performed.
 */
public class IllegalMergeException extends Exception{
    /**
     * オブジェクトを構築します。
     */
    public IllegalMergeException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param s
     */
    public IllegalMergeException(String s) {
    	super(s);
    }

    /**
     * "uml"のメッセージキーから得たメッセージに、詳細を連結してオブジェクトを構築します。
     * @param key メッセージキー
     * @param detail 連結する詳細
     */
    public IllegalMergeException(String key, String detail){
        // The detail is appended directly with no separator, so any spacing has to be part of
        // detail.
        super(MessageView.getMessage("uml", key) + detail);
    }
}
