/*
 * Wraps a UConnectorEnd and keeps its links to its role, its connector and its part-with-port
 * consistent in both directions, marking each touched entity as modified in the EntityStore before
 * changing it. createConnectorEnd builds and registers a new end and wires all three links. remove
 * and the setters undo or replace those links, and validation checks that the role and the
 * part-with-port list the end back. Every other method targets the connectorEnd field filled by
 * setElement, so one instance can serve several createConnectorEnd calls, each leaving it on the
 * newest end.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * This class is for ConnectorEnd.
 */
public class SimpleConnectorEnd extends SimpleAssociationEndRole {

	//-------------------------------------------------------------------------------
	// Class variable
	//-------------------------------------------------------------------------------
	/** the UConnectorEnd */
	private UConnectorEnd connectorEnd;
	/**
	 * constructor
	 */
	public SimpleConnectorEnd() {
	}
	/**
	 * constructor
	 */
	public SimpleConnectorEnd(EntityStore store) {
		super(store);
	}
	/**
	 * constructor
	 * @param store
	 * @param element
	 */
	public SimpleConnectorEnd(EntityStore store, UConnectorEnd element) {
		super(store);
		this.setElement(element);
	}

	/**
	 * set UConnectorEnd to the target element.
	 * @param element
	 */
	public void setElement(UElement element) {
		// Only a UConnectorEnd or null replaces the cached end; any other element still reaches
		// the superclass but leaves connectorEnd unchanged.
		if (element instanceof UConnectorEnd || element == null) {
			this.connectorEnd = (UConnectorEnd) element;
		}
		super.setElement(element);
	}

	/**
	 * create UConnectorEnd entity.
	 * @param owner
	 * @param association
	 * @param role
	 * @param partWithPort
	 * @return UConnectorEnd
	 */
	public UConnectorEnd createConnectorEnd(
		UNamespace owner,
		UConnector association,
		UConnectableElement role,
		UProperty partWithPort) {

		//create ConnectorEnd
		UConnectorEnd connectorEnd = new UConnectorEndImp();
		// The end is stored and becomes this wrapper's target before linking, so setNamespace
		// attaches it under the given owner.
		this.entityStore.addEntity(connectorEnd);
		this.setElement(connectorEnd);
		this.setNamespace(owner, connectorEnd);

		//set role and add to the other side of the spec.
		EntityStore.markActiveModified(connectorEnd);
		// role is used without a null check, so each new end needs a role. The end is added to the
		// role's connector-end list to keep the inverse side.
		connectorEnd.setRole(role);
		EntityStore.markActiveModified(role);
		role.addConnectorEnd(connectorEnd);

		//set association
		EntityStore.markActiveModified(association);
		// The connector gains the end in its connection list, and the end points back at the
		// connector.
		association.addConnection(connectorEnd);
		EntityStore.markActiveModified(connectorEnd);
		connectorEnd.setAssociation(association);

		//set partWithPort
		EntityStore.markActiveModified(connectorEnd);
		connectorEnd.setPartWithPort(partWithPort);
		// partWithPort may be null; then only the field is set and no inverse link is made.
		if (partWithPort != null) {
			EntityStore.markActiveModified(partWithPort);
			partWithPort.addPartWithPortInv(connectorEnd);
		}

		return connectorEnd;
	}

	/**
	 * Clear UConnectorEnd entity, and its synchronized entities.
	 */
	public void remove() {
		// The connector is only marked modified, and this method itself does not take the end out
		// of the connector's connection list. Role and part-with-port are unlinked on both sides
		// before the superclass removal.
		EntityStore.markActiveModified(this.connectorEnd);
		EntityStore.markActiveModified(this.connectorEnd.getAssociation());

		//role
		UConnectableElement role = this.connectorEnd.getRole();
		if (role != null) {
			EntityStore.markActiveModified(role);
			role.removeConnectorEnd(this.connectorEnd);
		}
		this.connectorEnd.setRole(null);
		//partWithPort
		UProperty partWithPort = this.connectorEnd.getPartWithPort();
		if (partWithPort != null) {
			EntityStore.markActiveModified(partWithPort);
			partWithPort.removePartWithPortInv(this.connectorEnd);
		}
		this.connectorEnd.setPartWithPort(null);
		//super
		super.remove();
	}

	/**
	 * Drops the model-element data and then the end from the store, without touching the role or
	 * part-with-port links itself.
	 */
	public void removeElementFromEntityStore() {
		this.removeModelElement();
		this.entityStore.removeEntity(this.connectorEnd);
	}

	public void changeMergeParent(UElement collaboration) {
		// Only a namespace re-parents the end; other elements are ignored.
		if (collaboration instanceof UNamespace) {
			this.setNamespace((UNamespace) collaboration, this.connectorEnd);
		}
	}

	/**
	 * set role to connector end.
	 * unlink connectorEnd to the previous Role, and link connectorEnd to the new Role.
	 * @param newRole
	 */
	public void setRole(UConnectableElement newRole) {
		// Observers are notified before the relink. A null newRole only detaches the end from the
		// old role.
		EntityStore.markActiveModified(this.connectorEnd);
		this.notifyObserverModels();

		UConnectableElement oldRole = connectorEnd.getRole();
		if (oldRole != null) {
			EntityStore.markActiveModified(oldRole);
			oldRole.removeConnectorEnd(connectorEnd);
		}
		connectorEnd.setRole(newRole);
		if (newRole != null) {
			EntityStore.markActiveModified(newRole);
			newRole.addConnectorEnd(connectorEnd);
		}
	}

