package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when a project is to be opened while another is open.
 */
public class ProjectActiveException extends Exception {

	public ProjectActiveException() {
		super();
	}

	/**
	 * The message is the path to be opened, not the project already open.
	 */
	public ProjectActiveException(String s) {
		super(s);
	}
}
