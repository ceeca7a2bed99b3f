/*
 * Unchecked store exception that EntityRoot throws when an entity or entry name is missing.
 */
package JP.co.obnevio.caddies.golf.model;

public class BadEntityException extends EntityStoreException {

	public BadEntityException() {
		super();
	}

	public BadEntityException(String s) {
		super(s);
	}
}
