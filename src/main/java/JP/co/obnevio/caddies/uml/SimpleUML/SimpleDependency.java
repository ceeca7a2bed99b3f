/*
 * Wraps a UML dependency held in the public field dep and keeps each client and supplier link
 * paired on both sides. Each setter detaches dep from the old end, replaces the dependency's
 * single-entry list, registers dep on the new end, and marks every entity it touches as modified
 * in the EntityStore. createDependency builds a new dependency, stores it, binds it through
 * setElement, then sets namespace, client and supplier in that order. Every other method reads
 * dep, so an element must be bound first. remove, the merge reset and validate follow the same
 * one-client, one-supplier, inverse-link rule.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependencyImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Iterator;
import java.util.List;

import unnamed.AtlieTags;
import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * <p>
 * 単純化UMLの依存関係です。
 */
public class SimpleDependency extends SimpleModelElement {

    public SimpleDependency() {
        super();
    }

    public SimpleDependency(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleDependency(EntityStore entityStore, UDependency dep) {
        super(entityStore);
        setElement(dep);
    }

    /**
     * dep is only replaced when the element is a dependency or null; any other type leaves dep
     * unchanged but still reaches the superclass.
     */
    public void setElement(UElement element) {
        if (element instanceof UDependency || element == null) {
            dep = (UDependency) element;
        }
        super.setElement(element);
    }

    /**
     * The entity is stored and bound before any link is set, because setNamespace, setClient and
     * setSupplier all act on dep. The namespace is copied from the client first, so the namespace
     * check inside setClient normally finds them already equal.
     */
    public UDependency createDependency(UModelElement client, UModelElement supplier) {
        UDependency dep = new UDependencyImp();
        entityStore.addEntity(dep);
        setElement(dep);
        setNamespace(getNamespace(client), dep);
        setClient(client);
        setSupplier(supplier);
        return dep;
    }

    /**
     * model must be non-null, or this throws NullPointerException.
     */
    private UNamespace getNamespace(UModelElement model) {
        return model.getNamespace();
    }

    /**
     * Returns the field dep, which the two-argument createDependency has just bound, so the name
     * is applied to the new dependency.
     */
    public UDependency createDependency(UModelElement client, UModelElement supplier, String name) {
        createDependency(client, supplier);
        setName(name);
        return dep;
    }

    /**
     * The old client, if any, loses dep from its client-dependency list before dep's client list
     * is cleared. The inverse link is then added on the new client last, after any namespace
     * realignment.
     */
    public void setClient(UModelElement client) {
        EntityStore.markActiveModified(dep);
        EntityStore.markActiveModified(client);
        if (getClient() != null) {
            EntityStore.markActiveModified(getClient());
            getClient().removeClientDependency(dep);
        }
        // Clearing before adding keeps exactly one client, which is the count validateClient
        // expects.
        dep.removeAllClients();
        dep.addClient(client);
        // 名前空間が異なっている場合はクライアントの名前空間に合わせる
        if (dep
        .getNamespace() != getNamespace(client)) {
            setNamespace(getNamespace(client), dep);
        }
        client.addClientDependency(dep);
    }

    /**
     * Only the first entry is returned even if the list holds more; an empty list gives null.
     */
    public UModelElement getClient() {
        if (dep.getClient().size() > 0) {
            return (UModelElement) dep.getClient().get(0);
        }
        return null;
    }

    /**
     * Mirrors setClient on the supplier side, but leaves the namespace untouched.
     */
    public void setSupplier(UModelElement supplier) {
        EntityStore.markActiveModified(dep);
        EntityStore.markActiveModified(supplier);
        if (getSupplier() != null) {
            EntityStore.markActiveModified(getSupplier());
            getSupplier().removeSupplierDependency(dep);
        }
        dep.removeAllSuppliers();
        dep.addSupplier(supplier);
        supplier.addSupplierDependency(dep);
    }

    public UModelElement getSupplier() {
        if (dep.getSupplier().size() > 0) {
            return (UModelElement) dep.getSupplier().get(0);
        }
        return null;
    }

    /**
     * Each end list is copied to an array first, because removeClient and removeSupplier shrink
     * the lists being walked. Links on both sides are cut before the superclass removes the
     * element itself.
     */
    public void remove() {
        EntityStore.markActiveModified(dep);
        Object[] clients = dep.getClient().toArray();
        for (int i = 0; i < clients.length; i++) {
            UModelElement client = (UModelElement) clients[i];
            EntityStore.markActiveModified(client);
            client.removeClientDependency(dep);
            dep.removeClient(client);
        }
        Object[] suppliers = dep.getSupplier().toArray();
        for (int i = 0; i < suppliers.length; i++) {
            UModelElement supplier = (UModelElement) suppliers[i];
            EntityStore.markActiveModified(supplier);
            supplier.removeSupplierDependency(dep);
            dep.removeSupplier(supplier);
        }
        super.remove();
    }

    /**
     * After the superclass step, dep's client and supplier lists are emptied. The elements' own
     * inverse lists are not touched here.
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        dep.removeAllClients();
        dep.removeAllSuppliers();
    }

    /**
     * The element leaves the store only when SimpleUmlUtil.isDependencyBetweenInstance accepts
     * dep; otherwise the call does nothing.
     */
    public void removeElementFromEntityStore() {
        if (SimpleUmlUtil.isDependencyBetweenInstance(dep)) {
            super.removeElementFromEntityStore();
        }
    }

    /**
     * For a source dependency srcDep, its first client is moved onto dep when
     * IconLoader.containsElement does not find it in dep's clients. The client is detached from
     * srcDep first, and dep's namespace follows it. The supplier is handled the same way. srcDep
     * needs at least one client and one supplier, since get(0) on an empty list throws.
     */
    public void resetMergeRelation(UElement element, boolean isB, boolean v) {
        super.resetMergeRelation(element, isB, v);
        if (element instanceof UDependency) {
            UDependency srcDep = (UDependency) element;
            UModelElement srcClient = (UModelElement) srcDep.getClient().get(0);
            if (!IconLoader.containsElement(dep.getClient(), srcClient, isB)) {
                srcClient.removeClientDependency(srcDep);
                srcDep.removeAllClients();
                setClient(srcClient);
                setNamespace(getNamespace(srcClient), dep);
            } 
            UModelElement srcSupplier = (UModelElement) srcDep.getSupplier().get(0);
            if (!IconLoader.containsElement(dep.getSupplier(), srcSupplier, isB)) {
                srcSupplier.removeSupplierDependency(srcDep);
                srcDep.removeAllSuppliers();
                setSupplier(srcSupplier);
            }
        }
    }

    /**
     * When model is a dependency, the namespace change is skipped if AtlieTags marks dep as base
     * or as having a property expression. Note that the tag test reads dep, not model.
     * Non-dependency models always reach the superclass.
     */
    public void setNamespace(UNamespace namespace, UModelElement model) {
        if (model instanceof UDependency && (AtlieTags.isBase(dep) || AtlieTags.hasPropertyExpression(dep))) {
            return;
        }
        super.setNamespace(namespace, model);
    }

    /**
     * Overrides with an empty body, so this call changes nothing for a dependency.
     */
    public void changeNamespaceOfDependecys(UModelElement parent) {
    }

    /**
     * Empty override; merge parent changes have no effect on a dependency.
     */
    public void changeMergeParent(UElement model) {
    }

    public void validate() {
        validateHiddenDependency();
        validateClient();
        validateSupplier();
        super.validate();
    }

    /**
     * A dependency tagged hidden must keep at least one presentation; an empty presentation list
     * is reported as a size error.
     */
    private void validateHiddenDependency() {
        if (!isHideDependency(dep)) {
            return;
        }
        if (dep.getPresentations().isEmpty()) {
            sizeErrorMsg(dep.getPresentations(), "hidden dependency's presentations");
        }
    }

    /**
     * Exactly one supplier is expected. Each listed supplier must be in the store and must list
     * dep among its supplier dependencies.
     */
    private void validateSupplier() {
        List suppliers = dep.getSupplier();
        if (suppliers.size() != 1) {
            sizeErrorMsg(suppliers, "suppliers");
        }
        for (Iterator it = suppliers.iterator(); it.hasNext(); ) {
            UModelElement supplier = (UModelElement) it.next();
            if (!entityStore.containsEntity(supplier)) {
                entityStoreErrorMsg(supplier, "supplier");
            }
            if (!supplier.getSupplierDependencys().contains(dep)) {
                inverseErrorMsg(supplier, "supplier");
            }
        }
    }

    /**
     * Same count, store and inverse checks as for suppliers, plus namespace agreement between
     * client and dependency.
     */
    private void validateClient() {
        List clients = dep.getClient();
        if (clients.size() != 1) {
            sizeErrorMsg(clients, "clients");
        }
        for (Iterator it = clients.iterator(); it.hasNext(); ) {
            UModelElement client = (UModelElement) it.next();
            if (!entityStore.containsEntity(client)) {
                entityStoreErrorMsg(client, "client");
            }
            if (!client.getClientDependencys().contains(dep)) {
                inverseErrorMsg(client, "client");
            }
            if (getNamespace(client) != dep.getNamespace()) {
                // jude.atlie.base タグ付きの依存関係は名前空間の不一致を許す
                if (getTaggedValue(dep, "jude.atlie.base") == null) {
                    invalidReferenceErrorMsg(dep, "namespace");
                }
            }
        }
    }

    /**
     * Compares only the first client's namespace and, unlike validateClient, makes no exception
     * for the base tag. An empty client list throws on get(0).
     */
    public void validateNamespaceOwnership() {
        if (((UModelElement) dep.getClient().get(0)).getNamespace() != dep.getNamespace()) {
            errorMsg("The namespace of dependency is different from the namespace of client");
        }
    }

    /**
     * Four cases. If the tag exists and isHidden is true, it is rewritten only when its body is
     * not "true". If it exists and isHidden is false, the tag is removed through a
     * SimpleTaggedValue wrapper. If it is absent and isHidden is true, it is created with "true".
     * If it is absent and isHidden is false, nothing happens.
     */
    public void setIsHiddenDependency(boolean isHidden) {
        UTaggedValue hidden = getTaggedValue("hiddenDependency");
        if (hidden != null) {
            if (isHidden) {
                if (!hidden.getValue().getBody().equals("true")) {
                    setTaggedValue("hiddenDependency", "true");
                }
            } else {
                SimpleTaggedValue stag = new SimpleTaggedValue(entityStore, hidden);
                stag.remove();
            }
        } else {
            if (isHidden) {
                setTaggedValue("hiddenDependency", "true");
            }
        }
    }

    /**
     * Presence alone decides, whatever the tag's body; a "hiddenDependency" tag with body "false"
     * still reads as hidden.
     */
    public static boolean isHideDependency(UDependency dep) {
        UTaggedValue hidden = getTaggedValue(dep, "hiddenDependency");
        return hidden != null;
    }

    public UDependency dep;
}
