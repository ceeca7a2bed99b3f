/*
 * Stores a reception's polymorphic flag, false by default, and its specification text, and marks
 * the element changed on each set. Both values take part in state storage, attribute copying and
 * attribute comparison. This class handles them after the superclass, except in restore where it
 * goes first and the superclass last.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeatureImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UReceptionImp extends UBehavioralFeatureImp implements
        UReception {

    public static final long serialVersionUID = 4945014927030618840L;

    public boolean polymorphic = false;

    public String specification;

    public boolean isPolymorphic() {
        return polymorphic;
    }

    public void setPolymorphic(boolean polymorphic) {
        this.polymorphic = polymorphic;
        setChanged();
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
        setChanged();
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
        // The flag is written on every call, so restoreState unboxes it without a null check. A
        // table that lacks the flag makes restoreState throw NullPointerException.
        h.put("p3", polymorphic);
        if (specification != null) {
            h.put("s15", specification);
        }
    }

    public void restoreState(Hashtable h) {
        polymorphic = ((Boolean) h.get("p3")).booleanValue();
        String specification_ = (String) h.get("s15");
        if (specification_ != null) {
            specification = specification_;
        }
        super.restoreState(h);
    }

    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UReception reception = (UReception) element;
        polymorphic = reception.isPolymorphic();
        // The specification is copied even when null, so copying can clear an existing value.
        specification = reception.getSpecification();
    }

    @Override
    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            UReception impl = (UReception) element;
            return IconLoader.objectsEqual(specification, impl.getSpecification())
                    && polymorphic == impl.isPolymorphic();
        } else {
            return false;
        }
    }

}
