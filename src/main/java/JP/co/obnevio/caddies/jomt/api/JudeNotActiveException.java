package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when the application has not been started with run(), or has quit.
 */
public class JudeNotActiveException extends Exception {

	/**
	 * checkActive uses this constructor, so the message is null.
	 */
	public JudeNotActiveException() {
		super();
	}

	public JudeNotActiveException(String s) {
		super(s);
	}
}
