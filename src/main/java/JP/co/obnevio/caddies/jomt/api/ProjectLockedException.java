package JP.co.obnevio.caddies.jomt.api;

/**
 * Thrown by JudeOpenAPI when the project file is locked by another user and so cannot be opened for writing, or the open project is read-only and cannot be saved.
 */
public class ProjectLockedException extends Exception {

	public ProjectLockedException() {
		super();
	}

	/**
	 * The message is the path being opened, or the name of the open document.
	 */
	public ProjectLockedException(String s) {
		super(s);
	}
}
