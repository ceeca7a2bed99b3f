/*
 * Models one end of a link: the instance it attaches to, the association end it realizes, the
 * owning link, navigability, visibility and an ordered list of qualifier values. Each setter
 * except setVisibility, and each qualifier list mutator, calls setChanged after the write.
 * storeState and restoreState move the fields to and from a Hashtable. The superclass is handled
 * first on store and last on restore. clone and copyAttributes reach different depths: clone
 * replaces visibility, the qualifier list and a set association end, while copyAttributes takes
 * only navigability and visibility.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class ULinkEndImp extends UModelElementImp implements ULinkEnd {

    public static final long serialVersionUID = 6126581770832417685L;

    public UVisibilityKind visibility;

    public UInstance instance;

    public UAssociationEnd associationEnd;

    public ULink link;

    public boolean navigable;

    public List qualifierValues;

    /**
     * A new end starts public, not navigable and attached to nothing, with an empty qualifier list
     * so the list methods can be called at once.
     */
    public ULinkEndImp() {
        visibility = UVisibilityKind.PUBLIC;
        instance = null;
        associationEnd = null;
        link = null;
        navigable = false;
        qualifierValues = new ArrayList(0);
    }

    public void setInstance(UInstance instance_) {
        instance = instance_;
        setChanged();
    }

    public UInstance getInstance() {
        return instance;
    }

    public void setAssociationEnd(UAssociationEnd associationEnd_) {
        associationEnd = associationEnd_;
        setChanged();
    }

    public UAssociationEnd getAssociationEnd() {
        return associationEnd;
    }

    public ULink getLink() {
        return link;
    }

    public void setLink(ULink link_) {
        link = link_;
        setChanged();
    }

    public void addQualifierValue(UAttributeLink qualifierValue) {
        qualifierValues.add(qualifierValue);
        setChanged();
    }

    public List getQualifierValues() {
        return qualifierValues;
    }

    /**
     * Returns null instead of throwing when the index is past the end: with two qualifiers, index
     * 2 gives null. A negative index still reaches List.get, which throws.
     */
    public UAttributeLink getQualifierValue(int index) {
        if (qualifierValues.size() > index) {
            return (UAttributeLink) qualifierValues.get(index);
        } else {
            return null;
        }
    }

    public void removeAllQualifierValues() {
        qualifierValues.clear();
        setChanged();
    }

    public void removeQualifierValue(UAttributeLink qualifierValue) {
        qualifierValues.remove(qualifierValue);
        setChanged();
    }

    public boolean isNavigable() {
        return navigable;
    }

    public void setNavigable(boolean navigable_) {
        navigable = navigable_;
        setChanged();
    }

    public UVisibilityKind getVisibility() {
        return visibility;
    }

    public void setVisibility(UVisibilityKind visibility_) {
        visibility = visibility_;
    }

    /**
     * navigable is written on every call, boxed to a Boolean, while every other value is written
     * only when non-null. For a null field restoreState therefore finds no key and keeps its
     * current value.
     */
    public void storeState(Hashtable h) {
        super.storeState(h);
        h.put("n2", navigable);
        if (visibility != null) {
            h.put("l6", visibility);
        }
        if (instance != null) {
            h.put("i6", instance);
        }
        if (associationEnd != null) {
            h.put("a15", associationEnd);
        }
        if (link != null) {
            h.put("l4", link);
        }
        if (qualifierValues != null) {
            h.put("q2", ColorParser.copyList(qualifierValues));
        }
    }

    public void restoreState(Hashtable h) {
        // Marks the element changed before any field is replaced, so a restore counts as a change
        // even when the table holds nothing for this class.
        setChanged();
        UInstance instance_ = (UInstance) h.get("i6");
        if (instance_ != null) {
            instance = instance_;
        }
        Boolean navigable_ = (Boolean) h.get("n2");
        if (navigable_ != null) {
            navigable = navigable_.booleanValue();
        }
        UVisibilityKind visibility_ = (UVisibilityKind) h.get("l6");
        if (visibility_ != null) {
            visibility = visibility_;
        }
        UAssociationEnd associationEnd_ = (UAssociationEnd) h
                .get("a15");
        if (associationEnd_ != null) {
            associationEnd = associationEnd_;
        }
        ULink link_ = (ULink) h.get("l4");
        if (link_ != null) {
            link = link_;
        }
        List qualifierValues_ = (List) h.get("q2");
        if (qualifierValues_ != null) {
            qualifierValues = ColorParser.copyList(qualifierValues_);
        }

        // The superclass restores last, after this class's fields, which mirrors storeState where
        // it stores first.
        super.restoreState(h);
    }

    /**
     * A serialized form with no qualifier list leaves the field null after defaultReadObject, so
     * an empty list is put in to keep add, clear and remove working.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        if (qualifierValues == null) {
            qualifierValues = new ArrayList(0);
        }
    }

    /**
     * instance and link are not replaced here, so the copy keeps whatever super.clone left in
     * them. The association end is cloned only when one is set.
     */
    public Object clone() {
        ULinkEndImp linkEnd = (ULinkEndImp) super.clone();
        linkEnd.visibility = (UVisibilityKind) visibility.clone();
        linkEnd.qualifierValues = IconLoader
                .cloneObservables(qualifierValues);
        if (associationEnd != null) {
            linkEnd.associationEnd = (UAssociationEnd) associationEnd
                    .clone();
        }
        return linkEnd;
    }

    /**
     * Never reports equivalence, whatever the target.
     */
    @Override
    public boolean equivalent(UElement target) {
        return false;
    }

    @Override
    public String getSearchableTypeString() {
        return "LinkEnd";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getMergeSubset() {
        // The owning link is appended to the superclass's merge subset, so merging this end also
        // involves its link. When no link is set, a null entry is added.
        List list = super.getMergeSubset();
        list.add(getLink());
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getSurviveTogetherElements(boolean physicalDelete,
            List baseList) {
        // Physical deletion takes the owning link and the attached instance along, while other
        // deletion takes only the link. The chosen elements go with baseList to
        // addSubElementsIntoSurviveTogetherElements, and baseList, not the local list, is
        // returned.
        super.getSurviveTogetherElements(physicalDelete, baseList);
        List list = new ArrayList();
        if (physicalDelete) {
            list.add(link);
            list.add(instance);
        } else {
            list.add(link);
        }
        addSubElementsIntoSurviveTogetherElements(physicalDelete, baseList,
                list);
        return baseList;
    }

    @Override
    public boolean attributesEqual(UElement element) {
        // Once the superclass check passes, element must be a ULinkEnd or the cast throws
        // ClassCastException. Navigability, visibility and qualifier values must all match; the
        // instance, link and association end are not compared.
        if (super.attributesEqual(element)) {
            ULinkEnd e = (ULinkEnd) element;
            return navigable == e.isNavigable()
                    && IconLoader.objectsEqual(visibility, e.getVisibility())
                    && qualifierValuesEqual(e);
        } else {
            return false;
        }
    }

    /**
     * Compares qualifier values position by position with attributesEqual, so the same values in
     * another order count as different. A null own list equals only a null list on the other side.
     */
    private boolean qualifierValuesEqual(ULinkEnd e) {
        if (qualifierValues == null) {
            if (e.getQualifierValues() == null) {
                return true;
            } else {
                return false;
            }
        }
        if (qualifierValues.size() != e.getQualifierValues().size()) {
            return false;
        }
        for (int i = 0; i < qualifierValues.size(); i++) {
            UAttributeLink thisLink = (UAttributeLink) qualifierValues
                    .get(i);
            UAttributeLink targetLink = (UAttributeLink) e
                    .getQualifierValues().get(i);
            if (!thisLink.attributesEqual(targetLink)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        // Only navigability and visibility are taken from the source; references and qualifier
        // values stay as they were.
        ULinkEnd e = (ULinkEnd) element;
        navigable = e.isNavigable();
        visibility = e.getVisibility();
    }

    @Override
    public boolean isNameCopied() {
        return true;
    }

    /**
     * The attached instance serves as this end's XMI namespace, so an unattached end returns null.
     */
    @Override
    public UElement getXMINamespace() {
        return this.instance;
    }

}
