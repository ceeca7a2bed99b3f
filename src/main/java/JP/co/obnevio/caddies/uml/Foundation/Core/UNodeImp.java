package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * Node whose deployed components live in their own list, saved under "d18", cloned with the node
 * and added to the XMI subset.
 */
public class UNodeImp extends UClassifierImp implements UNode {

    public static final long serialVersionUID = -6038912404531247817L;

    /**
     * Components deployed on this node. add does not check for duplicates, so the same component
     * can appear twice.
     */
    public List deployedComponent = new ArrayList(0);

    public void addDeployedComponent(UComponent component) {
        this.deployedComponent.add(component);
        setChanged();
    }

    public void removeDeployedComponent(UComponent component) {
        // Only the first equal component is removed. An absent one still marks a change.
        this.deployedComponent.remove(component);
        setChanged();
    }

    public List getAllDeployedComponents() {
        // The live list is returned, so changes made through it skip setChanged.
        return this.deployedComponent;
    }

    /**
     * The super state is stored first, then the deployed components under "d18". restoreState
     * reads the same key.
     */
    public void storeState(Hashtable ht) {
        super.storeState(ht);
        if (deployedComponent != null) {
            ht.put("d18", ColorParser.copyList(deployedComponent)); //$NON-NLS-1$
        }
    }

    /**
     * The own list is set before super.restoreState. A missing key keeps the current list.
     */
    public void restoreState(Hashtable ht) {
        List deployed = (List) ht.get("d18"); //$NON-NLS-1$
        if (deployed != null) {
            deployedComponent = ColorParser.copyList(deployed);
        }
        super.restoreState(ht);
    }

    public Object clone() {
        UNodeImp obj = (UNodeImp) super.clone();
        obj.deployedComponent = IconLoader.cloneObservables(deployedComponent);
        return obj;
    }

    public String getSearchableTypeString() {
        return "Node"; //$NON-NLS-1$
    }

    public List getXMISubset() {
        List list = super.getXMISubset();
        list.addAll(deployedComponent);
        return list;
    }
}
