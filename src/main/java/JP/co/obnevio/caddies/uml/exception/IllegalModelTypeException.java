/*
 * Checked exception with the two standard Exception constructors and nothing added beyond them.
 */
package JP.co.obnevio.caddies.uml.exception;

public class IllegalModelTypeException extends Exception{
    
    /**
     * オブジェクトを構築します。
     */
    public IllegalModelTypeException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param s
     */
    public IllegalModelTypeException(String s) {
    	super(s);
    }
}
