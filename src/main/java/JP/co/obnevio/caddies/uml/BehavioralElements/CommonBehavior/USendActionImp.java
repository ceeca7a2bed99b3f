/*
 * Gives a send action access to its signal, a field inherited from the action superclass, and
 * saves the signal in the state table only when one is set. Restoring keeps the current signal
 * when the table holds none, and then restores the superclass.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import java.util.Hashtable;

public class USendActionImp extends UActionImp implements USendAction {

    public static final long serialVersionUID = 2718358396064443112L;

    public USendActionImp() {

    }

    public USignal getSignal() {
        return signal;
    }

    public void setSignal(USignal signal_) {
        signal = signal_;
        setChanged();
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
        if (signal != null) {
            h.put("s14", signal);
        }
    }

    public void restoreState(Hashtable h) {
        USignal signal_ = (USignal) h.get("s14");
        if (signal_ != null) {
            signal = signal_;
        }
        super.restoreState(h);
    }

}
