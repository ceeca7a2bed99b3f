/*
 * Holds one attribute value of a UML instance: the attribute, the instance that owns the slot, an
 * optional link end and the value instance. Each setter marks the element changed. storeState and
 * restoreState move the four references through a Hashtable under fixed keys and chain to the
 * superclass. The clone, merge, XMI and survive-together hooks decide which of these references go
 * along with a copy or an export.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UAttributeLinkImp extends UModelElementImp implements
        UAttributeLink {

    public static final long serialVersionUID = 6789736689375621850L;

    public UAttribute getAttribute() {
        return attribute;
    }

    public UInstance getInstance() {
        return instance;
    }

    public ULinkEnd getLinkEnd() {
        return linkEnd;
    }

    public UInstance getValue() {
        return value;
    }

    public void setAttribute(UAttribute aSetAttribute) {
        attribute = aSetAttribute;
        setChanged();
    }

    public void setInstance(UInstance aSetInstance) {
        instance = aSetInstance;
        setChanged();
    }

    public void setLinkEnd(ULinkEnd aSetLinkEnd) {
        linkEnd = aSetLinkEnd;
        setChanged();
    }

    public void setValue(UInstance aSetValue) {
        value = aSetValue;
        setChanged();
    }

    /**
     * A field is overwritten only when its key holds a non-null value, so a missing key keeps the
     * current reference instead of clearing it. The superclass state is restored last.
     */
    public void restoreState(Hashtable map) {
        UAttribute at = (UAttribute) map.get("a21");
        if (at != null) {
            attribute = at;
        }

        UInstance in = (UInstance) map.get("i6");
        if (in != null) {
            instance = in;
        }

        ULinkEnd ln = (ULinkEnd) map.get("a22");
        if (ln != null) {
            linkEnd = ln;
        }

        UInstance va = (UInstance) map.get("a23");
        if (va != null) {
            value = va;
        }

        super.restoreState(map);
    }

    /**
     * Null references are left out of the map, which is why restoreState treats an absent key as
     * "keep the current value".
     */
    public void storeState(Hashtable map) {
        super.storeState(map);

        if (attribute != null) {
            map.put("a21", attribute);
        }
        if (instance != null) {
            map.put("i6", instance);
        }
        if (value != null) {
            map.put("a23", value);
        }
        if (linkEnd != null) {
            map.put("a22", linkEnd);
        }
    }

    /**
     * The value instance is cloned with the link, while the owning instance is dropped, so the
     * copy starts without an owner. The attribute and link end stay as super.clone produced them.
     */
    public Object clone() {
        UAttributeLinkImp clone = (UAttributeLinkImp) super.clone();

        if (value != null) {
            clone.value = (UInstance) value.clone();
        }

        if (instance != null) {
            clone.instance = null;
        }
        return clone;
    }

    public String getSearchableTypeString() {
        return "AttributeLink";
    }

    public List getMergeSubset() {
        List subset = super.getMergeSubset();

        if (this.getValue() != null) {
            subset.add(this.getValue());
        }
        return subset;
    }

    /**
     * The owning instance serves as the XMI namespace, so this is null for a link without an
     * owner, for example right after clone.
     */
    public UElement getXMINamespace() {
        return instance;
    }

    public List getXMISubset() {
        List xmiSubset = super.getXMISubset();
        xmiSubset.add(attribute);
        return xmiSubset;
    }

    /**
     * As a parent, the link keeps its attribute, owning instance and value together with it; as a
     * child, only its value.
     */
    public List getSurviveTogetherElements(boolean isParent, List out) {
        super.getSurviveTogetherElements(isParent, out);

        List elements = new ArrayList();

        if (isParent) {
            elements.add(attribute);
            elements.add(instance);
            elements.add(value);
        } else {
            elements.add(value);
        }

        addSubElementsIntoSurviveTogetherElements(isParent, out, elements);

        return out;
    }

    /**
     * aField must be a UAttributeLink, or the cast fails. Values match by name string, attributes
     * by equivalent, then visibility and the inherited attributes are checked. When this value is
     * null, the result depends only on whether the other value is also null.
     */
    public boolean attributesEqual(UElement aField) {
        if (value == null) {
            if (((UAttributeLink) aField).getValue() == null) {
                return true;
            }
            return false;
        }
        UAttributeLink target = (UAttributeLink) aField;
        if (target.getValue() == null
                || !value.getNameString().equals(target.getValue().getNameString())) {
            return false;
        }

        if (attribute == null && target.getAttribute() != null) {
            return false;
        } else
            if (attribute != null && !attribute.equivalent(target.getAttribute())) {
                return false;
            }

        if (!visibilityEqual(target)) {
            return false;
        }

        return super.attributesEqual(aField);
    }

    /**
     * Always false, so two attribute links never count as equivalent; comparison goes through
     * attributesEqual.
     */
    public boolean equivalent(UElement aField) {
        return false;
    }

    /**
     * These fields are public, and assigning them directly skips the setChanged call that the
     * setters make.
     */
    public UInstance value = null;

    public UAttribute attribute = null;

    public UInstance instance = null;

    public ULinkEnd linkEnd = null;
}
