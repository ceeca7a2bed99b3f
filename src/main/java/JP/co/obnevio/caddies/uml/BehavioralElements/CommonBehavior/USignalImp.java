/*
 * Holds a signal's context features and receptions in two lists that the constructor creates
 * empty. Each mutator appends, removes or clears and then calls setChanged. storeState saves both
 * lists through ColorParser.copyList after the superclass. restoreState replaces each list only
 * when its key is present and then restores the superclass. clone gives the copy its lists through
 * the same copyList call.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class USignalImp extends UClassifierImp implements USignal {

    public static final long serialVersionUID = 2383198128435645431L;

    public List context;

    public List reception;

    public USignalImp() {
        context = new ArrayList(0);
        reception = new ArrayList(0);
    }

    public List getContexts() {
        return context;
    }

    /**
     * Appends without checking, so the same feature can be listed twice; removeContext takes out
     * only its first occurrence.
     */
    public void addContext(UBehavioralFeature context_) {
        context.add(context_);
        setChanged();
    }

    public void removeContext(UBehavioralFeature context_) {
        context.remove(context_);
        setChanged();
    }

    public void removeAllContexts() {
        context.clear();
        setChanged();
    }

    public List getReceptions() {
        return reception;
    }

    /**
     * As with contexts, duplicates are allowed and removeReception drops only the first match.
     */
    public void addReception(UReception reception_) {
        reception.add(reception_);
        setChanged();
    }

    public void removeReception(UReception reception_) {
        reception.remove(reception_);
        setChanged();
    }

    public void removeAllReceptions() {
        reception.clear();
        setChanged();
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
        if (context != null) {
            h.put("c7", ColorParser.copyList(context));
        }
        if (reception != null) {
            h.put("r8", ColorParser.copyList(reception));
        }
    }

    public void restoreState(Hashtable h) {
        List list = (List) h.get("c7");
        if (list != null) {
            context = ColorParser.copyList(list);
        }
        List list2 = (List) h.get("r8");
        if (list2 != null) {
            reception = ColorParser.copyList(list2);
        }
        super.restoreState(h);
    }

    public Object clone() {
        USignalImp signal = (USignalImp) super.clone();
        signal.context = ColorParser.copyList(context);
        signal.reception = ColorParser.copyList(reception);
        return signal;
    }

    @Override
    public boolean isNameCopied() {
        return true;
    }

    /**
     * Never reports equivalence with any target.
     */
    @Override
    public boolean equivalent(UElement target) {
        return false;
    }

}
