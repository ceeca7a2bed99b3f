/*
 * Signal event that holds one signal reference and passes it through state table storage, restore
 * and cloning; each method handles the signal around the parent's own work.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;

import java.util.Hashtable;

public class USignalEventImp extends UEventImp implements USignalEvent {

    public USignalEventImp() {
        super();
    }

    public static final long serialVersionUID = -2410073720002868777L;

    public USignal signal;

    @Override
	public USignal getSignal() {
        return signal;
    }

    @Override
	public void setSignal(USignal signal) {
        this.signal = signal;
        setChanged();
    }

    @Override
	public void storeState(Hashtable table) {
        super.storeState(table);

        // Skipped when null, so restoreState then keeps the existing signal instead of clearing
        // it.
        if (signal != null) {
            table.put("s14", signal);
        }
    }

    @Override
	public void restoreState(Hashtable table) {
        USignal object = (USignal)table.get("s14");
        if (object != null) {
            this.signal = object;
        }
        super.restoreState(table);
    }

    public Object clone() {
        USignalEventImp obj = (USignalEventImp)super.clone();
        if (signal != null) {
            // The clone gets the result of signal.clone() rather than the original's reference.
            obj.signal = (USignal)signal.clone();
        }
        return obj;
    }
}
