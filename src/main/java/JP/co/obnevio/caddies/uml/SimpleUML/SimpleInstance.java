/*
 * Wraps a UInstance so that edits to it also keep the other side of every two-way reference
 * current, marking each changed element as modified in the EntityStore. The classifier, the
 * AttributeLink slots, the link ends, the owned links and the component residency are all kept in
 * step. After each classifier change, the slots are rebuilt from the attributes of the first
 * classifier and its ancestors, giving one slot per attribute. getParameters and setParameters
 * move the classifiers through a parameter map, using the UNSPECIFIED marker when there are none.
 * remove, the merge hooks and validate all go through the same reference rules.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleInstance extends SimpleModelElement {

    /**
     * Written into the parameter map when the instance has no classifier, and stripped again by
     * setParameters, so a classifier list read back from the map never holds it.
     */
    public static final String UNSPECIFIED = "<<Unspecified>>";

    /**
     * Holds the same element as the base class when that element is a UInstance; every other
     * method reads it without a null check, so setElement must have been given an instance first.
     */
    private UInstance uInstance = null;

    public SimpleInstance() {

    }

    public SimpleInstance(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInstance(EntityStore entityStore, UInstance element) {
        super(entityStore);
        setElement(element);
    }

    @Override
    public void setElement(UElement element) {
        // A non-instance element leaves uInstance as it was, but the base class still takes the
        // new element.
        if (element instanceof UInstance || element == null) {
            this.uInstance = (UInstance) element;
        }
        super.setElement(element);
    }

    /**
     * Creates a new Instance and, if given, attaches the classifier to it.
     * @param   ns  Namespace
     * @param   classifier  Classifier
     * @return  Instance
     */
    public UInstance createInstance(UNamespace ns, UClassifier classifier) {
        // The new instance is added to the store and made the current element before the
        // classifier is attached, so that later calls on this wrapper act on it; ns is not used
        // here.
        UInstance instance = new UInstanceImp();
        entityStore.addEntity(instance);
        setElement(instance);
        if (instance != null && classifier != null) {
            instance.addClassifier(classifier);
            EntityStore.markActiveModified(classifier);
            classifier.addClassifierInv(instance);
        }
        return instance;
    }

    /**
     * @return  List  classifiers of this Instance
     */
    public List getAllClassifiers() {
        return uInstance.getAllClassifiers();
    }

    /**
     * Replaces the classifiers of this Instance with the given one.
     * @param   classifier  Classifier
     */
    public void addClassifier(UClassifier classifier) {
        // The existing classifiers are always removed first, so this replaces the classifier
        // instead of adding one, and passing null just clears them.
        removeClassifiers();
        if (classifier != null) {
            EntityStore.markActiveModified(uInstance);
            uInstance.addClassifier(classifier);
            EntityStore.markActiveModified(classifier);
            classifier.addClassifierInv(uInstance);
        }
        // Slots are rebuilt even when the classifier was null, so every slot is dropped in that
        // case.
        updateAllSlots();
    }

    /**
     * Brings the slots (AttributeLinks) in line with the attributes of the first classifier.
     */
    public void updateAllSlots() {
        EntityStore.markActiveModified(uInstance);
        List classifiers = getAllClassifiers();
        if (classifiers == null || classifiers.isEmpty()) {
            removeAllSlots();
        } else {
            // Only the first classifier decides the attributes, ancestors first and then own
            // features; validateSlots expects the same count.
            List attr = getAllAttributes((UClassifier)classifiers.get(0));
            // Stale slots are removed before the rebuild so that updateAttributeLinks reuses only
            // links whose attribute is still present.
            removeUnusedAttributeLink(attr);
            updateAttributeLinks(attr);
            notify(uInstance);
        }
    }

    private void removeUnusedAttributeLink(List attr) {
        // The slots are copied to an array because removeSlot changes the live slot list during
        // the loop.
        Object[] obj = uInstance.getAllSlots().toArray();
        for (int idx = 0; idx < obj.length; idx++) {
            UAttributeLink attrLink = (UAttributeLink) obj[idx];
            if (!attr.contains(attrLink.getAttribute())) {
                uInstance.removeSlot(attrLink);
                SimpleUml simpleUML = SimpleUmlUtil.getSimpleUml(
                                                                 attrLink);
                // The wrapper of the removed link is also removed, so the stale AttributeLink is
                // torn down and not merely detached.
                simpleUML.remove();
            }
        }
    }

    private void updateAttributeLinks(List attrList) {
        // The current links are copied before the slot list is cleared, so they can be matched and
        // added again.
        UAttributeLink[] links = (UAttributeLink[]) uInstance.getAllSlots().toArray(new UAttributeLink[0]);
        uInstance.removeAllSlots();
        // The slots are added back in the order of attrList, so slot order follows attribute
        // order. For attributes [x, y] with only a link for y, a new link is created for x and the
        // old y link is reused.
        for (Iterator i = attrList.iterator(); i.hasNext();) {
            UAttribute a = (UAttribute) i.next();
            UAttributeLink link = getAttributeLink(links, a);
            if (link == null) {
                new SimpleAttributeLink(entityStore).createAttributeLink(uInstance, a);
            } else {
                uInstance.addSlot(link);
            }
        }
    }

    private UAttributeLink getAttributeLink(UAttributeLink[] links, UAttribute a) {
        for (int i = 0; i < links.length; i++) {
            // The match is by identity, and the first link found for the attribute wins.
            if (links[i].getAttribute() == a) {
                return links[i];
            }
        }
        return null;
    }

    /**
     * Creates a new AttributeLink for each link of the attribute and moves its value over.
     * @param   list  AttributeLinks
     * @param   attribute Attribute
     */
    public void setNewValue(List list, UAttribute attribute) {
        for (int i = 0; i < list.size(); i++) {
            UAttributeLink link = (UAttributeLink) list.get(i);
            // Only links whose attribute is the same object as the given one are handled. For each
            // of them a new link is created on this instance, and any value is moved to it and
            // cleared on the old link. A link with no value still gets an empty new link.
            if (attribute == link.getAttribute()) {
                UInstance instance = null;
                if (link.getValue() != null) {
                    instance = link.getValue();
                }
                UAttributeLink newLink = new SimpleAttributeLink(entityStore).createAttributeLink(uInstance, attribute, null);
                if (instance != null) {
                    EntityStore.markActiveModified(newLink);
                    newLink.setValue(instance);
                    EntityStore.markActiveModified(link);
                    link.setValue(null);
                }
            }
        }
    }

    private List getAllAttributes(UClassifier classifier) {
        List allAttr = new ArrayList();
        // Ancestor attributes come first, then the features of all this instance's classifiers.
        // Every structural feature is cast to UAttribute, so a non-attribute feature throws
        // ClassCastException.
        allAttr.addAll(getAllAttributesInAncestors(classifier));
        allAttr.addAll(getAllAttributesInClass());
        return allAttr;
    }

    /**
     * @return  attributes of the classifiers of this Instance
     */
    private List getAllAttributesInClass() {
        List allAttr = new ArrayList();
        List classifiers = getAllClassifiers();
        for (int i = 0; i < classifiers.size(); i++) {
            Object elem = classifiers.get(i);
            if (elem instanceof UClassifier) {
                List list = ((UClassifier) elem).getStructuralFeatures();
                for (int j = 0; j < list.size(); j++) {
                    allAttr.add((UAttribute) list.get(j));
                }
            }
        }
        return allAttr;
    }

    private List getAllAttributesInAncestors(UClassifier classifier) {
        List ancestors = new ArrayList();
        List allAttr = new ArrayList();
        // getAncestors fills the fresh list and returns it, with the root-most supertype first.
        ancestors = getAncestors(classifier, ancestors);
        for (int i = 0; i < ancestors.size(); i++) {
            Object elem = ancestors.get(i);
            if (elem instanceof UClassifier) {
                List list = ((UClassifier) elem).getStructuralFeatures();
                for (int j = 0; j < list.size(); j++) {
                    allAttr.add((UAttribute) list.get(j));
                }
            }
        }
        return allAttr;
    }

    public void removeAllSlots() {
        List slots = uInstance.getAllSlots();
        // The loop runs from the end because removing a link through its wrapper may shrink this
        // same list; the final removeAllSlots clears whatever is left.
        for (int i = slots.size(); i > 0; i--) {
            UAttributeLink link = (UAttributeLink) slots.get(i - 1);
            new SimpleAttributeLink(entityStore, link).remove();
        }
        EntityStore.markActiveModified(uInstance);
        uInstance.removeAllSlots();
    }

    /**
     * @param link UAttributeLink
     */
    public void addSlot(UAttributeLink link) {
        EntityStore.markActiveModified(uInstance);
        uInstance.addSlot(link);
        EntityStore.markActiveModified(link);
        // Both sides are set: the instance lists the link and the link points back to the
        // instance.
        link.setInstance(uInstance);
    }

    /**
     * @param link UAttributeLink
     */
    public void removeSlot(UAttributeLink link) {
        EntityStore.markActiveModified(uInstance);
        uInstance.removeSlot(link);
        EntityStore.markActiveModified(link);
        link.setInstance(null);
    }

    /**
     * @param lEnd ULinkEnd
     */
    public void addLinkEnd(ULinkEnd lEnd) {
        EntityStore.markActiveModified(uInstance);
        uInstance.addLinkEnd(lEnd);
        EntityStore.markActiveModified(lEnd);
        lEnd.setInstance(uInstance);
    }

    /**
     *
     * @param   link ULink
     */
    public void addOwnedLink(ULink link) {
        EntityStore.markActiveModified(uInstance);
        uInstance.addOwnedLink(link);
        EntityStore.markActiveModified(link);
        link.setOwner(uInstance);
    }

    /**
     *
     * @param   instance UInstance
     */
    public void setOwner(UInstance instance) {
        // The old owner, if any, loses this instance before the new owner is set, so an instance
        // is owned by at most one other.
        UInstance owner = uInstance.getOwner();
        if (owner != null) {
            EntityStore.markActiveModified(owner);
            owner.removeOwnedInstance(uInstance);
        }
        EntityStore.markActiveModified(uInstance);
        uInstance.setOwner(instance);
        if (instance != null) {
            EntityStore.markActiveModified(instance);
            instance.addOwnedInstance(uInstance);
        }
    }

    public void remove() {
        // The shared SimpleUmlUtil store is pointed at this wrapper's store before the
        // getSimpleUml lookups made during link-end removal.
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uInstance);
        // Teardown order: slots, then the classifier back-references, then whole links through
        // their ends, then component residency, then the base removal.
        removeAllSlots();
        List list = getAllClassifiers();
        if (list != null) {
            // The classifiers are copied because removeClassifierInv may touch lists reachable
            // from them while the loop runs.
            Object[] obj = list.toArray();
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] instanceof UClassifier) {
                    UClassifier classifier = (UClassifier) obj[i];
                    EntityStore.markActiveModified(classifier);
                    classifier.removeClassifierInv(uInstance);
                }
            }
        }
        removeAllLinkEnd();
        removeAllComponentInstance();
        super.remove();
    }

    public void removeAllComponentInstance() {
        UComponentInstance componentInstance = uInstance.getComponentInstance();
        if (componentInstance != null) {
            EntityStore.markActiveModified(componentInstance);
            componentInstance.removeResident(uInstance);
            // Both sides of the residency are cleared, leaving the instance in no component
            // instance.
            uInstance.setComponentInstance(null);
        }
    }

    public void removeAllLinkEnd() {
        Object[] obj = uInstance.getAllLinkEnds().toArray();
        for (int i = 0; i < obj.length; i++) {
            ULinkEnd lEnd = (ULinkEnd) obj[i];
            if (lEnd != null) {
                ULink link = lEnd.getLink();
                // The whole link that the end belongs to is removed, not just the end; links with
                // no wrapper are skipped.
                SimpleUml simpleUML = SimpleUmlUtil.getSimpleUml(link);
                if (simpleUML != null) {
                    simpleUML.remove();
                }
            }
        }
    }

    public void removeAllClassifiers() {
        EntityStore.markActiveModified(uInstance);
        // The classifier list is cleared without touching the classifiers' inverse lists, then all
        // slots are dropped.
        uInstance.removeAllClassifier();
        removeAllSlots();
    }

    public void setParameters(Map map) {
        // The list is used directly from the map and the marker is removed from it in place, so
        // the caller's list changes; a missing entry throws NullPointerException.
        List classifiers = (List) map.get("c19");
        if (classifiers.contains(UNSPECIFIED)) {
            classifiers.remove(UNSPECIFIED);
        }
        List ownedLinks = (List) map.get("o10");
        // Owned links from the map are added only on this branch, so with no classifiers they are
        // ignored.
        if (classifiers.size() != 0) {
            setParamClassifier(classifiers, ownedLinks);
        } else {
            removeClassifiers();
        }
        UComponentInstance cInst = (UComponentInstance) map.get("r24");
        // A null component instance leaves any current residency unchanged; it is not detached.
        if (cInst != null) {
            setComponentInstance(cInst);
        }
        super.setParameters(map);
    }

    private void setParamClassifier(List classifiers, List ownedLinks) {
        // Example: current classifier A. The list [A] does nothing, [B] replaces A with B and
        // rebuilds the slots, and [B, C] ends with C because each addClassifier replaces the last.
        UClassifier oldClassifier = getOldClassifier();
        for (int i = 0; i < classifiers.size(); i++) {
            Object element = classifiers.get(i);
            if (element instanceof UClassifier) {
                UClassifier classifier = (UClassifier) element;
                if (oldClassifier == null || (oldClassifier != null && !oldClassifier.equals(classifier))) {
                    addClassifier(classifier);
                }
            } else {
                // Any element that is not a classifier clears all classifiers.
                removeClassifiers();
            }
        }
        if (ownedLinks != null) {
            for (int i = 0; i < ownedLinks.size(); i++) {
                ULink link = (ULink) ownedLinks.get(i);
                addOwnedLink(link);
            }
        }
    }

    public void setComponentInstance(UComponentInstance cInst) {
        EntityStore.markActiveModified(cInst);
        // Both sides are linked, but a former component instance is not told to drop this
        // resident.
        cInst.addResident(uInstance);
        EntityStore.markActiveModified(uInstance);
        uInstance.setComponentInstance(cInst);
    }

    private UClassifier getOldClassifier() {
        List c = uInstance.getAllClassifiers();
        if (c != null && c.size() != 0) {
            Object oldObj = c.get(0);
            if (oldObj instanceof UClassifier) {
                return (UClassifier) oldObj;
            }
        }
        return null;
    }

    public static List getAncestors(UGeneralizableElement element_,
                                    List list_) {
        // Depth first: each supertype's own ancestors are added before it. Example: C→B→A gives
        // [A, B]. A generalization that names the element itself is skipped, and the contains
        // check adds a shared ancestor only once.
        List generalizations = element_.getGeneralizations();
        for (int i = 0; i < generalizations.size(); i++) {
            UGeneralization g = (UGeneralization) generalizations.get(i);
            UGeneralizableElement e = g.getSupertype();
            if (!e.equals(element_)) {
                if (!list_.contains(e)) {
                    list_ = getAncestors(e, list_);
                    list_.add(e);
                }
            }
        }
        return list_;
    }

    private void removeClassifiers() {
        List c = getAllClassifiers();
        if (!c.isEmpty()) {
            // The loop walks from the end. For a classifier it first removes this instance from
            // its inverse list, then clears all classifiers and slots; a non-classifier entry
            // clears them and stops.
            for (int i = c.size(); i > 0; i--) {
                Object elem = c.get(i - 1);
                if (elem instanceof UClassifier) {
                    UClassifier classifier = (UClassifier) elem;
                    EntityStore.markActiveModified(classifier);
                    classifier.removeClassifierInv(uInstance);
                    removeAllClassifiers();
                } else {
                    removeAllClassifiers();
                    return;
                }
            }
        }
    }

    public Map getParameters() {
        Map map = super.getParameters();
        List classifiers = new ArrayList();
        // The classifiers are copied into a new list, but the slot and owned-link lists below are
        // put in the map as returned.
        classifiers.addAll(getAllClassifiers());
        if (!classifiers.isEmpty()) {
            map.put("c19", classifiers);
        } else {
            classifiers.add(0, UNSPECIFIED);
            map.put("c19", classifiers);
        }
        List slots = uInstance.getAllSlots();
        if (slots != null) {
            map.put("s20", slots);
        }
        List links = uInstance.getAllOwnedLinks();
        if (links != null) {
            map.put("o10", links);
        }
        UComponentInstance cInst = uInstance.getComponentInstance();
        if (cInst != null) {
            map.put("r24", cInst);
        }
        return map;
    }

    public void validReferenceModel() {
        // Rebuilds references from the instance's side: each classifier gets the inverse entry
        // back, and each slot is re-registered in the store, pointed at this instance and checked
        // through one reused wrapper.
        super.validReferenceModel();
        List classifiers = getAllClassifiers();
        for (int i = 0; i < classifiers.size(); i++) {
            Object elem = classifiers.get(i);
            if (elem instanceof UClassifier) {
                UClassifier classifier = (UClassifier) elem;
                EntityStore.markActiveModified(classifier);
                classifier.addClassifierInv(uInstance);
            }
        }
        SimpleAttributeLink simpleAttrLink = new SimpleAttributeLink(entityStore);
        List list = uInstance.getAllSlots();
        for (int i = 0; i < list.size(); i++) {
            UAttributeLink link = (UAttributeLink) list.get(i);
            entityStore.addEntity(link);
            link.setInstance(uInstance);
            simpleAttrLink.setElement(link);
            simpleAttrLink.validReferenceModel();
        }
        // Owned instances, owned links and link ends are then cleared on this instance alone.
        uInstance.removeAllOwnedInstances();
        uInstance.removeAllOwnedLinks();
        uInstance.removeAllLinkEnds();
    }

    public void changeMergeParent(UElement uParentElement) {
        super.changeMergeParent(uParentElement);
        // Only an AttributeLink parent is handled: its value is set to this instance.
        if (!(uParentElement instanceof UClassifier)
            && uParentElement instanceof UAttributeLink) {
            UAttributeLink link = (UAttributeLink) uParentElement;
            new SimpleAttributeLink(entityStore, link).setValue(uInstance);
        }
    }

    public void removeElementFromEntityStore() {
        List allSlots = uInstance.getAllSlots();
        for (Iterator iter = allSlots.iterator(); iter.hasNext();) {
            UAttributeLink element = (UAttributeLink) iter.next();
            new SimpleAttributeLink(entityStore, element).removeElementFromEntityStore();
        }
        super.removeElementFromEntityStore();
    }

    /**
     * Base setting(Instance focused)
     */
    public void resetMergeRelation(UElement base, boolean flag, boolean attribute) {
        super.resetMergeRelation(base, flag, attribute);
        if (base instanceof UInstance) {
            UInstance baseInst = (UInstance) base;
            // When attribute is true, the base loses its first classifier's back-reference and all
            // its classifiers. Otherwise its classifier moves onto this instance through
            // changeBase.
            if (attribute) {
                List classifiers = baseInst.getAllClassifiers();
                if (!classifiers.isEmpty()) {
                    ((UClassifier) classifiers.get(0)).removeClassifierInv(baseInst);
                    baseInst.removeAllClassifier();
                }
            } else {
                changeBase(this.uInstance, baseInst);
            }
        }

    }

    private void changeBase(UInstance oldBase, UInstance newBase) {
        List oldClassifiers = oldBase.getAllClassifiers();
        List newClassifiers = newBase.getAllClassifiers();
        // Nothing happens when both sides have no classifier, or when their first classifiers have
        // equal ids. Example: old [A], new [B] ends with old [B] and new []; A no longer lists
        // old, and B lists old instead of new.
        if (!oldClassifiers.isEmpty() || !newClassifiers.isEmpty()) {
            if (oldClassifiers.isEmpty() || newClassifiers.isEmpty()
                || !((UClassifier) oldClassifiers.get(0)).getId().equals(
                    ((UClassifier) newClassifiers.get(0)).getId())) {
                if (!oldClassifiers.isEmpty()) {
                    Object ou = oldClassifiers.get(0);
                    if (ou instanceof UClassifier) {
                        UClassifier oc = (UClassifier) ou;
                        oc.removeClassifierInv(oldBase);
                    }
                    oldBase.removeAllClassifier();
                }
                if (!newClassifiers.isEmpty()) {
                    Object num = newClassifiers.get(0);
                    if (num instanceof UClassifier) {
                        UClassifier nc = (UClassifier) num;
                        oldBase.addClassifier(nc);
                        nc.removeClassifierInv(newBase);
                        nc.addClassifierInv(oldBase);
                    }
                    newBase.removeAllClassifier();
                }
            }
        }
    }

    public UPackage getParentPackage() {
        return getParentPackage(uInstance);
    }

    public void validate() {
        validateClassifier();
        validateLinkEnds();
        validateSlots();
        validateOwnedInstance();
        validateOwnedLinks();
        super.validate();
    }

    private void validateClassifier() {
        Iterator clsFiIt = uInstance.getAllClassifiers().iterator();
        while (clsFiIt.hasNext()) {
            UClassifier cls = (UClassifier) clsFiIt.next();
            if (!entityStore.containsEntity(cls)) {
                entityStoreErrorMsg(cls, "classifier");
            }
            // For each classifier the check is that it is in the store and lists this instance
            // back.
            List inv = cls.getClassifierInv();
            if (!inv.contains(uInstance)) {
                inverseErrorMsg(cls, "classifier");
            }
        }
    }

    private void validateLinkEnds() {
        Iterator linkEndIt = uInstance.getAllLinkEnds().iterator();
        while (linkEndIt.hasNext()) {
            ULinkEnd linkEnd = (ULinkEnd) linkEndIt.next();
            if (!entityStore.containsEntity(linkEnd)) {
                entityStoreErrorMsg(linkEnd, "linkEnd");
            }
            if (linkEnd.getInstance() != uInstance) {
                inverseErrorMsg(linkEnd, "linkEnd");
            }
        }
    }

    private void validateSlots() {
        List classifiers = getAllClassifiers();
        int slotsSize = 0;

        // expected slot count: one per attribute of the first classifier
        if (classifiers != null && !classifiers.isEmpty()) {
            // This is the same rule updateAllSlots keeps, so a mismatch means the slots were not
            // rebuilt after a classifier or attribute change.
            slotsSize = getAllAttributes((UClassifier) classifiers.get(0)).size();
        }
        List slots = uInstance.getAllSlots();
        if (slots.size() != slotsSize) {
            sizeErrorMsg(slots, "slots");
        }
        Iterator slotIt = slots.iterator();
        while (slotIt.hasNext()) {
            UAttributeLink attr = (UAttributeLink) slotIt.next();
            if (!entityStore.containsEntity(attr)) {
                entityStoreErrorMsg(attr, "slot");
            }
            if (attr.getInstance() != uInstance) {
                inverseErrorMsg(attr, "slot");
            }
        }
    }

    private void validateOwnedInstance() {
        Iterator ownedInstIt = uInstance.getAllOwnedInstances().iterator();
        while (ownedInstIt.hasNext()) {
            UInstance ownedInst = (UInstance) ownedInstIt.next();
            if (!entityStore.containsEntity(ownedInst)) {
                entityStoreErrorMsg(ownedInst, "ownedInstance");
            }
            if (ownedInst.getOwner() != uInstance) {
                inverseErrorMsg(ownedInst, "ownedInstance");
            }
        }
    }

    private void validateOwnedLinks() {
        Iterator ownedLinkIt = uInstance.getAllOwnedLinks().iterator();
        while (ownedLinkIt.hasNext()) {
            ULink ownedLink = (ULink) ownedLinkIt.next();
            if (!entityStore.containsEntity(ownedLink)) {
                entityStoreErrorMsg(ownedLink, "ownedLink");
            }
            if (ownedLink.getOwner() != uInstance) {
                inverseErrorMsg(ownedLink, "ownedLink");
            }
        }
    }
}
