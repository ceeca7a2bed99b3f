package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when the project could not be saved.
 */
public class FailedToSaveException extends Exception {

	public FailedToSaveException() {
		super();
	}

	/**
	 * JudeOpenAPI passes the document name of the project as the message.
	 */
	public FailedToSaveException(String s) {
		super(s);
	}
}
