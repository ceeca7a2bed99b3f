/*
 * Wraps a UML association class, an element that is both a class and an association. It joins
 * SimpleClass behaviour with association-end creation, owner setup, connector back links and
 * validation. It keeps its own typed reference alongside the inherited element field. remove and
 * notifyObserverModels cast the inherited field, while validate and resetMergeRelation use the
 * typed one. setNamespace extends the superclass by moving each of the classifier's association
 * ends into the element's parent package through the ends' wrappers.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleAssociationClass extends SimpleClass {

    /**
     * Assigned only when the element is a UAssociationClass. Unlike sibling wrappers, null does
     * not clear it.
     */
    private UAssociationClass uAssociationClass;

    public SimpleAssociationClass() {
        super();
    }

    public SimpleAssociationClass(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAssociationClass(EntityStore entityStore, UAssociationClass assocClass) {
        super(entityStore, assocClass);
    }

    public UAssociationClass createAssociationClass(UClassifier[] classifiers) {
        // The namespace is the parent package of the first classifier, so the array must not be
        // empty.
        UAssociationClass ret = createAssociationClass(getParentPackage(classifiers[0]),
                                                       classifiers);
        return ret;
    }

    public void setElement(UElement element) {
        if (element instanceof UAssociationClass) {
            uAssociationClass = (UAssociationClass) element;
        }
        super.setElement(element);
    }

    public UAssociationClass createAssociationClass(UNamespace namespace, UClassifier[] classifiers) {

        UAssociationClassImp assocclass = new UAssociationClassImp();
        entityStore.addEntity(assocclass);
        setElement(assocclass);
        setNamespace(namespace, assocclass);

        // One end wrapper is reused for every classifier, and each end goes into its classifier's
        // parent package.
        SimpleAssociationEnd saEnd = new SimpleAssociationEnd(entityStore);
		for(int i = 0 ; i < classifiers.length ; i++){
			saEnd.createAssociationEnd(
					SimpleModelElement.getParentPackage(classifiers[i]),
					assocclass, classifiers[i]);
		}

        // Needs at least two classifiers, because connections 0 and 1 are read.
        setAssociationEndsOwner(assocclass);
        return assocclass;
    }

    /**
     * With ends typed A and B, the first end's owner becomes B and the second's becomes A. Further
     * ends keep their owner.
     */
    private void setAssociationEndsOwner(UAssociation assoc) {
        UAssociationEnd ae1 = assoc.getConnection(0);
		UAssociationEnd ae2 = assoc.getConnection(1);
        EntityStore.markActiveModified(ae1);
		EntityStore.markActiveModified(ae2);
		ae1.setOwner(ae2.getType());
        ae2.setOwner(ae1.getType());
    }

    public void setNamespace(UNamespace namespace, UModelElement element) {
        super.setNamespace(namespace, element);
        // The package is derived from the element itself, after the superclass has placed it in
        // the namespace.
        UPackage pkg = getParentPackage(element);
        UClassifier clazz = (UClassifier) element;
        List aes = clazz.getAssociationEnds();
        for (Iterator i = aes.iterator(); i.hasNext();) {
            UAssociationEnd ae = (UAssociationEnd) i.next();
            // Every association end is expected to have a SimpleAssociationEnd wrapper. Each end
            // is moved into the same package as the element.
            SimpleAssociationEnd saEnd = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(ae);
            saEnd.setNamespace(pkg, ae);
        }
    }


    public void remove() {

        EntityStore.markActiveModified(element);
        // Gives SimpleUmlUtil the store it needs before the wrapper lookups that follow.
        SimpleUmlUtil.setEntityStore(entityStore);
        // Copied to an array because removing each end through its wrapper may change the
        // connection list.
        Object[] ends = ((UAssociationClass) element).getConnections().toArray();
        for (int i = 0; i < ends.length; i++) {
            SimpleUmlUtil.getSimpleUml((UAssociationEnd) ends[i]).remove();
        }
        // Each connector loses its base and tagged values. A null entry skips that detach but is
        // still taken off this element's list.
        Object[] connectorInv = ((UAssociationClass) element).getConnectorInv().toArray();
        for (int i = 0; i < connectorInv.length; i++) {
            UConnector connector = (UConnector) connectorInv[i];
            if (connector != null) {
                EntityStore.markActiveModified(connector);
                connector.setBase(null);
                connector.removeAllTaggedValues();
            }
            EntityStore.markActiveModified(element);
            ((UAssociationClass) element).removeConnectorInv(connector);
        }
        super.remove();
    }

    public void notifyObserverModels() {
        super.notifyObserverModels();
        // Connectors are notified after the superclass notification has run.
        Object[] connectorInv = ((UAssociationClass) element).getConnectorInv().toArray();
        for (int i = 0; i < connectorInv.length; i++) {
            notify((UConnector) connectorInv[i]);
        }
    }

    public void resetMergeRelation(UElement oldElement, boolean inActivity, boolean inDiagrm) {
        super.resetMergeRelation(oldElement, inActivity, inDiagrm);
        // The old element only has to be an association, not an association class.
        if (oldElement instanceof UAssociation) {
            UAssociation oldConnector = (UAssociation) oldElement;
            Object[] oldArr = oldConnector.getConnectorInv().toArray();
            for (int i = 0; i < oldArr.length; i++) {
                UConnector oldElem = (UConnector) oldArr[i];
                // Connectors not found on this element, as judged by IconLoader.containsElement,
                // are re-based onto it through their SimpleConnector wrappers.
                if (!IconLoader.containsElement(uAssociationClass.getConnectorInv(), oldElem,
                                                 inActivity)) {

                    ((SimpleConnector) SimpleUmlUtil.getSimpleUml(oldElem))
                            .setBase(uAssociationClass);
                }
            }
        }
    }

    public void validate() {
        validateConnections();
        validateConnectorInv();
        super.validate();
    }

    /**
     * For each connector, checks store membership and that its base is this association class.
     */
    private void validateConnectorInv() {
        Iterator i = uAssociationClass.getConnectorInv().iterator();
        while (i.hasNext()) {
            UConnector connector = (UConnector) i.next();
            if (connector == null) {
                nullErrorMsg(connector, "UConnector");
            }
            if (!entityStore.containsEntity(connector)) {
                entityStoreErrorMsg(connector, "UConnector");
            }
            if (uAssociationClass != connector.getBase()) {
                inverseErrorMsg(connector, "UConnector");
            }
        }
    }

    private void validateConnections() {
        List associationEnds = uAssociationClass.getConnections();
        // Fewer than two ends is reported, and the ends that exist are still checked for store
        // membership and back reference.
        if (associationEnds.size() < 2) {
            sizeErrorMsg(associationEnds, "associationEnds");
        }
        Iterator i = associationEnds.iterator();
        while (i.hasNext()) {
            UAssociationEnd end = (UAssociationEnd) i.next();
            if (!entityStore.containsEntity(end)) {
                entityStoreErrorMsg(end, "associationEnd");
            }
            if (uAssociationClass != end.getAssociation()) {
                inverseErrorMsg(end, "associationEnd");
            }
        }
    }
}
