/*
 * Wraps a UConnector model entity and keeps its two-way links consistent: it registers the
 * connector in the entity store with its ends, moves it between owning classifiers, and points it
 * at a base association. Each link change marks the touched entities as modified through
 * EntityStore and updates both sides: the connector's own field and the other entity's inverse
 * list. Methods work on the connector cached in uConnector by setElement, so setElement or
 * createConnector must run before setOwner, setBase, validate or the type queries. getTypeItems
 * offers candidate base associations taken from the types of the first two end roles. Validation
 * checks that the owner and the base both list the connector back, and merge handling copies owner
 * and base differences from another connector.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * This class is for Connecter.
 */
public class SimpleConnector extends SimpleAssociationRole {
	//-------------------------------------------------------------------------------
	// Constant
	//-------------------------------------------------------------------------------
	public final static String UNSPECIFIED = "<<Unspecified>>";

	public final static String BASE_DELETED = "Deleted";

	//-------------------------------------------------------------------------------
	// Class variable
	//-------------------------------------------------------------------------------
	/** the UConnector */
	private UConnector uConnector;

	//-------------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------------
	/**
	 * constructor
	 */
	public SimpleConnector() {
	}

	/**
	 * constructor
	 * @param store
	 */
	public SimpleConnector(EntityStore store) {
		super(store);
	}
	/**
	 * constructor
	 * @param store
	 * @param element
	 */
	public SimpleConnector(EntityStore store, UModelElement element) {
		super(store);
		this.setElement(element);
	}

	/**
	 * set UConnector to the target element.
	 * @param element
	 */
	public void setElement(UElement element) {
		// Only a UConnector or null replaces the cached connector; any other element leaves the
		// previous uConnector in place but is still handed to the superclass.
		if (element instanceof UConnector || element == null) {
			this.uConnector = (UConnector) element;
		}
		super.setElement(element);
	}

	/**
	 * create UConnector entity.<br>
	 * 
	 * @param owner
	 * @param connections
	 * @param connectionBases
	 * @return UConnector
	 */
	public UConnector createConnector(
		UClassifier owner,
		UConnectableElement[] connections,
		List connectionBases) {
		//create UConnector entity
		UConnector connector = new UConnectorImp();
		// The new connector is stored and made this wrapper's target before any link is set, so
		// the following setNamespace and setOwner calls act on it.
		this.entityStore.addEntity(connector);
		this.setElement(connector);

		//set incollaboration
		this.setNamespace(owner, connector);

		//set owner
		this.setOwner(owner);

		//create UConnectorEnd entity, and set association, role, partwithport
		SimpleConnectorEnd end = new SimpleConnectorEnd(this.entityStore);
		// One SimpleConnectorEnd helper is reused for all ends, and each createConnectorEnd call
		// retargets it to a fresh end. When connectionBases is empty, every end gets a null
		// part-with-port. Otherwise entry i is cast to UProperty and paired with connections[i],
		// so a non-empty list needs at least as many entries as there are connections.
		for (int i = 0; i < connections.length; i++) {
			end.createConnectorEnd(
				owner,
				connector,
				connections[i],
				connectionBases.isEmpty() ? null : (UProperty) connectionBases.get(i));
		}
		return connector;
	}

	/**
	 * remove its UConnector entity, and clear links.
	 */
	public void remove() {
		// Base and owner are unlinked first so the association's and classifier's inverse lists
		// drop the connector before the superclass removes it.
		this.setBase(null);
		this.setOwner(null);

		super.remove();
	}

	/**
	 * remove link with old owner.
	 * set owner to the UConnector target entity, and add link to new owner.
	 * @param newOwner
	 */
	public void setOwner(UClassifier newOwner) {
		// The old owner is read before the new one is set so it can drop the connector from its
		// owned-connector list. Passing null only detaches, and each touched entity is marked
		// modified before it changes.
		UClassifier oldOwner = this.uConnector.getOwner();
		if (oldOwner != null) {
			EntityStore.markActiveModified(oldOwner);
			oldOwner.removeOwnedConnector(this.uConnector);
		}
		EntityStore.markActiveModified(this.uConnector);
		this.uConnector.setOwner(newOwner);
		if (newOwner != null) {
			EntityStore.markActiveModified(newOwner);
			newOwner.addOwnedConnector(this.uConnector);
		}
	}

