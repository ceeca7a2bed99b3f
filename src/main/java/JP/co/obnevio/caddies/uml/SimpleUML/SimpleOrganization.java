/*
 * Wraps an Organization, held in the public field organization, and edits it with each change
 * marked in EntityStore. createOrganization registers a new OrganizationImp, binds it and places
 * it under a parent namespace. remove first removes every business and IT system through its own
 * wrapper, then rebinds the organization and leaves the rest to the superclass. getDiagrams
 * collects the diagrams among owned elements and, when flag is true, also those reported by the
 * wrappers of the other owned elements.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.ITSystem;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.OrganizationImp;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleOrganization extends SimpleNamespace {

    public SimpleOrganization() {
    }

    public SimpleOrganization(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleOrganization(EntityStore entityStore,Organization organization) {
        super(entityStore);
        setElement(organization);
    }

    /**
     * setElement(null) clears this field. Any other element that is not an Organization leaves it
     * unchanged.
     */
    public Organization organization;

    public Organization createOrganization(UNamespace parent) {
        OrganizationImp organizationImp = new OrganizationImp();
        entityStore.addEntity(organizationImp);
        setElement(organizationImp);
        setNamespace(parent,organizationImp);
        return organizationImp;
    }

    public void setElement(UElement element) {
        if (element instanceof Organization || element == null) {
            organization = (Organization)element;
        }
        super.setElement(element);
    }

    public void removeAllBusinesses() {
        SimpleUmlUtil.setEntityStore(entityStore);
        SimpleUml zero = null;
        // Works on a snapshot because each removal may change the businesses list. Elements
        // without a wrapper are skipped.
        Object[] businesses = organization.getBusinesses().toArray();
        for (int i = 0; i < businesses.length; i++) {
            zero = SimpleUmlUtil.getSimpleUml((UModelElement)businesses[i]);
            if (zero != null) {
                zero.remove();
            }
        }
    }

    public void removeAllITSystems() {
        SimpleUmlUtil.setEntityStore(entityStore);
        SimpleUml zero = null;
        // Same as removeAllBusinesses, applied to the IT systems.
        Object[] itSystems = organization.getItSystems().toArray();
        for (int i = 0; i < itSystems.length; i++) {
            zero = SimpleUmlUtil.getSimpleUml((UModelElement)itSystems[i]);
            if (zero != null) {
                zero.remove();
            }
        }
    }

    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(this.organization);
        // The organization is saved before the child removals and rebound afterwards, so
        // super.remove acts on this organization.
        Organization targetElement = this.organization;
        removeAllBusinesses();
        removeAllITSystems();
        setElement(targetElement);
        super.remove();
    }

    public void validReferenceModel() {
        super.validReferenceModel();
    }

    public void validate() {
        super.validate();
    }

    public java.util.List getDiagrams(boolean flag) {
        SimpleUml zero = null;
        List subElement = organization.getAllOwnedElements();
        // The superclass is always asked with false. Diagrams among the owned elements are added
        // directly, and other elements are searched through their wrappers with true only when
        // flag is set.
        List diagramList = super.getDiagrams(false);
        Iterator itr = subElement.iterator();
        while (itr.hasNext()) {
            UModelElement element = (UModelElement)itr.next();
            if (element instanceof UDiagram) {
                diagramList.add(element);
            } else if (flag) {
                zero = SimpleUmlUtil.getSimpleUml(element);
                diagramList.addAll(zero.getDiagrams(true));
            }
        }
        return diagramList;
    }

    public void removeBusinesses(Business business) {
        // Marks the organization and updates only its own list. The business itself is not edited
        // here, and the same holds for the methods below.
        EntityStore.markActiveModified(organization);
        organization.removeBusinesses(business);
    }

    public void removeITSystems(ITSystem itSystem) {
        EntityStore.markActiveModified(organization);
        organization.removeITSystem(itSystem);
    }

    public void addBusinesses(Business business) {
        EntityStore.markActiveModified(organization);
        organization.addBusinesses(business);
    }

    public void addITSystems(ITSystem itSystem) {
        EntityStore.markActiveModified(organization);
        organization.addITSystem(itSystem);
    }

}
