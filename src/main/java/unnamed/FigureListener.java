/*
 * Listener told through a SelectionEvent when an item changes.
 */
package unnamed;

import java.util.EventListener;

public interface FigureListener extends EventListener{
	public void itemChanged(SelectionEvent event);
}
