/*
 * Combines window focus forwarding with the Disposable contract and adds no members of its own.
 */
package unnamed;

public class BaseEditorPanel extends WindowFocusForwarder implements Disposable {
}
