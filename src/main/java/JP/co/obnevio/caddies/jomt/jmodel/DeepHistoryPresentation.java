/*
 * Presentation for deep-history pseudostates: it accepts only a UPseudostate of kind DEEP_HISTORY
 * that the parent also accepts. It keeps the figure square by writing any width or height to both
 * dimensions.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * 深い歴史Presentation.
 *
 */
public class DeepHistoryPresentation
	extends PseudoStatePresentation
	implements IDeepHistoryPresentation {

	/**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 3225416259148003273L;

	public boolean isValidModel(UModelElement model) {
		if (model instanceof UPseudostate) {
			UPseudostate pstate = (UPseudostate) model;
			if (pstate.getKind().equals(UPseudostateKind.DEEP_HISTORY)) {
				if (super.isValidModel(model)) {
				    return true;
				}
			}
		}
	    return false;
	}

	public UPseudostate getDeepHistory() {
		return (UPseudostate) getModel();
	}

	/**
	 * Both setters write one value to both sides. For example, setWidth(15) gives 15 by 15,
	 * whichever side the caller resized.
	 */
	public void setWidth(double width) {
		/* 幅と高さは連動する */
		super.setWidth(width);
		super.setHeight(width);
	}

	public void setHeight(double height) {
		/* 幅と高さは連動する */
		super.setWidth(height);
		super.setHeight(height);
	}

	/**
	 * The minimum of 10 and the default of 20 also serve as the height values, because
	 * getMinHeight and getDefaultHeight return the width values.
	 */
	public double getMinWidth() {
		return 10.0;
	}

	public double getMinHeight() {
		return getMinWidth();
	}

	public double getDefaultWidth() {
		return 20.0;
	}

	public double getDefaultHeight() {
		return getDefaultWidth();
	}

	public double getInitialWidth() {
		return getDefaultWidth();
	}

	public double getInitialHeight() {
		// This returns the default width, which equals the default height because the figure is
		// square.
		return getDefaultWidth();
	}

}
