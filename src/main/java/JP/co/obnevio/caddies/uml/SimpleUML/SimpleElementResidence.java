/*
 * Wraps an element residence record that ties a resident model element to a component container.
 * The record and both ends are kept linked: the setters detach the old end, notify observers,
 * write the record and attach the new end, marking each touched entity as modified. setParameters
 * and getParameters exchange visibility, container and resident under the keys "v1", "c21" and
 * "r22". validate requires both ends to be stored and to list the record.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidenceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.Hashtable;
import java.util.Map;

import unnamed.EntityStore;

/**
 * <p>
 * 単純化UMLのElementResidenceです。
 */
public class SimpleElementResidence extends SimpleUml {

    public SimpleElementResidence() {
        super();
    }

    public SimpleElementResidence(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleElementResidence(EntityStore entityStore, UElementResidence elementResidence) {
        super(entityStore);
        setElement(elementResidence);
    }

    public void setElement(UElement element) {
        if (element instanceof UElementResidence || element == null) {
            this.elementResidence = (UElementResidence) element;
        }
        super.setElement(element);
    }

    /**
     * Both ends are written directly instead of through setContainer and setResident, so no
     * observers are notified and there are no old links to detach. resident and container must be
     * non-null.
     */
    public UElementResidence createElementResidence(UModelElement resident, UComponent container) {
        UElementResidence elementResidence = new UElementResidenceImp();
        entityStore.addEntity(elementResidence);
        setElement(elementResidence);
        EntityStore.markActiveModified(resident);
        EntityStore.markActiveModified(container);
        this.elementResidence.setContainer(container);
        this.elementResidence.setResident(resident);
        container.addResidentElement(elementResidence);
        resident.addElementResidence(elementResidence);
        return this.elementResidence;
    }

    /**
     * Setting both ends to null detaches the record from the old resident and container before the
     * superclass removes it.
     */
    public void remove() {
        EntityStore.markActiveModified(elementResidence);
        setResident(null);
        setContainer(null);
        super.remove();
    }

    /**
     * Only non-null entries are applied, so a missing key keeps the current value; this map cannot
     * clear an end. Visibility is applied first, then the container, then the resident.
     */
    public void setParameters(Map parameters) {
        UVisibilityKind visibility = (UVisibilityKind) parameters
                .get("v1");
        if (visibility != null) {
            setVisibility(visibility);
        }
        UComponent container = (UComponent) parameters.get("c21");
        if (container != null) {
            setContainer(container);
        }
        UModelElement resident = (UModelElement) parameters.get("r22");
        if (resident != null) {
            setResident(resident);
        }
    }

    /**
     * The old resident loses the record before observers are notified. The record is rewritten,
     * and a non-null resident registers it last. Passing null just detaches.
     */
    public void setResident(UModelElement resident) {
        UModelElement currentResident = getResident();
        if (currentResident != null) {
            EntityStore.markActiveModified(currentResident);
            currentResident.removeElementResidence(elementResidence);
        }
        EntityStore.markActiveModified(elementResidence);
        notifyObserverModels();
        elementResidence.setResident(resident);
        if (resident != null) {
            EntityStore.markActiveModified(resident);
            resident.addElementResidence(elementResidence);
        }
    }

    /**
     * Same sequence as setResident, applied to the container's resident-element list.
     */
    public void setContainer(UComponent container) {
        UComponent c = getContainer();
        if (c != null) {
            EntityStore.markActiveModified(c);
            c.removeResidentElement(elementResidence);
        }
        EntityStore.markActiveModified(elementResidence);
        notifyObserverModels();
        elementResidence.setContainer(container);
        if (container != null) {
            EntityStore.markActiveModified(container);
            container.addResidentElement(elementResidence);
        }
    }

    /**
     * Does nothing when no record is bound.
     */
    private void setVisibility(UVisibilityKind visibility) {
        if (elementResidence != null) {
            elementResidence.setVisibility(visibility);
        }
    }

    /**
     * Each value is checked before put because Hashtable rejects null values. Only set fields
     * appear, which matches setParameters skipping missing keys.
     */
    public Map getParameters() {
        Map m = new Hashtable();
        UVisibilityKind vis = getVisibility();
        if (vis != null) {
            m.put("v1", vis);
        }
        UComponent container = getContainer();
        if (container != null) {
            m.put("c21", container);
        }
        UModelElement resident = getResident();
        if (resident != null) {
            m.put("r22", resident);
        }
        return m;
    }

    private UModelElement getResident() {
        return elementResidence.getResident();
    }

    private UComponent getContainer() {
        return elementResidence.getContainer();
    }

    private UVisibilityKind getVisibility() {
        return elementResidence.getVisibility();
    }

    /**
     * Overrides with an empty body, so this call removes nothing from the entity store.
     */
    public void removeElementFromEntityStore() {
    }

    public void validate() {
        validateContainer();
        validateResident();
        super.validate();
    }

    /**
     * The container must be stored and must list the record in getAllResidentElements. A null
     * container throws on the inverse check.
     */
    private void validateContainer() {
        UComponent container = elementResidence.getContainer();
        if (!entityStore.containsEntity(container)) {
            entityStoreErrorMsg(container, "container");
        }
        if (!container.getAllResidentElements().contains(elementResidence)) {
            inverseErrorMsg(container, "container");
        }
    }

    /**
     * The resident must be stored and must list the record among its element residences.
     */
    private void validateResident() {
        UModelElement resident = elementResidence.getResident();
        if (!entityStore.containsEntity(resident)) {
            entityStoreErrorMsg(resident, "resident");
        }
        if (!resident.getElementResidences().contains(elementResidence)) {
            inverseErrorMsg(resident, "resident");
        }
    }

    private UElementResidence elementResidence;
}
