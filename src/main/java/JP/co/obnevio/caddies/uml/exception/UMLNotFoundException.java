/*
 * Unchecked exception whose toString returns just the message when one was given, otherwise
 * falling back to Throwable's own text.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * UML構造内部に存在しないはずの要素が存在していた場合にスローされる
 * RuntimeExceptionです。
 */
public class UMLNotFoundException extends RuntimeException {

    /**
     * オブジェクトを構築します。
     */
    public UMLNotFoundException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param msg
     */
    public UMLNotFoundException(String msg) {
    	super(msg);
    }

    /**
     * 文字列に変換します。
     * @return 文字列。 
     */
    public String toString(){
    	String msg = getMessage();
	// With no message, Throwable.toString yields the class name alone.
	if (msg!=null) return msg;
	return super.toString();
    }
}