	//---------------------------------------------------------Setter/Getter
	public void setParameters(Map map) {
		UAssociation association = null;
		// The base comes from the "b2" key. A missing or non-association value, such as the
		// UNSPECIFIED marker written by getParameters, clears the base.
		Object value = map.get("b2");
		if (value != null && value instanceof UAssociation) {
			association = (UAssociation) value;
		}
		this.setBase(association);
		super.setParameters(map);
	}
	public Map getParameters() {
		Map map = super.getParameters();
		UAssociation association = this.uConnector.getBase();
		// A missing base is reported under "b2" as the UNSPECIFIED marker string rather than left
		// out, and setParameters maps that marker back to no base.
		if (association != null) {
			map.put("b2", association);
		}
		else {
			map.put("b2", SimpleConnector.UNSPECIFIED);
		}
		return map;
	}

	/**
	 * remove link with old base.
	 * set base to the UConnector target entity, and add link to new base.
	 * @param newBase
	 */
	public void setBase(UAssociation newBase) {
		// Same pattern as setOwner: unlink from the old base's connector-inverse list, set the
		// field, then add to the new base's list. A null newBase only detaches.
		UAssociation oldBase = uConnector.getBase();
		if (oldBase != null) {
			EntityStore.markActiveModified(oldBase);
			oldBase.removeConnectorInv(uConnector);
		}
		EntityStore.markActiveModified(uConnector);
		uConnector.setBase(newBase);
		if (newBase != null) {
			EntityStore.markActiveModified(newBase);
			newBase.addConnectorInv(uConnector);
		}
	}

	/**
	 * Check links, and output error messages for invalid ones.
	 */
	public void validate() {
		// The owner is checked first, then the base, then the superclass links.
		this.validateOwner();
		this.validateType();
		super.validate();
	}

	/**
	 * Check links about base.
	 */
	private void validateType() {
		//base
		UAssociation base = uConnector.getBase();
		// A null base is allowed and ends the check. A base missing from the store is reported,
		// but its inverse list is still checked.
		if (base == null) {
			return;
		}
		else if (!this.entityStore.containsEntity(base)) {
			this.entityStoreErrorMsg(base, "UAssociation");
		}
		List connectorInvs = base.getConnectorInv();
		if (connectorInvs == null) {
			this.nullErrorMsg(base, "UAssociation");
		}
		else if (!connectorInvs.contains(this.uConnector)) {
			this.inverseErrorMsg(uConnector, "UConnector");
		}
	}

	/**
	 * Check links about owner.
	 */
	private void validateOwner() {
		//ownerElement
		UClassifier owner = uConnector.getOwner();
		// A connector without an owner is reported and the remaining owner checks are skipped.
		if (owner == null) {
			this.nullErrorMsg(owner, "UConnector");
			return;
		}
		else if (!this.entityStore.containsEntity(owner)) {
			this.entityStoreErrorMsg(owner, owner.getNameString());
		}

		// The owner must list this connector among its owned connectors; a null list and a missing
		// entry produce different messages.
		List ownerConnectors = owner.getOwnedConnectors();
		if (ownerConnectors == null) {
			this.nullErrorMsg(owner, "UClassifier");
		}
		else if (!ownerConnectors.contains(this.uConnector)) {
			this.inverseErrorMsg(uConnector, "UConnector");
		}
	}

