/*
 * Unchecked exception carrying an optional message; toString returns that message unadorned, or
 * Throwable's default class-name form when the message is null.
 */
package JP.co.obnevio.caddies.uml.exception;

/**
 * UMLの構造違反をした場合にスローされるRuntimeExceptionです。
 */
public class UMLStructuralException extends RuntimeException{

    /**
     * オブジェクトを構築します。
     */
    public UMLStructuralException() {
    	super();
    }

    /**
     * メッセージを指定してオブジェクトを構築します。
     * @param msg
     */
    public UMLStructuralException(String msg) {
    	super(msg);
    }

    /**
     * 文字列に変換します。
     * @return 文字列。
     */
    public String toString(){
    	String msg = getMessage();
	if (msg!=null) return msg;
	return super.toString();
    }

} /* UMLStructuralException */
