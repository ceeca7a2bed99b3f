/*
 * Unchecked exception with optional message; toString prints the bare message if set, else the
 * standard Throwable form starting with the class name.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * UML構造に必要な要素が設定されていなかった場合に、スローされる
 * RuntimeExceptionです。
 */
public class UMLNotSetException extends RuntimeException {

    /**
     * オブジェクトを構築します。
     */
    public UMLNotSetException() {
    	super();
    }

    /**
     * メッセージを指定して、オブジェクトを構築します。
     * @param msg
     */
    public UMLNotSetException(String msg) {
    	super(msg);
    }

    public String toString(){
    	String msg = getMessage();
	if (msg!=null) return msg;
	return super.toString();
    }
} /* UMLNotSetException */
