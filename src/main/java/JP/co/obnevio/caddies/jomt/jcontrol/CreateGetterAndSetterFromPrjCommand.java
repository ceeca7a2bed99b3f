/*
 * Generates accessor operations for the attribute currently selected in the model editor and adds
 * them to the classifier passed in. Every helper reads the selection again from ModelEditorUtils,
 * so it must still be a UAttribute with a non-empty name while createOperation runs.
 * createOperation builds the setter first and then the getter, keeps both in fields and returns
 * null; afterCreate then hides and refreshes the main diagram view model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import unnamed.ModelEditorUtils;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.DiagramOption;

public class CreateGetterAndSetterFromPrjCommand extends CreateMethodFromPrjCommand {
	private UFeature getterFeature;
	private UFeature setterFeature;

	@Override
	public UFeature createOperation(EntityStore mgr, UClassifier classifier) {
		setterFeature = createSetter(mgr, classifier);
		getterFeature = createGetter(mgr, classifier);
		return null;
	}

	@Override
	public UClassifier getCurrentClassifier() {
		// Null for no selection or for a selection that is not an attribute, such as a selected
		// class.
		UModelElement me = ModelEditorUtils.getInstance().getCurrentModel();

		if (me == null) {
			return null;
		}
		if (!(me instanceof UAttribute)) {
			return null;
		}

		return ((UAttribute) me).getOwner();
	}

	/**
	 * @return whether the selected attribute has classifier scope
	 */
	public boolean isClassifierScoped() {
		// Casts without a check, so the selection must be an attribute here; a classifier-scoped
		// attribute makes both accessors classifier-scoped too.
		UAttribute attr = (UAttribute) ModelEditorUtils.getInstance().getCurrentModel();
		if (attr.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * @return whether the selected attribute is of type boolean
	 */
	public boolean isBooleanType() {
		String t = getTypeName();
		// The expression built from the attribute's type and multiplicity must equal boolean
		// exactly.
		if (t.equals("boolean")) {
			return true;
		}

		return false;
	}

	private UAttribute getSelectedAttribute() {
		return (UAttribute) ModelEditorUtils.getInstance().getCurrentModel();
	}

	private String getTypeName() {
		UAttribute attr = getSelectedAttribute();
		return TypeExpression.getExpression(attr.getType(), attr.getMultiplicity());
	}

	public String getCapitalizedName() {
		String tmp = ModelEditorUtils.getInstance().getCurrentModel().getNameString();
		// Upper-cases only the first character: count gives Count. An empty name makes
		// substring(0, 1) throw.
		return new StringBuffer().append(tmp.substring(0, 1).toUpperCase()).append(tmp.substring(1)).toString();
	}

	/**
	 * Generates a setter for the current attribute.
	 */
	public UFeature createSetter(EntityStore mgr, UClassifier cls) {
		UModelElement me = ModelEditorUtils.getInstance().getCurrentModel();

		SimpleOperation sOp = new SimpleOperation(mgr);
		UOperation uOp = sOp.createOperation(cls);
		// For an attribute named count this names the setter setCount.
		sOp.setName(new StringBuffer().append("set").append(getCapitalizedName()).toString());
		if (isClassifierScoped()) {
			sOp.setOwnerScope(UScopeKind.CLASSIFIER);
		}

		// Input parameter named after the attribute
		JSimpleParameter sPm = new JSimpleParameter(mgr);
		// The IN parameter takes the attribute's type, its name and a clone of its multiplicity.
		JUParameter pm = (JUParameter) sPm.createParameter(uOp, getSelectedAttribute().getType());
		sPm.setName(me.getNameString());
		sPm.setDirection(UParameterDirectionKind.IN);
		pm.setMultiplicity((UMultiplicity) getSelectedAttribute().getMultiplicity().clone());

		// void return parameter
		JSimpleParameter rtS = new JSimpleParameter(mgr);
		// A RETURN parameter of VOID gives the setter no result value.
		rtS.createParameter(uOp, JUPrimitive.VOID);
		rtS.setDirection(UParameterDirectionKind.RETURN);

		return uOp;
	}

	/**
	 * Generates a getter for the current attribute.
	 */
	public UFeature createGetter(EntityStore mgr, UClassifier cls) {
		SimpleOperation sOp = new SimpleOperation(mgr);
		UOperation uOp = sOp.createOperation(cls);
		String prefix = "";
		// Boolean attributes get an is prefix, so done becomes isDone while count becomes
		// getCount.
		if (isBooleanType()) {
			prefix = "is";
		} else {
			prefix = "get";
		}
		sOp.setName(new StringBuffer().append(prefix).append(getCapitalizedName()).toString());
		if (isClassifierScoped()) {
			sOp.setOwnerScope(UScopeKind.CLASSIFIER);
		}

		// Return parameter of the attribute's type
		JSimpleParameter rtS = new JSimpleParameter(mgr);
		// The getter has no input parameter; only its return parameter carries the attribute's
		// type and multiplicity.
		JUParameter returnPm = (JUParameter) rtS.createParameter(uOp, getSelectedAttribute().getType());
		rtS.setDirection(UParameterDirectionKind.RETURN);
		returnPm.setMultiplicity((UMultiplicity) getSelectedAttribute().getMultiplicity().clone());

		return uOp;
	}

	@Override
	public void afterCreate() {
		DiagramOption opt = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
		opt.setVisible(false);
		opt.refresh();
	}
}
