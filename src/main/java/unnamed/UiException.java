/*
 * Checked exception with an optional message and no added state.
 */
package unnamed;

public class UiException extends Exception {

    public UiException() {
        super();
    }

    public UiException(String message) {
        super(message);
    }

}
