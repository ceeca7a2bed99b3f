/*
 * Keeps a component's three reference lists (deployment nodes, implementing artifacts and resident
 * elements) and marks the object changed on every add, remove or clear. storeState writes the
 * lists into the Hashtable after the superclass state, and restoreState reads them back before
 * delegating. XMI export sees all three lists, merging sees only the residents, and mergeClone
 * strips all three from the copy. readObject keeps every list non-null after deserialization.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UComponentImp extends UClassifierImp implements UComponent {

    public static final long serialVersionUID = 5529440869054528881L;

    public List deploymentLocation = new ArrayList(0);
    public List residentElement = new ArrayList(0);
    public List implementation = new ArrayList(0);

    public void addDeploymentLocation(UNode location) {
        // Adds without a duplicate check, so the same node can appear twice.
        this.deploymentLocation.add(location);
        setChanged();
    }

    public void addImplementation(UArtifact artifact) {
        this.implementation.add(artifact);
        setChanged();
    }

    public void addResidentElement(UElementResidence element) {
        this.residentElement.add(element);
        setChanged();
    }

    public List getAllDeploymentLocations() {
        return this.deploymentLocation;
    }

    public List getAllImplementations() {
        return this.implementation;
    }

    public List getAllResidentElements() {
        return this.residentElement;
    }

    public void removeAllDeploymentLocations() {
        this.deploymentLocation.clear();
        setChanged();
    }

    public void removeAllImplementations() {
        this.implementation.clear();
        setChanged();
    }

    public void removeAllResidentElements() {
        this.residentElement.clear();
        setChanged();
    }

    public void removeDeploymentLocation(UNode location) {
        // Marks the object changed even when the node was not in the list.
        this.deploymentLocation.remove(location);
        setChanged();
    }

    public void removeImplementation(UArtifact artifact) {
        this.implementation.remove(artifact);
        setChanged();
    }

    public void removeResidentElement(UElementResidence element) {
        this.residentElement.remove(element);
        setChanged();
    }

    public void storeState(Hashtable ht) {
        super.storeState(ht);
        // Each list is stored under its own key only when non-null, and restoreState leaves a
        // field untouched when its key is missing.
        if (deploymentLocation != null) {
            ht.put("d17", ColorParser.copyList(deploymentLocation)); //$NON-NLS-1$
        }
        if (implementation != null) {
            ht.put("i45", ColorParser.copyList(implementation)); //$NON-NLS-1$
        }
        if (residentElement != null) {
            ht.put("r21", ColorParser.copyList(residentElement)); //$NON-NLS-1$
        }
    }

    public void restoreState(Hashtable ht) {
        // Fields are set before super.restoreState runs, the reverse of the order in storeState.
        List deploy = (List) ht.get("d17"); //$NON-NLS-1$
        if (deploy != null) {
            deploymentLocation = ColorParser.copyList(deploy);
        }
        List im45 = (List) ht.get("i45"); //$NON-NLS-1$
        if (im45 != null) {
            implementation = ColorParser.copyList(im45);
        }
        List res = (List) ht.get("r21"); //$NON-NLS-1$
        if (res != null) {
            residentElement = ColorParser.copyList(res);
        }
        super.restoreState(ht);
    }

    public void ensureName(UModelElement sourceElement) {
        // A source with an empty name leaves this component's name as it is; any other source
        // follows the superclass rule.
        if (sourceElement.getNameString().equals("")) { //$NON-NLS-1$
            return;
        }
        super.ensureName(sourceElement);
    }

    public Object clone() {
        UComponentImp obj = (UComponentImp) super.clone();
        obj.implementation = IconLoader.cloneObservables(implementation);
        obj.residentElement = IconLoader.cloneObservables(residentElement);
        obj.deploymentLocation = IconLoader.cloneObservables(deploymentLocation);
        return obj;
    }

    public String getSearchableTypeString() {
        return "Component"; //$NON-NLS-1$
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        ois.defaultReadObject();
        // Fields missing from the serialized stream come back null, because field initializers do
        // not run during deserialization. Empty lists put in their place keep the getters and the
        // addAll calls in getXMISubset from meeting null.
        if (deploymentLocation == null) {
            deploymentLocation = new ArrayList();
        }
        if (implementation == null) {
            implementation = new ArrayList();
        }
        if (residentElement == null) {
            residentElement = new ArrayList();
        }
    }

    public List getXMISubset() {
        List list = super.getXMISubset();
        // Deployment nodes, then artifacts, then residents are appended after whatever the
        // superclass list holds.
        list.addAll(deploymentLocation);
        list.addAll(implementation);
        list.addAll(residentElement);
        return list;
    }

    public List getMergeSubset() {
        List retList = super.getMergeSubset();
        // Only resident elements are added here; deployment locations and implementations stay out
        // of the merge subset.
        retList.addAll(residentElement);
        return retList;
    }

    public Object mergeClone() {
        UComponent obj = (UComponent) super.mergeClone();
        // The merge copy is returned with all three lists cleared, through the interface methods,
        // so each clear also marks it changed.
        obj.removeAllImplementations();
        obj.removeAllResidentElements();
        obj.removeAllDeploymentLocations();
        return obj;
    }

}
