/*
 * Represents a usage dependency with an icon style that defaults to DASH and is saved in the state
 * Hashtable under one key. ensureWellFormed requires the first supplier to carry the interface
 * stereotype and the first client to be a classifier, component instance, port or property. It
 * then asks both ends, and then the superclass, to check themselves. equivalent compares the first
 * client and the first supplier of both sides.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.util.EnsureWellDefined;

import java.util.Hashtable;

import unnamed.ColorParser;

/**
 * Implementation for usage
 * 
 */
public class UUsageImp extends UDependencyImp implements UUsage {

	/**
	 * default serial version id
	 */
	public static final long serialVersionUID = -6947024334124477750L;

	/**
	 * icon type
	 */
	private int iconType = DASH;

	/**
	 * Default Constructor.<br>
	 * 
	 */
	public UUsageImp() {
		super();
	}

	/**
	 * change icon type
	 * 
	 * @param iconType
	 *            int
	 */
	public void setIconType(int iconType) {
		this.iconType = iconType;
		setChanged();
	}

	/**
	 * icon type
	 * 
	 * @return int
	 */
	public int getIconType() {
		return iconType;
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);
		// The icon type is always stored, so any state written here restores it.
		state.put("i12", new Integer(iconType));
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(Hashtable state) {
		Integer _i12 = (Integer) state.get("i12");
		if (_i12 != null) {
			iconType = _i12.intValue();
		}
		super.restoreState(state);
	}

	/**
	 * 要素自身と基本的関係にある要素が良定義であるかを確認する．<br>
	 * 
	 * @exception UMLSemanticsException
	 */
	public void ensureWellFormed() {
		// With no supplier or no client, nothing is checked and no error is raised.
		if (getSupplier().isEmpty() || getClient().isEmpty()) {
			return;
		}
		EnsureWellDefined supplier = (UModelElement) getSupplier().get(0);
		EnsureWellDefined client = (UModelElement) getClient().get(0);

		if (supplier == null) {
			throw new UMLSemanticsException("invalid_realization.message");
		}
		// supplier must be an interface
		if (SimpleModelElement.containsSpecifiedStereotype((UModelElement) supplier, "interface")) {
			// A supplier without the interface stereotype fails at once. With it, only the four
			// listed client kinds pass.
			if (!(client instanceof UClassifier) && !(client instanceof UComponentInstance)
					&& !(client instanceof UPort) && !(client instanceof UProperty)) {
				throw new UMLSemanticsException("invalid_realization.message");
			}
		} else {
			throw new UMLSemanticsException("invalid_realization.message");
		}
		// Each end runs its own check only after the pairing test passes, and the superclass check
		// runs last.
		supplier.ensureWellFormed();
		client.ensureWellFormed();
		super.ensureWellFormed();
	}

	/**
	 * class call dialog check
	 * 
	 * @return String
	 */
	public String getSearchableTypeString() {
		return "Realization";
	}

	/**
	 * 双方のクライアント、サプライヤが等価かどうかを判定します。
	 * 
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean equivalent(UElement uel) {
		// Both objects must be of the same class. Both need at least one client and one supplier,
		// because the first of each is read and compared with equivalent.
		if (!ColorParser.classOf(this).equals(ColorParser.classOf(uel))) {
			return false;
		}

		UUsage dep = (UUsage) uel;
		UElement cln = (UElement) dep.getClient().get(0);
		UElement sup = (UElement) dep.getSupplier().get(0);

		UElement scln = (UElement) getClient().get(0);
		UElement ssup = (UElement) getSupplier().get(0);

		return (ssup.equivalent(sup) && scln.equivalent(cln));

	}

	/**
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean attributesEqual(UElement uel) {
		if (!super.attributesEqual(uel)) {
			return false;
		}
		UUsage tmp = (UUsage) uel;
		// Beyond the superclass comparison, only the icon type, REAL or DASH, must match.
		return iconType == tmp.getIconType();
	}

	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(UElement uel) {
		super.copyAttributes(uel);
		UUsage tmp = (UUsage) uel;
		iconType = tmp.getIconType();
	}
}
