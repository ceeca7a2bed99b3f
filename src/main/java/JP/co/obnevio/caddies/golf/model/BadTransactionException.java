/*
 * Unchecked EntityStoreException subtype for transaction errors, built with or without a detail
 * message.
 */
package JP.co.obnevio.caddies.golf.model;

public class BadTransactionException extends EntityStoreException{
    
    public BadTransactionException() {
        super();
    }
    
    public BadTransactionException(String message) {
        super(message);
    }
    
}
