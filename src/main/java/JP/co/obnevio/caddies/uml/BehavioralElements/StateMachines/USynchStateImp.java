/*
 * A synch state vertex whose own attribute is an integer bound, 0 by default. It is saved under b4
 * in the state hashtable, copied by copyAttributes and compared by attributesEqual, each after the
 * superclass has run.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Hashtable;

public class USynchStateImp extends UStateVertexImp
		implements JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USynchState {
	
	public static final long serialVersionUID = -4283806688511964300L;
	//----------------------------------------------------------------------
	//  Data Member
	public int bound;

	public USynchStateImp() {
		bound = 0;
	}

	public void setBound(int bd) {
		bound = bd;
		setChanged();
	}

	/**
	 * Parses decimal text, so "3" sets bound to 3 and marks the element changed; non-numeric text
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void setBound(String bd) {
		setBound(Integer.parseInt(bd));
	}

	public int getBound() {
		return bound;
	}

	public void storeState(Hashtable hash) {
		super.storeState(hash);
		hash.put("b4", new Integer(bound));
	}

	public void restoreState(Hashtable hash) {
		Object storedBound = hash.get("b4");
		// Without a b4 entry the current bound is left unchanged.
		if (storedBound != null)
			bound = ((Integer) storedBound).intValue();
		super.restoreState(hash);
	}

	public Object clone() {
		return (USynchStateImp) super.clone();
	}

	public void copyAttributes(UElement e) {
		super.copyAttributes(e);
		// Throws ClassCastException if e is not a USynchState.
		bound = ((USynchState) e).getBound();
	}

	public boolean attributesEqual(UElement anotherElement) {
		if (super.attributesEqual(anotherElement)) {
			USynchState other = (USynchState) anotherElement;
			return (bound == other.getBound());
		} else {
			return false;
		}
	}
}
