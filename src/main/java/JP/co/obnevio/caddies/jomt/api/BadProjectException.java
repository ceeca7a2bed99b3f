package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when the project file cannot be read as a project.
 */
public class BadProjectException extends Exception {

	public BadProjectException() {
		super();
	}

	/**
	 * JudeOpenAPI passes the path of the project file as the message.
	 */
	public BadProjectException(String s) {
		super(s);
	}
}
