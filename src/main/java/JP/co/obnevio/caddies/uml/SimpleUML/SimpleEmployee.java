/*
 * Wraps an Employee model object so it can be created in, and changed through, the shared
 * EntityStore. createEmployee builds an EmployeeImp, registers it in the store, makes it the
 * wrapped element and files it under a namespace. The remove methods then act on that wrapped
 * element, and both call EntityStore.markActiveModified on it before changing it.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import com.fenralia.judebiz.model.Employee;
import com.fenralia.judebiz.model.EmployeeImp;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.Role;

import unnamed.EntityStore;

/**
 * Employeeのラッパです。
 */
public class SimpleEmployee extends SimpleCommonDataObject {

    /**
     * 構築する
     */
    public SimpleEmployee() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleEmployee(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとEmployeeを指定して、構築する
     * @param entityStore EntityStore
     * @param element Employee
     */
    public SimpleEmployee(
        EntityStore entityStore,
        Employee element) {
        super(entityStore);
        setElement(element);
    }

    /**
     * Employeeを生成する
     * @param namespace 名前空間
     * @return 生成したEmployee
     */
    public Employee createEmployee(UNamespace namespace) {
        // Registration comes before setElement and setNamespace, so the element is already in the
        // store when the wrapper and the namespace are linked to it.
        EmployeeImp element = new EmployeeImp();
        entityStore.addEntity(element);
        setElement(element);
        setNamespace(namespace, element);
        return element;
    }

    /**
     * 削除する
     */
    public void remove() {
        super.remove();
    }

    /**
     * Organizationを除去する
     * @param organization 削除するOrganization
     */
    public void removeOrganization(Organization organization) {
        // The cast needs an Employee to have been set as the wrapped element. With no element set,
        // or one of another type, this call throws.
        EntityStore.markActiveModified(element);
        ((Employee) element).removeOrganization(organization);
    }

    /**
     * Roleを除去する
     * @param role 削除するRole
     */
    public void removeRole(Role role) {
        EntityStore.markActiveModified(element);
        ((Employee) element).removeRole(role);
    }
}
