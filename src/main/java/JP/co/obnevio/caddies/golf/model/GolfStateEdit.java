/*
 * Swing StateEdit that exposes its protected pre- and post-state tables; preState is captured on
 * construction, and postState only after end(), so it is null before then.
 */
package JP.co.obnevio.caddies.golf.model;

import java.util.Hashtable;

import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

public class GolfStateEdit extends StateEdit {
	public GolfStateEdit(StateEditable anObject) {
		super(anObject);
	}

	public GolfStateEdit(StateEditable anObject, String name) {
		super(anObject, name);
	}

	public Hashtable getPreState() {
		return this.preState;
	}

	public Hashtable getPostState() {
		return this.postState;
	}
}
