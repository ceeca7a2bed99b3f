/*
 * Unchecked exception whose toString gives just the message when one is set, and otherwise falls
 * back to the standard Throwable form.
 */
package JP.co.obnevio.caddies.er.exception;

public class ERException extends RuntimeException {

  public ERException() {
  }
    
  public ERException(String message) {
    super(message);
  }
  
  public String toString() {
    String message = getMessage();
    if(message != null)
      return message;
    else
      return super.toString();
  }
  
}
