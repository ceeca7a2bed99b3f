/*
 * Presentation for choice pseudostates: it accepts only a UPseudostate of kind CHOICE that the
 * parent PseudoStatePresentation also accepts, and gives fixed sizes with width and height set
 * independently.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * 判断Presentation.
 */
public class DecisionPresentation
	extends PseudoStatePresentation
	implements IDecisionPresentation {

	/**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 5286162735800455863L;

	/**
	 * The checks run in order: type, then kind, then the parent's own test. A model that is not a
	 * pseudostate never reaches the getKind call.
	 */
	public boolean isValidModel(UModelElement model) {
		if (model instanceof UPseudostate) {
			UPseudostate pstate = (UPseudostate) model;
			if (pstate.getKind().equals(UPseudostateKind.CHOICE)) {
				if (super.isValidModel(model)) {
					return true;
				}
			}
		}
		return false;
	}

	public UPseudostate getDecision() {
		// The cast assumes the attached model is a UPseudostate, which isValidModel requires.
		return (UPseudostate) getModel();
	}

	public void setWidth(double width) {
		super.setWidth(width);
	}

	public void setHeight(double height) {
		super.setHeight(height);
	}

	/**
	 * The minimum is 5 by 5 and the default is 30 by 20, so a new choice figure is wider than it
	 * is tall.
	 */
	public double getMinWidth() {
		return 5.0;
	}

	public double getMinHeight() {
		return 5.0;
	}

	public double getDefaultWidth() {
		return 30.0;
	}

	public double getDefaultHeight() {
		return 20.0;
	}

	public double getInitialWidth() {
		return getDefaultWidth();
	}

	public double getInitialHeight() {
		return getDefaultHeight();
	}

}
