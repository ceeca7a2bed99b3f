package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

/**
 * Dependency between model elements, kept as two lists of clients and suppliers, each usually
 * holding one element.
 */
public class UDependencyImp extends URelationshipImp
	implements UDependency {

	public static final long serialVersionUID = -8676524611798251432L;

	public String description = ""; //$NON-NLS-1$

	public List supplier = new ArrayList(1);

	public List client = new ArrayList(1);


	//
	// methods
	//

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		setChanged();
	}

	public List getSupplier() {
		// Returns the live list, so changes made through it bypass setChanged.
		return supplier;
	}

	public void addSupplier(UModelElement value) {
		supplier.add(value);
		setChanged();
	}

	public void removeSupplier(UModelElement value) {
		supplier.remove(value);
		setChanged();
	}

	public void removeAllSuppliers() {
		supplier.clear();
		setChanged();
	}

	public List getClient() {
		return client;
	}

	public void addClient(UModelElement value) {
		client.add(value);
		setChanged();
	}

	public void removeClient(UModelElement value) {
		client.remove(value);
		setChanged();
	}

	public void removeAllClients() {
		client.clear();
		setChanged();
	}

	/*
     * Stores the description, suppliers and clients into the table.
     *
     * @see #restoreState
     */
	public void storeState(Hashtable table) {
		if (description != null) {
			table.put("d1", description); //$NON-NLS-1$
		}

		if (supplier != null) {
			// Stored under "s4" and "c4", the keys restoreState reads back.
			table.put("s4", ColorParser.copyList(supplier)); //$NON-NLS-1$
		}

		if (client != null) {
			table.put("c4", ColorParser.copyList(client)); //$NON-NLS-1$
		}

		// The superclass state is stored after this class's entries, and restoreState also calls
		// the superclass last.
		super.storeState(table);
	}

	/*
     * Restores the description, suppliers and clients from the table.
     *
     * @see #storeState
     */
	public void restoreState(Hashtable table) {
		String storedDescription = (String) table.get("d1"); //$NON-NLS-1$
		if (storedDescription != null) {
			description = storedDescription;
		}

		List storedSuppliers = (List) table.get("s4"); //$NON-NLS-1$
		if (storedSuppliers != null) {
			// The field is replaced with a new list rather than refilled, so a list obtained
			// earlier from getSupplier or getClient does not see the restored contents.
			supplier = ColorParser.copyList(storedSuppliers);
		}

		List storedClients = (List) table.get("c4"); //$NON-NLS-1$
		if (storedClients != null) {
			client = ColorParser.copyList(storedClients);
		}

		super.restoreState(table);
	}

	/*
     * Copies the description and the supplier and client lists into the clone.
     */
	public Object clone() {
		UDependencyImp _clone = (UDependencyImp) super.clone();

		_clone.description = description;
		_clone.supplier = IconLoader.cloneObservables(supplier);
		_clone.client = IconLoader.cloneObservables(client);

		return _clone;
	}

	/*
     * Indicates the type of this model element.<br>
     * Used for searching it.
     */
	public String getSearchableTypeString() {
		return "Dependency"; //$NON-NLS-1$
	}

	/*
     * Equivalent if the first suppliers and the first clients are equivalent.
     */
	public boolean equivalent(UElement element) {

		if (super.equivalent(element)
			&& element instanceof UDependency) {

			UDependency dep = (UDependency) element;
			// Only the first client and the first supplier are compared, and any further entries
			// are ignored. Both dependencies need at least one of each, or get(0) throws
			// IndexOutOfBoundsException.
			UElement depClient = (UElement) dep.getClient().get(0);
			UElement depSupplier = (UElement) dep.getSupplier().get(0);
			UElement tmpClient = (UElement) getClient().get(0);
			UElement tmpSupplier = (UElement) getSupplier().get(0);

			return tmpSupplier.equivalent(depSupplier)
				&& tmpClient.equivalent(depClient);

		}

		return false;
	}

	public List getXMIReferenceElements() {
		List list = super.getXMIReferenceElements();
		list.addAll(client);
		list.addAll(supplier);
		return list;
	}

	/*
     * Cares the subset of XMI.
     */
	public List getXMISubset() {
		List list = super.getXMISubset();
		list.addAll(client);
		list.addAll(supplier);
		return list;
	}

	/*
     * When merging, the clients and suppliers survive together with this dependency.
     */
	public List getSurviveTogetherElements(boolean mergeFlg, List elems) {
		super.getSurviveTogetherElements(mergeFlg, elems);

		List subElems = new ArrayList();

		if (mergeFlg) {
			subElems.addAll(client);
			subElems.addAll(supplier);
		}

		// When mergeFlg is false, subElems is empty, so only the superclass elements are added.
		addSubElementsIntoSurviveTogetherElements(mergeFlg, elems, subElems);
		return elems;
	}

	/*
     * The attributes are same if they have same values for the attributes.<br>
     */
	public boolean attributesEqual(UElement obj) {
		if (super.attributesEqual(obj)) {
                 
			// The cast relies on the superclass check having passed; a non-UDependency argument
			// that passed it would throw ClassCastException.
			UDependency r = (UDependency) obj;

			if ((!IconLoader.objectsEqual(description, r.getDescription()))) {
				return false;
			}
			return true;
		}
		return false;

	}

	public void copyAttributes(UElement obj) {
		super.copyAttributes(obj);
		// Only the description is copied; suppliers and clients are relations and stay unchanged.
		UDependency r = (UDependency) obj;
		description = r.getDescription();
	}

}
