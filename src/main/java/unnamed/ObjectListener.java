/*
 * A marker type with no methods that tags its implementers as event listeners.
 */
package unnamed;

import java.util.EventListener;

public interface ObjectListener extends EventListener {
}
