package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when no project is open.
 */
public class ProjectNotActiveException extends Exception {

	/**
	 * getCurrentProject uses this constructor, so the message is null.
	 */
	public ProjectNotActiveException() {
		super();
	}

	public ProjectNotActiveException(String s) {
		super(s);
	}
}
