/*
 * Wraps an element ownership record that ties one namespace to one owned model element. It keeps
 * the namespace's owned-ownership list and the element's namespace-ownership pointer in step with
 * the record. Each setter detaches the old end, notifies observers, attaches the new end, then
 * writes the record; null detaches without attaching. remove unlinks both ends before the
 * superclass removes the record. validate reports a null end, an end missing from the store, or a
 * missing inverse link.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.HashMap;
import java.util.Map;

import unnamed.EntityStore;

/**
 * <p>
 * 単純化UMLの所属(Relation)です。
 */
public class SimpleElementOwnership extends SimpleUml {

    public SimpleElementOwnership() {
        super();
    }

    public SimpleElementOwnership(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleElementOwnership(EntityStore entityStore, UElementOwnership elementOwnership) {
        super(entityStore);
        setElement(elementOwnership);
    }

    public void setElement(UElement element) {
        if (element instanceof UElementOwnership || element == null) {
            this.elementOwnership = (UElementOwnership) element;
        }
        super.setElement(element);
    }

    /**
     * The owned element's pointer is cleared only when its namespace is still this one, so an
     * element already moved elsewhere keeps its new ownership.
     */
    public void remove() {
        UNamespace namespace = elementOwnership.getNamespace();
        UModelElement ownedElement = elementOwnership.getOwnedElement();
        EntityStore.markActiveModified(namespace);
        EntityStore.markActiveModified(ownedElement);
        EntityStore.markActiveModified(elementOwnership);
        if (namespace != null) {
            namespace.removeOwnedElementOwnership(elementOwnership);
        }
        if (ownedElement != null && ownedElement.getNamespace() == namespace) {
            ownedElement.setNamespaceOwnership(null);
        }
        super.remove();
    }

    /**
     * Parameters are ignored for ownerships, and getParameters returns a new empty map each time.
     */
    public void setParameters(Map parameters) {
    }

    /**
     * Observers are notified between detaching from the old namespace and attaching to the new
     * one. The record itself is rewritten last.
     */
    public void setNamespace(UNamespace namespace) {
        EntityStore.markActiveModified(elementOwnership);
        UNamespace currentNamespace = elementOwnership.getNamespace();
        if (currentNamespace != null) {
            EntityStore.markActiveModified(currentNamespace);
            currentNamespace.removeOwnedElementOwnership(elementOwnership);
        }
        notifyObserverModels();
        if (namespace != null) {
            EntityStore.markActiveModified(namespace);
            namespace.addOwnedElementOwnership(elementOwnership);
        }
        elementOwnership.setNamespace(namespace);
    }

    /**
     * Same order as setNamespace, applied to the owned element's ownership pointer.
     */
    public void setOwnedElement(UModelElement ownedElement) {
        EntityStore.markActiveModified(elementOwnership);
        UModelElement currentOwned = elementOwnership.getOwnedElement();
        if (currentOwned != null) {
            EntityStore.markActiveModified(currentOwned);
            currentOwned.setNamespaceOwnership(null);
        }
        notifyObserverModels();
        if (ownedElement != null) {
            EntityStore.markActiveModified(ownedElement);
            ownedElement.setNamespaceOwnership(elementOwnership);
        }
        elementOwnership.setOwnedElement(ownedElement);
    }

    public Map getParameters() {
        return new HashMap();
    }
    
    /**
     * 親を変更する。
     */
    public void changeMergeParent(UElement parent) {
        // Only null or a namespace is accepted; other elements are ignored.
        if (parent == null || parent instanceof UNamespace) {
            setNamespace((UNamespace) parent);
        }
    }

    public void validate() {
        validateNamespace();
        validateModelElement();
        super.validate();
    }

    /**
     * Requires a namespace that is stored and that lists this record among its owned-element
     * ownerships.
     */
    private void validateNamespace() {
        UNamespace namespace = elementOwnership.getNamespace();
        if (namespace == null) {
            nullErrorMsg(namespace, "namespace");
        } else {
            if (!entityStore.containsEntity(namespace)) {
                entityStoreErrorMsg(namespace, "namespace");
            }
            if (!namespace.getOwnedElementOwnerships().contains(elementOwnership)) {
                inverseErrorMsg(namespace, "namespace");
            }
        }
    }

    /**
     * The owned element must point back to this exact record; the test is by identity, not equals.
     */
    private void validateModelElement() {
        UModelElement ownedElement = elementOwnership.getOwnedElement();
        if (ownedElement == null) {
            nullErrorMsg(ownedElement, "modelElement");
        } else {
            if (!entityStore.containsEntity(ownedElement)) {
                entityStoreErrorMsg(ownedElement, "modelElement");
            }
            UElementOwnership ownership = ownedElement.getNamespaceOwnership();
            if (elementOwnership != ownership) {
                inverseErrorMsg(ownedElement, "modelElement");
            }
        }
    }

    private UElementOwnership elementOwnership;
}
