/*
 * Holds the multiplicity, changeability, target scope and type shared by structural features, and
 * calls setChanged on every setter. storeState writes these values into a Hashtable after the
 * superclass state, and restoreState reads them back before delegating upward. An extra flag
 * records whether a type existed. Equality builds on the superclass: equivalent also matches
 * owners, and attributesEqual also matches the four values, comparing primitive types by name.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;

/**
 * Implementation for structural feature.<br>
 * 
 */
public class UStructuralFeatureImp extends UFeatureImp implements UStructuralFeature {

	/**
	 * default serial version ID
	 */
	public static final long serialVersionUID = 1936240100926438770L;

	/**
	 * variable UMultiplicity
	 * 
	 * @aggregation composite
	 */
	private UMultiplicity multiplicity = null;
	/**
	 * variable UChangeableKind
	 */
	private UChangeableKind changeable = UChangeableKind.NONE;
	/**
	 * variable UScopeKind
	 */
	private UScopeKind targetScope = UScopeKind.INSTANCE;
	/**
	 * UClassifier
	 */
	private UClassifier type = null;

	/**
	 * Default Constructor.<br>
	 */
	public UStructuralFeatureImp() {
		super();
		// Each new feature starts with its own UMultiplicity, so getMultiplicity is non-null until
		// something sets it otherwise.
		multiplicity = new UMultiplicity();
	}

	/**
	 * @return UMultiplicity
	 */
	public UMultiplicity getMultiplicity() {
		return multiplicity;
	}

	/**
	 * @param mpl
	 *            UMultiplicity
	 */
	public void setMultiplicity(UMultiplicity mpl) {
		multiplicity = mpl;
		setChanged();
	}

	/**
	 * @return UChangeableKind
	 */
	public UChangeableKind getChangeable() {
		return changeable;
	}
	/**
	 * @param ck
	 *            UChangeableKind
	 */
	public void setChangeable(UChangeableKind ck) {
		changeable = ck;
		setChanged();
	}

	/**
	 * @param name
	 *            String
	 */
	public void setChangeable(String name) {
		// A null or empty name leaves changeable unchanged and fires no change notification.
		if (name != null && name.length() > 0) {
			changeable = new UChangeableKind(name);
			setChanged();
		}
	}

	/**
	 * @return UScopeKind
	 */
	public UScopeKind getTargetScope() {
		return targetScope;
	}
	/**
	 * @param sk
	 *            UScopeKind
	 */
	public void setTargetScope(UScopeKind sk) {
		targetScope = sk;
		setChanged();
	}

	/**
	 * @return UClassifier
	 */
	public UClassifier getType() {
		return type;
	}
	/**
	 * @param type
	 *            UClassifier
	 */
	public void setType(UClassifier type) {
		this.type = type;
		setChanged();
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);

		if (multiplicity != null) {
			state.put("m1", multiplicity);
		}

		if (changeable != null) {
			state.put("c0", changeable);
		}

		if (targetScope != null) {
			state.put("t1", targetScope);
		}
		// i42 is stored in every case, TRUE when a type was put under t2 and FALSE otherwise, so a
		// restore can tell a deliberately empty type from a state that lacks the key.
		if (type != null) {
			state.put("t2", type);
			state.put("i42", Boolean.TRUE);
		} else {
			state.put("i42", Boolean.FALSE);
		}
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(Hashtable state) {
		UMultiplicity _m1 = (UMultiplicity) state.get("m1");
		if (_m1 != null) {
			multiplicity = _m1;
		}

		UChangeableKind _c0 = (UChangeableKind) state.get("c0");
		if (_c0 != null) {
			changeable = _c0;
		}

		UScopeKind _t1 = (UScopeKind) state.get("t1");
		if (_t1 != null) {
			targetScope = _t1;
		}
		UClassifier _t2 = (UClassifier) state.get("t2");
		if (_t2 != null) {
			type = _t2;
		}
		// The missing-key rule alone cannot clear the type, so a FALSE i42 sets it to null after
		// t2 is read. A state without i42 keeps whatever t2 or the current field gave.
		Boolean isTypeNull = (Boolean) state.get("i42");
		if (isTypeNull != null) {
			if (!isTypeNull.booleanValue()) {
				type = null;
			}
		}
		super.restoreState(state);
	}

	/**
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean equivalent(UElement uel) {
		if (super.equivalent(uel)) {
			if (!(uel instanceof UStructuralFeature)) {
				return false;
			}

			UStructuralFeature feature = (UStructuralFeature) uel;
			// Owners match when both are null or when this owner is equivalent to the other's. A
			// non-structural argument gives false.
			return (owner == null && feature.getOwner() == null) || (owner != null)
					&& owner.equivalent(feature.getOwner());
		}
		return false;
	}

	public List getXMISubset() {
		List _list = super.getXMISubset();
		_list.add(type);
		return _list;
	}

	/**
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UFeatureImp#attributesEqual(JP.co.obnevio.caddies.uml.Foundation
	 *      .Core.UElement)
	 */
	public boolean attributesEqual(UElement uel) {
		if (super.attributesEqual(uel)) {
			UStructuralFeature tmp = (UStructuralFeature) uel;
			// The cast assumes uel is a UStructuralFeature. The multiplicity goes through the
			// getter, while the others use the fields directly.
			return IconLoader.objectsEqual(changeable, tmp.getChangeable())
					&& IconLoader.objectsEqual(this.getMultiplicity(), tmp.getMultiplicity())
					&& IconLoader.objectsEqual(targetScope, tmp.getTargetScope())
					&& typeEquals(tmp);
		}
		return false;
	}

	/**
	 * 同一名の型が複数有りうる.
	 * 
	 * @param st
	 *            UStructuralFeature
	 * @return boolean
	 * 
	 */
	private boolean typeEquals(UStructuralFeature st) {
		// Two primitives named int match by name even with different IDs. A null type matches only
		// another null, and any other type is compared by ID.
		if (type == null && st.getType() == null) {
			return true;
		} else if (type != null) {
			// プリミティブタイプの場合など同値性比較はIDでしても無意味
			if (type instanceof UPrimitive && st.getType() instanceof UPrimitive) {
				return type.getNameString().equals(st.getType().getNameString());
			}
			return type.equivalentByID(st.getType());
		} else {
			return false;
		}
	}


	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(UElement uel) {
		super.copyAttributes(uel);
		UStructuralFeature tmp = (UStructuralFeature) uel;
		// These three values are shared by reference with the source; the type is not copied.
		changeable = tmp.getChangeable();
		targetScope = tmp.getTargetScope();
		multiplicity = tmp.getMultiplicity();
	}
}
