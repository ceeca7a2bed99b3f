/*
 * An event that carries its source and an enabled flag set when it is built.
 */
package unnamed;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
	public boolean enabled;

	public SelectionEvent(Object source, boolean enabled) {
		super(source);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
