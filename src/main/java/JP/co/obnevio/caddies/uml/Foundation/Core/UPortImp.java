package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.StereotypeUtils;

/**
 * Implementation for port.<br>
 * 
 */
public class UPortImp extends UPropertyImp implements UPort {
	/**
	 * default serial version ID
	 */
	public static final long serialVersionUID = 2385634807197767249L;

	/**
	 * whether this is a service port
	 */
	private boolean isService = true;

	/**
	 * whether this is a behavior port
	 */
	private boolean isBehavior;
	/**
	 * @aggregation moniker
	 */
	private UExpression initialValue = new UExpression();

	/**
	 * Default constructor.<br>
	 */
	public UPortImp() {
	}

	/**
	 * @return boolean
	 */
	public boolean isService() {
		return isService;
	}
	/**
	 * @param b
	 *            set boolean
	 */
	public void setIsService(boolean b) {
		// isService starts true, so a new port is a service port until this is called with false.
		setChanged();
		isService = b;
	}

	/**
	 * @return boolean
	 */
	public boolean isBehavior() {
		return isBehavior;
	}
	/**
	 * @param b
	 *            set boolean
	 */
	public void setIsBehavior(boolean b) {
		setChanged();
		isBehavior = b;
	}

	/**
	 * @return set UExpression
	 */
	public UExpression getInitialValue() {
		return initialValue;
	}
	/**
	 * @param expression UExpression
	 */
	public void setInitialValue(UExpression expression) {
		initialValue = expression;
	}

	/**
	 * override and do nothing. Port may have no name.
	 */
	public void ensureNoName() {
		// do nothing to allow empty name.
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);
		// The booleans are stored boxed; restoreState keeps the current value when a key is
		// absent.
		state.put("i48", isService);
		state.put("i49", isBehavior);
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(Hashtable state) {
		Boolean bln = (Boolean) state.get("i48");
		if (bln != null) {
			isService = bln.booleanValue();
		}
		bln = (Boolean) state.get("i49");
		if (bln != null) {
			isBehavior = bln.booleanValue();
		}
		super.restoreState(state);
	}

	/**
	 * Returns the required interfaces.
	 * 
	 */
	public List getRequiredInterfaces() {
		List list = new ArrayList();
		List clientDependencies = getClientDependencys();
		// Only usages with the use stereotype count. From each, only the first supplier is read,
		// and it is kept only if it is a classifier with the "interface" stereotype. Every usage's
		// supplier list must be non-empty.
		for (UDependency tmp : (List<UDependency>) clientDependencies) {
			if (tmp instanceof UUsage) {
				if (!StereotypeUtils.isUseStereotype(tmp)) {
					continue;
				}
				UModelElement element = (UModelElement) tmp.getSupplier().get(0);
				if (isInterface(element)) {
					list.add(element);
				}
			}
		}
		return list;
	}

	/**
	 * The check goes by stereotype text, not by the UInterface type.
	 */
	private boolean isInterface(UModelElement element) {
		if (!(element instanceof UClassifier)) {
			return false;
		}
		return "interface".equals(element.getStereotypeString());
	}

	/**
	 * Returns the provided interfaces.
	 * 
	 */
	public List getProvidedInterfaces() {
		List list = new ArrayList();
		List depList = getClientDependencys();
		for (UDependency tmp : (List<UDependency>) depList) {
			if (tmp instanceof UUsage) {
				// A realize-stereotyped usage adds its first supplier with no interface check.
				if (StereotypeUtils.isRealizeStereotype(tmp)) {
					list.add(tmp.getSupplier().get(0));
				}
			}
		}
		return list;
	}

	/**
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean attributesEqual(UElement uel) {
		if (super.attributesEqual(uel)) {
			UPort tmp = (UPort) uel;
			return isBehavior == tmp.isBehavior() && isService == tmp.isService()
					&& IconLoader.objectsEqual(initialValue, tmp.getInitialValue());
		}
		return false;
	}

	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(UElement uel) {
		super.copyAttributes(uel);
		UPort tmp = (UPort) uel;
		isBehavior = tmp.isBehavior();
		isService = tmp.isService();
		initialValue = tmp.getInitialValue();
	}


}
