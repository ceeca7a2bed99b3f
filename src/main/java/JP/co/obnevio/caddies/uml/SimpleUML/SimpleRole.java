/*
 * Creates and removes Role elements tied to a Business and maintains each role's exclusive-role
 * list. Every mutator marks the role modified before changing it. Removal first clears this role
 * from each exclusive partner, then detaches it from its business, then removes it. The role's
 * "contents" string is exchanged with the parameter map under the key "c13".
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Role;
import com.fenralia.judebiz.model.RoleImp;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleRole extends SimpleCommonDataObject {

    public SimpleRole() {
    }

    public SimpleRole(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    public SimpleRole(EntityStore aEntityStore, Role aRole) {
        super(aEntityStore);
        setElement(aRole);
    }

    public Role createRole(Business aBusiness) {
        Role role = new RoleImp();
        entityStore.addEntity(role);
        setElement(role);
        // Same order as matrix creation: register, set element, mark the business modified, then
        // link both sides.
        EntityStore.markActiveModified(aBusiness);
        aBusiness.addRole(role);
        role.setBusiness(aBusiness);
        return role;
    }
    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);
        Role role = (Role) element;
        List exclusiveRoles = role.getExclusiveRoles();
        // Each exclusive partner drops this role from its own list, so no other role keeps a
        // reference to it after removal.
        for(int i = 0 ; i < exclusiveRoles.size() ; i++) {
            Role er = (Role)exclusiveRoles.get(i);
            er.removeExclusiveRole(role);
        }

        // A role with no business skips detachment.
        if (role.getBusiness() != null) {

            Business business = role.getBusiness();
            SimpleBusiness simpleBusiness = new SimpleBusiness(entityStore, business);
            simpleBusiness.removeRole(role);
        }

        setElement(role);
        super.remove();
    }

    public void setBusiness(Business aBusiness) {
        // The role is marked modified before the change, as in removeExclusiveRole and
        // addExclusiveRole.
        EntityStore.markActiveModified(element);
        ((Role) element).setBusiness(aBusiness);
    }

    public void removeExclusiveRole(Role aRole) {
        EntityStore.markActiveModified(element);
        ((Role) element).removeExclusiveRole(aRole);
    }



// #region param

    public java.util.Map getParameters() {

        Role role = (Role) this.element;
        Map map = super.getParameters();
        // "c13" is put into the map only when contents is non-null, so a role without contents
        // leaves whatever the superclass map holds.
        String s = role.getString("contents");
        if (s != null) {
            map.put("c13", s);
        }
        return map;
    }

    public void setParameters(java.util.Map aMap) {
        String value = (String) aMap.get("c13");
        // Without "c13" the contents are left alone; the superclass parameters are still applied.
        if (value != null) {
            // The value goes through this wrapper's setString rather than directly onto the role.
            setString("contents", value);
        }
        super.setParameters(aMap);
    }
// #endregion param


    public void addExclusiveRole(Role aExclusiveRole) {
        EntityStore.markActiveModified(element);
        ((Role) element).addExclusiveRole(aExclusiveRole);
    }
    public List getExclusiveRoles() {
        // Returns the role's own list rather than a copy made here.
        return ((Role) element).getExclusiveRoles();
    }
}
