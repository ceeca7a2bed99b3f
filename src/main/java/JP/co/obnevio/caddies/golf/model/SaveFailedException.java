/*
 * Unchecked store exception for a failed save, with an optional message.
 */
package JP.co.obnevio.caddies.golf.model;

public class SaveFailedException extends EntityStoreException {

	public SaveFailedException() {
		super();
	}

	public SaveFailedException(String s) {
		super(s);
	}
}
