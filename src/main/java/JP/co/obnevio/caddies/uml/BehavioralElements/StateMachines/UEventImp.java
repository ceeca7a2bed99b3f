/*
 * Base class for state machine events: they are never searchable, they copy their names, and they
 * never report equivalence with another element. Attribute equality extends the parent's check
 * with a visibility comparison.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

public class UEventImp extends UModelElementImp implements UEvent {

    public UEventImp() {
        super();
    }

    public static final long serialVersionUID = 5843902167686975029L;

    @Override
	public Object clone() {
        UEventImp obj = (UEventImp) super.clone();
        return obj;
    }

    @Override
	public boolean isSearchable() {
        return false;
    }

    @Override
	public boolean isNameCopied() {
        return true;
    }

    @Override
	public boolean equivalent(UElement element) {
        // Always false, whatever element is passed, so events are never treated as equivalent.
        return false;
    }

    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            if (!visibilityEqual((UModelElement)element)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
