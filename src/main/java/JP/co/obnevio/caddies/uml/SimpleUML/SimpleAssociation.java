/*
 * Wraps a UML association. Creating one registers it, places it in a package, builds one end per
 * classifier through SimpleAssociationEnd, and then sets each of the first two ends' owner to the
 * other end's type. It also keeps two-way links with the connectors whose base is this
 * association. Removal deletes the ends through their wrappers and detaches every connector.
 * Validation requires at least two ends and matching back references on ends and connectors.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleAssociation extends SimpleModelElement {


	private UAssociation uAssociation;

	public SimpleAssociation() {
		super();
	}

	public SimpleAssociation(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleAssociation(EntityStore entityStore, UAssociation assoc) {
		super(entityStore);
		setElement(assoc);
	}

	public void setElement(UElement element) {
		if (element instanceof UAssociation || element == null) {
			uAssociation = (UAssociation) element;
		}
		super.setElement(element);
	}

	public UAssociation createAssociation(UPackage namespace,
			UClassifier[] classifiers) {

		UAssociationImp assoc = new UAssociationImp();
		entityStore.addEntity(assoc);
		setElement(assoc);
		setNamespace(namespace, assoc);
		addLink();
		
		// One end wrapper is reused for every classifier. Each end goes into its own classifier's
		// parent package, not the association's namespace.
		SimpleAssociationEnd saEnd = new SimpleAssociationEnd(entityStore);
		for(int i = 0 ; i < classifiers.length ; i++){
			saEnd.createAssociationEnd(
					SimpleModelElement.getParentPackage(classifiers[i]),
					assoc, classifiers[i]);
		}


		// Reads connections 0 and 1, so the classifiers array needs at least two entries.
		setAssociationEndsOwner(assoc);
		return uAssociation;
	}

	/**
	 * The namespace is the parent package of the first classifier, so an empty array fails on
	 * classifiers[0].
	 */
	public UAssociation createAssociation(UClassifier[] classifiers) {
		return createAssociation(SimpleModelElement
				.getParentPackage(classifiers[0]), classifiers);
	}

	public void addLink() {

	}

	public void remove() {
		EntityStore.markActiveModified(uAssociation);

		// Copied to an array because each end's remove may change the connection list. Every end
		// is expected to have a wrapper.
		Object[] ends = uAssociation.getConnections().toArray();
		for (int i = 0; i < ends.length; i++) {
			SimpleUmlUtil.getSimpleUml((UAssociationEnd) ends[i]).remove();
		}
		// Each connector loses its base and tagged values. A null entry skips that detach but is
		// still removed from the list.
		Object[] connectorInv = uAssociation.getConnectorInv().toArray();
		for (int i = 0; i < connectorInv.length; i++) {
			UConnector element = (UConnector) connectorInv[i];
			if (element != null) {
				EntityStore.markActiveModified(element);
				element.setBase(null);
				element.removeAllTaggedValues();
			}
			EntityStore.markActiveModified(uAssociation);
			uAssociation.removeConnectorInv(element);
		}
		super.remove();
	}

	/**
	 * Points each end back at this association and adds it to the store again.
	 */
	public void validReferenceModel() {
		super.validReferenceModel();
		List assocEnds = uAssociation.getConnections();
		for (int i = 0; i < assocEnds.size(); i++) {
			UAssociationEnd end = (UAssociationEnd) assocEnds.get(i);
			end.setAssociation(uAssociation);
			entityStore.addEntity(end);
		}
	}

	public void removeElementFromEntityStore() {
	}

	public void validate() {

		validateConnections();
		validateConnectorInv();
		super.validate();
	}

	private void validateConnectorInv() {

		// For each connector, checks store membership and that its base is this association.
		Iterator i = uAssociation.getConnectorInv().iterator();
		while (i.hasNext()) {
			UConnector connector = (UConnector) i.next();
			if (connector == null) {
				nullErrorMsg(connector, "UConnector");
			}
			if (!entityStore.containsEntity(connector)) {
				entityStoreErrorMsg(connector, "UConnector");
			}
			if (uAssociation != connector.getBase()) {
				inverseErrorMsg(connector, "UConnector");
			}
		}
	}

	private void validateConnections() {

		List associationEnds = uAssociation.getConnections();
		// Fewer than two ends is reported, but the ends that do exist are still checked.
		if (associationEnds.size() < 2) {
			sizeErrorMsg(associationEnds, "associationEnds");
		}

		Iterator i = associationEnds.iterator();
		while (i.hasNext()) {
			UAssociationEnd end = (UAssociationEnd) i.next();
			if (!entityStore.containsEntity(end)) {
				entityStoreErrorMsg(end, "associationEnd");
			}
			if (uAssociation != end.getAssociation()) {
				inverseErrorMsg(end, "associationEnd");
			}
		}
	}

	public void changeMergeParent(UElement newElement) {
	}

	/**
	 * With ends typed A and B, the first end's owner becomes B and the second's becomes A. Any
	 * ends past the second are left untouched.
	 */
	public void setAssociationEndsOwner(UAssociation assoc) {
		UAssociationEnd ae1 = assoc.getConnection(0);
		UAssociationEnd ae2 = assoc.getConnection(1);
		EntityStore.markActiveModified(ae1);
		EntityStore.markActiveModified(ae2);
		ae1.setOwner(ae2.getType());
		ae2.setOwner(ae1.getType());
	}

	public void removeBaseInv(UConnector removeConnector) {
		// The list is changed only if the connector is present, but the connector's base is
		// cleared either way.
		if (uAssociation.getConnectorInv().contains(removeConnector)) {
			EntityStore.markActiveModified(uAssociation);
			uAssociation.removeConnectorInv(removeConnector);
		}
		EntityStore.markActiveModified(removeConnector);
		removeConnector.setBase(null);
	}

	/**
	 * Links both directions without checking for an existing entry, so calling it twice adds the
	 * connector twice.
	 */
	public void setBaseInv(UConnector connector) {
		EntityStore.markActiveModified(uAssociation);
		uAssociation.addConnectorInv(connector);
		EntityStore.markActiveModified(connector);
		connector.setBase(uAssociation);
	}


	public void notifyObserverModels() {
		super.notifyObserverModels();

		// Each connector is notified after the superclass notification has run.
		Object[] connectorInv = uAssociation.getConnectorInv().toArray();
		for (int i = 0; i < connectorInv.length; i++) {
			UConnector element = (UConnector) connectorInv[i];
			notify(element);
		}
	}
	
	public void resetMergeRelation(UElement oldElement, boolean inActivity,
			boolean inDiagrm) {
		super.resetMergeRelation(oldElement, inActivity, inDiagrm);
		
		if(oldElement instanceof UAssociation){
			List oldConnectorInv = ((UAssociation)oldElement).getConnectorInv();
			Object[] oldLocations = oldConnectorInv.toArray();
			for(int i = 0; i < oldLocations.length; i++){
				UConnector oldConnector = (UConnector)oldLocations[i];
				// Connectors of the old association that are not found on this one, as judged by
				// IconLoader.containsElement, are re-based onto this association through their
				// SimpleConnector wrappers.
				if(!IconLoader.containsElement(uAssociation.
						getConnectorInv(), oldConnector, inActivity)){
					SimpleConnector oldNode = (SimpleConnector)SimpleUmlUtil.getSimpleUml(oldConnector);
					oldNode.setBase(uAssociation);
				}
			}
		}
	}
}
