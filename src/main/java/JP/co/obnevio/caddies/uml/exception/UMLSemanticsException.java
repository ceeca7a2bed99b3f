/*
 * Unchecked exception with optional message; toString gives the bare message when present and the
 * standard Throwable text when it is null.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * UMLの意味に関係する違反をした場合にスローされる
 * RuntimeExceptionです。
 */
public class UMLSemanticsException extends RuntimeException {
    /**
     * オブジェクトを構築します。 
     */
    public UMLSemanticsException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param msg
     */
    public UMLSemanticsException(String msg) {
    	super(msg);
    }

    public String toString(){
    	String msg = getMessage();
	if (msg!=null) return msg;
	return super.toString();
    }
} /* UMLSemanticsException */
