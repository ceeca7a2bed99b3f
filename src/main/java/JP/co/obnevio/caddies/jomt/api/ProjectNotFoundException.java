package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when the project file does not exist.
 */
public class ProjectNotFoundException extends Exception {

	public ProjectNotFoundException() {
		super();
	}

	/**
	 * JudeOpenAPI passes the missing path as the message.
	 */
	public ProjectNotFoundException(String s) {
		super(s);
	}
}
