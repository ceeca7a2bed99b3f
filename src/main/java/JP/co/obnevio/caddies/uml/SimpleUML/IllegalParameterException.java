/*
 * Checked exception for rejecting parameter values, with an optional message.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

public class IllegalParameterException extends Exception {
	
	public IllegalParameterException() {
		super();
	}
	
	public IllegalParameterException(String msg) {
		super(msg);
	}

}
