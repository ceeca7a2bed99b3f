/*
 * A checked exception that carries an optional detail message and nothing else.
 */
package unnamed;

public class MessageException extends Exception {

  public MessageException () {
    super ();
  }

  public MessageException (String s) {
    super (s);
  }
}