	/**
	 * remove link with old part with port.
	 * @param oldPartWithPort
	 */
	public void removePartWithPort(UProperty oldPartWithPort) {
		EntityStore.markActiveModified(this.connectorEnd);

		// The field is always cleared, but the old property's inverse link is removed only when
		// that property does not also list this end among its connector ends.
		this.connectorEnd.setPartWithPort(null);
		if (oldPartWithPort != null && !oldPartWithPort.getConnectorEnds().contains(this.connectorEnd)) {
			EntityStore.markActiveModified(oldPartWithPort);

			oldPartWithPort.removePartWithPortInv(this.connectorEnd);
		}
	}

	/**
	 * remove link with old partwithPort.
	 * set partWithPort to the UConnectorEnd target entity, and add link to new partwithPort.
	 * @param newPartWithPort
	 */
	public void setPartWithPort(UProperty newPartWithPort) {
		// Unlike removePartWithPort, this always removes the old property's inverse link.
		UProperty oldPartWithPort = this.connectorEnd.getPartWithPort();
		if (oldPartWithPort != null) {
			EntityStore.markActiveModified(oldPartWithPort);
			oldPartWithPort.removePartWithPortInv(this.connectorEnd);
		}
		EntityStore.markActiveModified(this.connectorEnd);
		this.connectorEnd.setPartWithPort(newPartWithPort);
		if (newPartWithPort != null) {
			EntityStore.markActiveModified(newPartWithPort);
			newPartWithPort.addPartWithPortInv(this.connectorEnd);
		}
	}

	public UProperty getPartWithPort() {
		return this.connectorEnd.getPartWithPort();
	}

	/**
	 * Check links, and output error messages for invalid ones.
	 */
	public void validate() {
		this.validatePartWithPort();
		this.validateRole();
		super.validate();
	}

	public void validateType() {
		// connector ends have no type to check
	}

	private void validateRole() {
		//role
		UConnectableElement role = this.connectorEnd.getRole();
		// A missing role is an error that stops the check, while a null part-with-port is allowed.
		if (role == null) {
			this.nullErrorMsg(role, "UConnectableElement");
			return;
		}
		else if (!this.entityStore.containsEntity(role)) {
			this.entityStoreErrorMsg(role, role.getNameString());
		}
		List connEnds = role.getConnectorEnds();
		if (connEnds == null) {
			this.nullErrorMsg(this.connectorEnd, "UConnectorEnd");
		}
		else if (!connEnds.contains(this.connectorEnd)) {
			this.inverseErrorMsg(connectorEnd, "UConnectorEnd");
		}
	}

	private void validatePartWithPort() {
		//PartWithPort
		UProperty partWithPort = this.connectorEnd.getPartWithPort();
		// The link is optional, so null returns without any message.
		if (partWithPort == null) {
			return;
		}
		else if (!this.entityStore.containsEntity(partWithPort)) {
			this.entityStoreErrorMsg(partWithPort, "UProperty");
		}
		List partWithPortInvs = partWithPort.getPartWithPortInvs();
		if (partWithPortInvs == null) {
			this.nullErrorMsg(partWithPort, "UProperty");
		}
		else if (!partWithPortInvs.contains(this.connectorEnd)) {
			this.inverseErrorMsg(this.connectorEnd, "UConnector");
		}
	}

	/**
	 * reset link between connectors
	 * @param newElement
	 * @param isAdd
	 */
	public void resetMergeRelation(UElement newElement, boolean isInDiagram, boolean isAdd) {
		super.resetMergeRelation(newElement, isInDiagram, isAdd);

		if (newElement instanceof UConnectorEnd) {
			UConnectorEnd newConnectorEnd = (UConnectorEnd) newElement;

			UConnectableElement oldRole = this.connectorEnd.getRole();
			UConnectableElement newRole = newConnectorEnd.getRole();
			// Role and part-with-port are taken from the incoming end only where isSameElement
			// says they differ. The change goes through the setters so inverse lists follow; isAdd
			// does not affect this step.
			if (!IconLoader.isSameElement(oldRole, newRole, isInDiagram)) {
				this.setRole(newRole);
			}

			UProperty oldPartWithPort = this.connectorEnd.getPartWithPort();
			UProperty newPartWithPort = newConnectorEnd.getPartWithPort();
			if (!IconLoader.isSameElement(oldPartWithPort, newPartWithPort, isInDiagram)) {
				this.setPartWithPort(newPartWithPort);
			}
		}
	}
	
	public void notifyObserverModels() {
		// Besides the superclass notifications, the owning connector and the opposite end are
		// notified, so their observers also learn of a change to this end.
		super.notifyObserverModels();
		// Association
		this.notify(this.connectorEnd.getAssociation());
		this.notify(this.getOppositeAssociationEnd(connectorEnd));
	}
}
