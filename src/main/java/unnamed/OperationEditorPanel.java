/*
 * Edits one UML operation: its name, return type, visibility, static, abstract and final flags,
 * and definition text. refreshContent copies the current modelElement into the widgets.
 * getElements turns the widget values back into ModelParameters, one entry for the operation and
 * one for its return parameter when a change is needed. canEdit turns typed return-type text into
 * a TypeExpression first, which decides which branch buildReturnParameters takes.
 * setAllEnabled(false) and setAllEnabled(true) bracket each bulk build or fill.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class OperationEditorPanel extends PropertyPanel {

    public OperationEditorPanel() {
	super();
    }

    /**
     * All widget fields stay null until initComponents runs; refreshContent calls
     * ensureInitialized before touching them.
     */
    public ModelUpdateTextField nameField = null;
    public ModelComboBox returnTypeCombo = null;
    public ModelComboBox visibilityCombo = null;
    public ModelComboBox staticCombo = null;
    public ModelComboBox abstractCombo = null;
    public ModelComboBox finalCombo = null;
    public EditorTextArea definitionField = null;

    /**
     * Adds each field under its label in a single column, which sits at the north of
     * operationPanel; the definition text area is then created against operationPanel.
     */
    public void initComponents() {
	setAllEnabled(false);
	JPanel operationPanel = new JPanel(new BorderLayout());
	JPanel left = new JPanel();
	ColumnLayout col_layout = new ColumnLayout();
	left.setLayout(col_layout);

	nameField = new ModelUpdateTextField();
	addLabeledField(left, col_layout, "projectview.item.name.label", nameField);

	returnTypeCombo = new ModelComboBox();
	returnTypeCombo.setEditable(true);
	// The same argument 1 goes to setupTypeCombo in enableReturnTypeEdit, so the combo is filled
	// and refreshed the same way.
	fillTypeCombo(returnTypeCombo, 1);
	returnTypeCombo.setBackground(Color.white);
	returnTypeCombo.setEditor(new TypeExpressionComboEditor());
	addLabeledField(left, col_layout, "projectview.item.return_value.label", returnTypeCombo);

	visibilityCombo = new ModelComboBox();
	visibilityCombo.addItem(UVisibilityKind.PUBLIC);
	visibilityCombo.addItem(UVisibilityKind.PROTECTED);
	visibilityCombo.addItem(UVisibilityKind.PACKAGE);
	visibilityCombo.addItem(UVisibilityKind.PRIVATE);
	visibilityCombo.setBackground(Color.white);
	addLabeledField(left, col_layout, "projectview.item.visibility.label", visibilityCombo);

	staticCombo = new ModelComboBox();
	// The flag combos hold Boolean items that map straight onto the model values; for static, TRUE
	// stands for classifier scope.
	staticCombo.addItem(Boolean.TRUE);
	staticCombo.addItem(Boolean.FALSE);
	staticCombo.setBackground(Color.white);
	addLabeledField(left, col_layout, "projectview.item.static.label", staticCombo);

	abstractCombo = new ModelComboBox();
	abstractCombo.addItem(Boolean.TRUE);
	abstractCombo.addItem(Boolean.FALSE);
	abstractCombo.setBackground(Color.white);
	addLabeledField(left, col_layout, "projectview.item.abstract.label", abstractCombo);

	finalCombo = new ModelComboBox();
	finalCombo.addItem(Boolean.TRUE);
	finalCombo.addItem(Boolean.FALSE);
	finalCombo.setBackground(Color.white);
	addLabeledField(left, col_layout, "projectview.item.final.label", finalCombo);

	// The definition row gets only its label here; its text area is created on the next step.
	addLabeledField(left, col_layout, "projectview.item.definition.label", null);
	operationPanel.add(BorderLayout.NORTH, left);

	definitionField = createScrollTextArea(operationPanel);

	add(operationPanel);

	setAllEnabled(true);
    }

    private void enableReturnTypeEdit() {
	setupTypeCombo(returnTypeCombo, 1);
    }

    public String getTitle() {
	return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * Loaded by name on first use and cached in static fields, so every panel instance shares
     * them.
     */
    public static Class operationClass;
    public static Class parameterClass;

    /**
     * buildOperationParameters always returns a new object, so the operation entry is always
     * first; the return-parameter entry follows only when buildReturnParameters produces one.
     */
    public java.util.List getElements() {
	java.util.List params = new ArrayList();
	ModelParameters modelParams;

	modelParams = buildOperationParameters();
	if (modelParams != null) {
	    params.add(modelParams);
	}

	modelParams = buildReturnParameters();
	if (modelParams != null) {
	    params.add(modelParams);
	}

	return params;
    }

    public void refreshContent() {
	ensureInitialized();
	setAllEnabled(false);
	// The type choices are set up again before resetReturnType selects the model's return type.
	enableReturnTypeEdit();

	SimpleOperation operation = new SimpleOperation(null, (UOperation)modelElement);
	String name;

	// A null name leaves whatever text the field already held.
	if ((name = operation.getName()) != null) {
	    nameField.setText(name);
	}

	visibilityCombo.setSelectedItem(operation.getVisibility());
	abstractCombo.setSelectedItem(operation.getAbstract());
	finalCombo.setSelectedItem(operation.getIsLeaf());


	UScopeKind scopekind = operation.getOwnerScope();
	// CLASSIFIER scope shows as static TRUE, and any other scope shows as FALSE.
	if (scopekind.equals(UScopeKind.CLASSIFIER)) {
	    staticCombo.setSelectedItem(Boolean.TRUE);
	} else {
	    staticCombo.setSelectedItem(Boolean.FALSE);
	}

	String definition;
	// Line wrap is configured only when a definition exists; otherwise the area is emptied.
	if ((definition = operation.getDefinition()) != null) {
	    configureLineWrap(definitionField);
	    definitionField.setText(definition);
	} else {
	    definitionField.setText("");
	}

	resetReturnType();

	// to clear texts in the text field of the result
	returnTypeCombo.setEditable(false);
	returnTypeCombo.setEditable(true);

	setAllEnabled(true);
    }

    /**
     * Operationの設定をキャッシュするModelParametersを構成する。
     */
    public ModelParameters buildOperationParameters() {
	if (operationClass == null) {
	    operationClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UOperation");
	}
	ModelParameters modelParams = new ModelParameters(modelElement, 1, operationClass);

	String name = nameField.getText();
	// An empty name is still stored as "" in the parameters, while the field itself is refilled
	// with the element's current name string.
	if (name != null) {
	    modelParams.put("n0", name);
	    if (name.equals("")) {
		nameField.setText(modelElement.getNameString());
	    }
	}

	UVisibilityKind visibility = (UVisibilityKind)visibilityCombo.getSelectedItem();
	if (visibility != null) {
	    modelParams.put("v1", visibility);
	}

	UScopeKind scope = null;
	// TRUE becomes CLASSIFIER scope and FALSE becomes INSTANCE, matching how refreshContent shows
	// scope.
	if (((Boolean)staticCombo.getSelectedItem()).booleanValue()) {
	    scope  = UScopeKind.CLASSIFIER;
	} else {
	    scope = UScopeKind.INSTANCE;
	}
	modelParams.put("o2", scope);

	// Both flags are stored exactly as selected, even when no item is selected.
	modelParams.put("a0", abstractCombo.getSelectedItem());
	modelParams.put("l0", finalCombo.getSelectedItem());

	String defString = definitionField.getText();
	if (defString != null) {
	    modelParams.put("d0", defString);
	}
	return modelParams;
    }

    /**
     * Parameterの設定をキャッシュするModelParametersを構成する。
     */
    public ModelParameters buildReturnParameters() {
	// The result depends on how many return parameters the operation has and on the combo item's
	// type; every path that builds no entry returns null.
	ModelParameters modelParams = null;

	SimpleOperation operation = new SimpleOperation(null, (UOperation)modelElement);
	List oldParams = operation.getReturnParameters();

	Object newTypeObj = returnTypeCombo.getSelectedItem();

	if (oldParams.size() == 0) {
	    // Example: no return parameter and an empty item means nothing to create, so getElements
	    // lists only the operation entry.
	    if (newTypeObj == null || newTypeObj.equals("")) {
		return modelParams;
	    } else if (newTypeObj instanceof TypeExpression) {
		if (parameterClass == null) {
		    parameterClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter");
		}
		// A new return parameter is built with a null target and 0, and carries the type, the
		// owning operation and the RETURN direction.
		modelParams = new ModelParameters(null, 0, parameterClass);
		modelParams.put("t2", newTypeObj);
		modelParams.put("b0", modelElement);
		modelParams.put("d4", UParameterDirectionKind.RETURN);
	    } else if (newTypeObj instanceof String) {
		// A raw String is taken only while the inherited invalid flag is set; clearing the flag
		// means the next String falls through to the reset.
		if (invalid) {
		    if (parameterClass == null) {
			parameterClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter");
		    }
		    modelParams = new ModelParameters(null, 0, parameterClass);
		    modelParams.put("t2", newTypeObj);
		    modelParams.put("b0", modelElement);
		    modelParams.put("d4", UParameterDirectionKind.RETURN);
		    invalid = false;
		} else {
		    // Otherwise the typed text is dropped by reselecting the model's return type, and null
		    // is returned.
		    resetReturnType();
		}
	    } else {
		ErrorReporter.reportImpossibleAction();
	    }
	} else if (oldParams.size() == 1) {
	    UParameter oldParam = (UParameter)oldParams.get(0);
	    if (newTypeObj == null || newTypeObj.equals("")) {
		if (parameterClass == null) {
		    parameterClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter");
		}
		// Emptying the combo for an existing return parameter builds an entry with 2 that stores
		// an empty type.
		modelParams = new ModelParameters(oldParam, 2, parameterClass);
		modelParams.put("t2", "");
	    } else if (newTypeObj instanceof TypeExpression) {
		if (parameterClass == null) {
		    parameterClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter");
		}
		// A TypeExpression updates only the type on the existing parameter, using 1.
		modelParams = new ModelParameters(oldParam, 1, parameterClass);
		modelParams.put("t2", newTypeObj);
	    } else if (newTypeObj instanceof String) {
		if (invalid) {
		    if (parameterClass == null) {
			parameterClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter");
		    }
		    modelParams = new ModelParameters(oldParam, 1, parameterClass);
		    modelParams.put("t2", newTypeObj);
		    modelParams.put("b0", modelElement);
		    modelParams.put("d4", UParameterDirectionKind.RETURN);
		    invalid = false;
		} else {
		    resetReturnType();
		}
	    } else {
		ErrorReporter.reportImpossibleAction();
	    }
	} else {
	    ErrorReporter.reportImpossibleAction();
	}

	return modelParams;
    }

    /**
     * Parses non-empty editor text into a TypeExpression and selects it, so buildReturnParameters
     * sees a TypeExpression rather than a String; text that fails to parse leaves the selection as
     * it was, and true is always returned.
     */
    public boolean canEdit() {
	if (!(returnTypeCombo.getSelectedItem() instanceof TypeExpression)) {
	    String item = (String)returnTypeCombo.getEditor().getItem();

	    if (item != null && !item.equals("")) {
		TypeExpression expression = parseTypeExpression(item);
		if (expression != null) {
		    returnTypeCombo.setSelectedItem(expression);
		}
	    }
	}
	return true;
    }

    /**
     * Selects a TypeExpression made from the first return parameter's type and multiplicity, or ""
     * when there is none; the cast requires that parameter to be a JUParameter.
     */
    public void resetReturnType() {
	SimpleOperation operation = new SimpleOperation(null, (UOperation)modelElement);

	if (operation.getReturnParameters().size() > 0) {
	    JUParameter param = (JUParameter)operation.getReturnParameters().get(0);
	    if (param != null) {
		TypeExpression expression = new TypeExpression(param.getType(), param.getMultiplicity());
		returnTypeCombo.setSelectedItem(expression);
	    }
	} else {
	    returnTypeCombo.setSelectedItem("");
	}
    }

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, so callers need no try
     * block.
     */
    public static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }
}
