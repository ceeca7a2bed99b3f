/*
 * Unchecked base of the model's store exceptions, so callers need not declare them.
 */
package JP.co.obnevio.caddies.golf.model;

public class EntityStoreException extends RuntimeException {

    public EntityStoreException() {
        super();
    }

    public EntityStoreException(String s) {
        super(s);
    }

}
