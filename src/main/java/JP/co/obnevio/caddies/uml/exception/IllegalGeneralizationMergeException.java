/*
 * Checked exception offering only the standard no-argument and message constructors, with no added
 * fields or behaviour.
 */
package JP.co.obnevio.caddies.uml.exception;

public class IllegalGeneralizationMergeException extends Exception{
    
    /**
     * オブジェクトを構築します。
     */
    public IllegalGeneralizationMergeException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param s
     */
    public IllegalGeneralizationMergeException(String s) {
    	super(s);
    }
}
