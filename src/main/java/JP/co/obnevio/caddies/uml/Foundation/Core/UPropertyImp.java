package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * Implementation for property
 * 
 */
public abstract class UPropertyImp extends UStructuralFeatureImp implements UProperty {

	/**
	 * default serial version ID
	 */
	public static final long serialVersionUID = 1747762371469704294L;

	/**
	 * undefined type name
	 */
	public static final String TYPE_UNDEFINED = "UnknownType";

	/**
	 * list UConnectorEnd
	 * 
	 * @aggregation composite
	 */
	public List connectorEnd = new ArrayList(0);

	/**
	 * @aggregation
	 */
	public List partWithPortInv = new ArrayList(0);

	/**
	 * Default constructor.<br>
	 */
	public UPropertyImp() {
	}

	/**
	 * @return boolean
	 */
	public boolean isComposite() {
		return true;
	}

	/**
	 * @return UAssociation
	 */
	public UAssociation getAssociation() {
		return null;
	}
	/**
	 * @param asc
	 *            UAssociation
	 */
	public void setAssociation(UAssociation asc) {

	}

	/**
	 * @return UAggregationKind
	 */
	public UAggregationKind getAggregation() {
		return null;
	}
	/**
	 * @param ag
	 *            UAggregationKind
	 */
	public void setAggregation(UAggregationKind ag) {

	}

	/**
	 * @return list
	 */
	public List getConnectorEnds() {
		return connectorEnd;
	}

	/**
	 * @param k
	 *            UConnectorEnd
	 */
	public void addConnectorEnd(UConnectorEnd k) {
		connectorEnd.add(k);
		setChanged();
	}

	/**
	 * @param k
	 *            UConnectorEnd
	 */
	public void removeConnectorEnd(UConnectorEnd k) {
		connectorEnd.remove(k);
		setChanged();
	}

	/**
	 * Removes all connector ends.
	 */
	public void removeAllConnectorEnds() {
		connectorEnd.clear();
		setChanged();
	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UProperty#getPartWithPortInvs()
	 */
	public List getPartWithPortInvs() {
		return partWithPortInv;
	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UProperty#addPartWithPortInv(JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd)
	 */
	public void addPartWithPortInv(UConnectorEnd uConnectorEnd) {
		partWithPortInv.add(uConnectorEnd);
		setChanged();
	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UProperty#removePartWithPortInv(JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd)
	 */
	public void removePartWithPortInv(UConnectorEnd uConnectorEnd) {
		partWithPortInv.remove(uConnectorEnd);
		setChanged();
	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UProperty#removeAllPartWithPortInvs()
	 */
	public void removeAllPartWithPortInvs() {
		partWithPortInv.clear();
		setChanged();
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);

		if (connectorEnd != null) {
			// The lists are passed through ColorParser.copyList on store and again on restore, so
			// the state table never holds the field list itself.
			state.put("c25", ColorParser.copyList(connectorEnd));
		}

		if (partWithPortInv != null) {
			state.put("p13", ColorParser.copyList(partWithPortInv));
		}
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(Hashtable state) {
		List _c25 = (List) state.get("c25");
		if (_c25 != null) {
			connectorEnd = ColorParser.copyList(_c25);
		}

		List _p13 = (List) state.get("p13");
		if (_p13 != null) {
			partWithPortInv = ColorParser.copyList(_p13);
		}

		super.restoreState(state);
	}

	/**
	 * @return Object
	 */
	public Object clone() {
		// Each list is replaced with the result of IconLoader.cloneObservables rather than left
		// as super.clone() set it.
		UPropertyImp obj = (UPropertyImp) super.clone();
		if (connectorEnd != null) {
			obj.connectorEnd = IconLoader.cloneObservables(connectorEnd);
		}
		if (partWithPortInv != null) {
			obj.partWithPortInv = IconLoader.cloneObservables(partWithPortInv);
		}
		return obj;
	}

	/**
	 * @param in
	 *            ObjectInputStream
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// If the stream gives null for either list, an empty list is put in. This lets the add,
		// remove and clear methods assume non-null lists.
		in.defaultReadObject();
		if (connectorEnd == null) {
			connectorEnd = new ArrayList(0);
		}
		if (partWithPortInv == null) {
			partWithPortInv = new ArrayList(0);
		}
	}

	/**
	 * @return String
	 */
	public String getNameAndType() {
		// With a type this gives "count:int"; without one, only the name.
		if (getType() != null) {
			return getName().toString() + ":" + getType().getNameString();
		} else {
			return getName().toString();
		}

	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UFeatureImp#attributesEqual(JP.co.obnevio.caddies.uml.
	 *      Foundation.Core.UElement)
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean attributesEqual(UElement uel) {
		return super.attributesEqual(uel);
	}

	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(UElement uel) {
		super.copyAttributes(uel);
	}
}
