/*
 * Call event that holds one operation reference and carries it through the element's state table
 * and through cloning. storeState hands off to storesState, which writes the parent's entries
 * first and then the operation under its own key. restoreState reads that key before letting the
 * parent restore the rest.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.Hashtable;

public class UCallEventImp extends UEventImp implements UCallEvent {

    public UCallEventImp() {
        super();
    }

    public static final long serialVersionUID = 5302956392427322854L;

    public UOperation operation = null;

    @Override
	public UOperation getOperation() {
        return operation;
    }

    @Override
	public void setOperation(UOperation operation) {
        this.operation = operation;
        setChanged();
    }

    @Override
	public void storeState(Hashtable table) {
        storesState(table);
    }

	public void storesState(Hashtable table) {
        super.storeState(table);

        // Nothing is written for a null operation, and restoreState keeps the current operation
        // when the key is absent rather than clearing it.
        if (operation != null) {
            table.put("o7", operation);
        }
    }

    @Override
	public void restoreState(Hashtable table) {
        UOperation object = (UOperation)table.get("o7");
        if (object != null) {
            this.operation = object;
        }

        super.restoreState(table);
    }

	public Object clone() {
		UCallEventImp obj = (UCallEventImp)super.clone();

        if (operation != null) {
			// The clone receives the result of operation.clone() instead of the original's
			// reference.
			obj.operation = (UOperation)operation.clone();
        }
        return obj;
    }
}
