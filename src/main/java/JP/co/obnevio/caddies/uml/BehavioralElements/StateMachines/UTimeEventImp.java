/*
 * An event that carries a time expression, when. It is stored under w1 in the state hashtable only
 * when set, and restored from there. Clone gives the copy its own expression, while copyAttributes
 * shares the same instance. Equality of attributes also compares the two expressions.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UTimeEventImp extends UEventImp
		implements UTimeEvent {
	
	public static final long serialVersionUID = -1200126902461827169L;
	//----------------------------------------------------------------------
	//  Data Member
	public UTimeExpression when = null;

	public UTimeEventImp() {
	}

	public UTimeExpression getWhen() {
		return when;
	}

	public void setWhen(UTimeExpression wn) {
		when = wn;
		setChanged();
	}

	public void storeState(Hashtable hash) {
		super.storeState(hash);
		// When when is null nothing is written, and restoreState then keeps whatever value the
		// field holds.
		if (hash != null && when != null)
			hash.put("w1", when);
	}

	public void restoreState(Hashtable hash) {
		Object storedWhen = hash.get("w1");
		if (storedWhen != null)
			when = (UTimeExpression) storedWhen;
		super.restoreState(hash);
	}

	public Object clone() {
		UTimeEventImp copy = (UTimeEventImp) super.clone();

		// Replaces the copy's reference with a clone, so the two events do not share one
		// expression object.
		if (when != null)
			copy.when = (UTimeExpression) when.clone();
		return copy;
	}

	public void copyAttributes(UElement e) {
		super.copyAttributes(e);
		// Takes the other event's expression by reference, unlike clone; the cast throws
		// ClassCastException if e is not a UTimeEvent.
		when = ((UTimeEvent) e).getWhen();
	}

	public boolean attributesEqual(UElement anotherElement) {
		if (super.attributesEqual(anotherElement)) {
			UTimeExpression otherWhen =
				((UTimeEvent) anotherElement).getWhen();
			return (IconLoader.objectsEqual(when, otherWhen));
		} else {
			return false;
		}
	}
}
