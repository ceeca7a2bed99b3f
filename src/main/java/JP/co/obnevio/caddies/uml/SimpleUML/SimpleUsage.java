/*
 * Wraps a UML usage dependency and builds new ones between a client and a supplier, with a
 * stereotype and a namespace taken from the client's parent package. Edits to the usage mark it as
 * modified in the EntityStore before changing it, and its parameter map carries only its name and
 * definition.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsageImp;

import java.util.Hashtable;
import java.util.Map;

import unnamed.EntityStore;

/**
 * uUsageを包括するクラス。
 */
public class SimpleUsage extends SimpleDependency {
    /**
     * Typed view of the wrapped element, set by setElement only for UUsage values.
     */
    public UUsage uUsage;

    public SimpleUsage() {
    }

    public SimpleUsage(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleUsage(EntityStore entityStore, UUsage uUsage) {
        super(entityStore);
        setElement(uUsage);

    }

    public void setElement(UElement element) {
        if (element instanceof UUsage) {
            uUsage = (UUsage) element;
        }
        super.setElement(element);
    }

    /**
     * Same steps as createUsage but with the "realize" stereotype: the element is registered and
     * wrapped first, then given its namespace, stereotype, client and supplier.
     */
    public UUsage createRealization(UModelElement client,
                                    UModelElement supplier) {
        UUsageImp uUsageImp = new UUsageImp();
        UUsage genUsage = (UUsage) uUsageImp;
        entityStore.addEntity(uUsageImp);
        setElement(uUsageImp);
        UNamespace uNamespace = SimpleModelElement.getParentPackage(client);
        setNamespace(uNamespace, uUsageImp);
        this.addStereotype("realize");
        this.setClient(client);
        this.setSupplier(supplier);
        return genUsage;
    }

    public UUsage createUsage(UModelElement client,
                              UModelElement supplier) {
        UUsageImp uUsageImp = new UUsageImp();
        UUsage uUsage = (UUsage) uUsageImp;
        entityStore.addEntity(uUsageImp);
        setElement(uUsageImp);
        UNamespace uNamespace = SimpleModelElement.getParentPackage(client);
        setNamespace(uNamespace, uUsageImp);
        this.addStereotype("use");
        this.setClient(client);
        this.setSupplier(supplier);
        return uUsage;
    }

    public void setIconType(int type) {
        EntityStore.markActiveModified(uUsage);
        uUsage.setIconType(type);
    }

    public int getIconType() {
        return uUsage.getIconType();
    }

    public void remove() {
        EntityStore.markActiveModified(uUsage);
        super.remove();
    }

    /**
     * Builds a fresh map rather than extending the base one; Hashtable refuses null values, so
     * getName and getDefinition must both return non-null here.
     */
    public Map getParameters() {
        Map map = new Hashtable();
        map.put("n0", getName());
        map.put("d0", getDefinition());
        return map;
    }

    public void validate() {
        super.validate();
    }
}