	public List getTypeItems() {
		List basedOnTypes = new ArrayList(0);
		// The result is empty when the connector has no ends, when either role carries the
		// type-unknown tag, or when either role is not a typed UProperty. Only the first two ends
		// are read. Example: roles typed A and A yield A's associations whose two ends share a
		// type; roles typed A and B yield the associations both A and B take part in.
		List connections = this.uConnector.getConnections();

		if (!connections.isEmpty()) {
			UConnectableElement role0 = ((UConnectorEnd) connections.get(0)).getRole();
			UConnectableElement role1 = ((UConnectorEnd) connections.get(1)).getRole();

			if (isUndefinedClass(role0) || isUndefinedClass(role1)) {
				return basedOnTypes;
			}

			UClassifier roleBaseType0 = getRoleBaseType(role0);
			UClassifier roleBaseType1 = getRoleBaseType(role1);

			if (isSameBaseType(roleBaseType0, roleBaseType1)) {
				basedOnTypes = getTypesOfRole(roleBaseType0);
			}
			else if (isValidRoleBaseType(roleBaseType0) && isValidRoleBaseType(roleBaseType1)) {
				basedOnTypes = getTypesOfRoles(roleBaseType0, roleBaseType1);
			}
		}
		return basedOnTypes;
	}

	/**
	 * Scans the role's tagged values for one specific tag whose value body is the string "true".
	 * The first match returns true, and a role with no such tag returns false.
	 */
	public static boolean isUndefinedClass(UConnectableElement role) {
		String tag;
		String val;
		List taggedValues = role.getTaggedValue();
		Iterator it = taggedValues.iterator();
		UTaggedValue taggedValue = null;
		while (it.hasNext()) {
			taggedValue = (UTaggedValue) it.next();
			tag = taggedValue.getTag().getName();
			val = taggedValue.getValue().getBody();
			if ("jude.is_type_unknown".equals(tag) && "true".equals(val)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Compares by identity, so two distinct classifier objects never count as the same type, and
	 * neither does a pair of nulls.
	 */
	private boolean isSameBaseType(UClassifier type0, UClassifier type1) {
		if (isValidRoleBaseType(type0)
			&& isValidRoleBaseType(type1)
			&& (type0 == type1)) {
			return true;
		}
		else {
			return false;
		}
	}
	private boolean isValidRoleBaseType(UClassifier type) {
		return (type != null);
	}

	/**
	 * Only a UProperty role has a type; any other connectable element yields null, which
	 * getTypeItems treats as invalid.
	 */
	private UClassifier getRoleBaseType(UConnectableElement role) {
		if (role instanceof UProperty) {
			return ((UProperty) role).getType();
		}
		return null;
	}
	/** Get the Associations that have two different ends of the same type. */
	private List getTypesOfRole(UClassifier baseType) {
		List basedOnTypes = new ArrayList(0);
		List baseTypeEnds = this.getAllRelatedEnds(baseType);
		UAssociation association = null;
		// Compares every ordered pair of distinct end objects. A pair counts when both ends share
		// the same type and the same association, so an association with ends A and A is
		// collected, while one with ends A and B is not. The contains check keeps each association
		// only once.
		for (int i = 0; i < baseTypeEnds.size(); i++) {
			for (int j = 0; j < baseTypeEnds.size(); j++) {
				if (baseTypeEnds.get(i) != baseTypeEnds.get(j)) {
					if (((UAssociationEnd) baseTypeEnds.get(i)).getType()
						== ((UAssociationEnd) baseTypeEnds.get(j)).getType()
						&& ((UAssociationEnd) baseTypeEnds.get(i)).getAssociation()
							== ((UAssociationEnd) baseTypeEnds.get(j)).getAssociation()) {
						association = ((UAssociationEnd) baseTypeEnds.get(i)).getAssociation();
						if (!basedOnTypes.contains(association)) {
							basedOnTypes.add(association);
						}
					}
				}
			}
		}
		return basedOnTypes;
	}
	/** Get the Assoications shared by both base types. */
	private List getTypesOfRoles(UClassifier roleBaseType0, UClassifier roleBaseType1) {
		List baseTypes = new ArrayList(0);

		List baseTypeAssoications0 = getBaseTypeAssoications(roleBaseType0);
		UAssociation assoc = null;
		List baseTypeAssoications1 = getBaseTypeAssoications(roleBaseType1);

		// Keeps each association of roleBaseType1 that also appears among roleBaseType0's
		// associations, in the order of roleBaseType1's ends.
		Iterator it = baseTypeAssoications1.iterator();
		while (it.hasNext()) {
			assoc = (UAssociation) it.next();
			if (baseTypeAssoications0.contains(assoc)) {
				baseTypes.add(assoc);
			}
		}
		return baseTypes;
	}

	/** Get all Assoications from a base type. */
	private List getBaseTypeAssoications(UClassifier e) {
		List baseTypeAssoications = new ArrayList(0);

		// Adds one entry per association end of the classifier, so a self-association appears once
		// per end it has on the classifier.
		List baseTypeEnds = e.getAssociationEnds();
		UAssociationEnd baseTypeEnd = null;
		Iterator it = baseTypeEnds.iterator();
		while (it.hasNext()) {
			baseTypeEnd = (UAssociationEnd) it.next();
			baseTypeAssoications.add(baseTypeEnd.getAssociation());
		}
		return baseTypeAssoications;
	}
	/** Get all AssociationEnds by use of Assoications from a base type. */
	private List getAllRelatedEnds(UClassifier baseType) {
		// Collects the ends of every association the classifier takes part in, including ends on
		// other classifiers, and adds each end object once.
		List baseTypesAssociationEnds = new ArrayList(0);
		List baseTypeEnds = baseType.getAssociationEnds();
		UAssociationEnd baseTypeEnd = null;
		Iterator it = baseTypeEnds.iterator();
		while (it.hasNext()) {
			baseTypeEnd = (UAssociationEnd) it.next();
			UAssociation ass = baseTypeEnd.getAssociation();
			List ends = ass.getConnections();
			UAssociationEnd end = null;

			Iterator itas = ends.iterator();
			while (itas.hasNext()) {
				end = (UAssociationEnd) itas.next();
				if (!baseTypesAssociationEnds.contains(end)) {
					baseTypesAssociationEnds.add(end);
				}
			}
		}
		return baseTypesAssociationEnds;
	}

	/**
	 * reset the link between staffs
	 * @param newElement
	 * @param isAdd
	 */
	public void resetMergeRelation(UElement newElement, boolean isInDiagram, boolean isAdd) {
		super.resetMergeRelation(newElement, isInDiagram, isAdd);

		if (newElement instanceof UConnector) {
			UConnector newConnector = (UConnector) newElement;

			UClassifier oldOwner = this.uConnector.getOwner();
			UClassifier newOwner = newConnector.getOwner();
			// When the owners differ and isAdd is true, the incoming connector is detached from
			// its owner and this wrapper stays pointed at it afterwards.
			if (!IconLoader.isSameElement(oldOwner, newOwner, isInDiagram)) {
				if (isAdd) {
					this.setElement(newConnector);
					this.setOwner(null);
				}
				else {
					// Otherwise the incoming connector is detached while the original is kept in
					// temp. The wrapper then switches back and gives its own connector the
					// incoming owner.
					UConnector temp = this.uConnector;
					this.setElement(newConnector);
					this.setOwner(null);
					this.setElement(temp);
					this.setOwner(newOwner);
				}
			}

			// If the isAdd branch above ran, uConnector already refers to newConnector here, so
			// both bases are read from the same connector.
			UAssociation oldBase = this.uConnector.getBase();
			UAssociation newBase = newConnector.getBase();
			if (!IconLoader.isSameElement(oldBase, newBase, isInDiagram)) {
				if (isAdd) {
					this.setElement(newConnector);
					this.setBase(null);
				}
				else {
					UConnector temp = this.uConnector;
					this.setElement(newConnector);
					this.setBase(null);
					this.setElement(temp);
					this.setBase(newBase);
				}
			}
		}
	}
}
