package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * Implementation for attribute.<br>
 * An attribute may be a qualifier of an association end, and is composite when its aggregation
 * is COMPOSITE.
 */
public class UAttributeImp extends UPropertyImp implements UAttribute {

	/**
	 * default serial version ID
	 */
	public static final long serialVersionUID = -6702880313398532176L;

	/**
	 * initial value
	 */
	public UExpression initialValue = new UExpression();

	/**
	 * aggregation set through setComposite
	 */
	public UAggregationKind aggregation = UAggregationKind.NONE;

	/**
	 * the association end this attribute qualifies
	 */
	public UAssociationEnd associationEnd = null;

	/**
	 * list UAttributeLink
	 */
	public List attributeLink = new ArrayList(0);

	/**
	 * Default constructor.<br>
	 */
	public UAttributeImp() {
		super();
	}

	/**
	 * @return UExpression
	 */
	public UExpression getInitialValue() {
		return initialValue;
	}

	/**
	 * @param value
	 *            UExpression
	 */
	public void setInitialValue(UExpression value) {
		initialValue = value;
		setChanged();
	}

	/**
	 * @return boolean
	 */
	public boolean isComposite() {
		// The comparison is made on the constant, so the aggregation field may be null here.
		return UAggregationKind.COMPOSITE.equals(aggregation);
	}

	/**
	 * @param aggregation
	 *            UAggregationKind
	 */
	public void setComposite(UAggregationKind aggregation) {
		// Takes a kind, not a boolean. Any kind other than COMPOSITE makes isComposite false.
		this.aggregation = aggregation;
		setChanged();
	}

	/**
	 * @return UAggregationKind
	 */
	public UAggregationKind getAggregation() {
		return aggregation;
	}

	/**
	 * @return UAssociationEnd
	 */
	public UAssociationEnd getAssociationEnd() {
		return associationEnd;
	}

	/**
	 * @param associationEnd
	 *            UAssociationEnd
	 */
	public void setAssociationEnd(UAssociationEnd associationEnd) {
		this.associationEnd = associationEnd;
		setChanged();
	}

	/**
	 * @param link
	 *            UAttributeLink
	 */
	public void addAttributeLink(UAttributeLink link) {
		attributeLink.add(link);
		setChanged();
	}

	/**
	 * @param link
	 *            UAttributeLink
	 */
	public void removeAttributeLink(UAttributeLink link) {
		attributeLink.remove(link);
		setChanged();
	}

	/**
	 * Removes all attribute links.
	 */
	public void removeAllAttributeLinks() {
		attributeLink.clear();
		setChanged();
	}

	/**
	 * @return List
	 */
	public List getAllAttributeLinks() {
		return attributeLink;
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Each of the four fields is written only when non-null.
		if (initialValue != null) {
			state.put("i4", initialValue);
		}
		if (aggregation != null) {
			state.put("a3", aggregation);
		}
		if (associationEnd != null) {
			state.put("a15", associationEnd);
		}
		if (attributeLink != null) {
			state.put("a20", ColorParser.copyList(attributeLink));
		}
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(Hashtable state) {
		UExpression _i4 = (UExpression) state.get("i4");
		if (_i4 != null) {
			initialValue = _i4;
		}
		UAggregationKind _a3 = (UAggregationKind) state.get("a3");
		if (_a3 != null) {
			aggregation = _a3;
		}
		// An absent key keeps the current end. For example, an end cleared before storeState
		// survives a restore onto an object that still has one.
		UAssociationEnd _a15 = (UAssociationEnd) state.get("a15");
		if (_a15 != null) {
			associationEnd = _a15;
		}
		List _a20 = (List) state.get("a20");
		if (_a20 != null) {
			attributeLink = ColorParser.copyList(_a20);
		}
		super.restoreState(state);
	}

	/**
	 * @return Object
	 */
	public Object clone() {
		UAttributeImp obj = (UAttributeImp) super.clone();
		if (initialValue != null) {
			// The initial value and the aggregation kind are cloned, so changing the clone's
			// expression does not touch the original's.
			obj.initialValue = (UExpression) initialValue.clone();
		}
		if (aggregation != null) {
			obj.aggregation = (UAggregationKind) aggregation.clone();
		}
		obj.attributeLink = IconLoader.cloneObservables(attributeLink);
		return obj;
	}

	/**
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean attributesEqual(UElement uel) {
		// uel must be a UAttribute. The cast below throws ClassCastException for any other type
		// unless the superclass check has already returned false.
		if (!super.attributesEqual(uel)) {
			return false;
		}
		UAttribute attr = (UAttribute) uel;
		// Only the initial value and the composite flag are compared. NONE and SHARED aggregation
		// therefore count as equal here.
		return IconLoader.objectsEqual(initialValue, attr.getInitialValue())
				&& isComposite() == attr.isComposite();
	}

	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(UElement uel) {
		super.copyAttributes(uel);
		UAttribute attr = (UAttribute) uel;
		// When uel is a UAttributeImp, both attributes share the same UExpression object
		// afterwards. The association end and links are not copied.
		initialValue = attr.getInitialValue();
		aggregation = attr.getAggregation();
	}

	public String getSearchableTypeString() {
		return "Attribute";
	}
}
