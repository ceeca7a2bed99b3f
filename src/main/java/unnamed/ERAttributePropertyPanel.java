/*
 * Provides the property tab for editing an ER attribute. initComponents builds one labelled row
 * per field, in this order: logical and physical name, domain, primary key, not null, default,
 * type, length/precision, and the definition area. refreshContent copies the attribute's values
 * into those fields and then enables or disables each field through the is...Enabled checks.
 * createModelParameters reads the fields back into one ModelParameters object that getElements
 * returns. getElements first runs the length/precision check, which can overwrite the length
 * field. The fields must exist before a refresh, so refreshContent calls ensureInitialized first.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Attirbute Editor Panel
 */
public class ERAttributePropertyPanel extends PropertyPanel {

    /**
     * These fields stay null until initComponents runs, which is why updateEnabledState checks
     * each one for null.
     */
    public ModelUpdateTextField logicalNameField = null;
    public ModelUpdateTextField physicalNameField = null;
    public ModelComboBox domainCombo = null;
    public ModelUpdateCheckBox primaryKeyCheck = null;
    public ModelUpdateCheckBox notNullCheck = null;
    public ModelComboBox typeCombo = null;
    public ModelUpdateTextField lengthField = null;
    public ModelUpdateTextField defaultField = null;
    public EditorTextArea definitionArea = null;
    public JPanel contentPanel = new JPanel();
    public ColumnLayout layout = new ColumnLayout();

    /**
     * Builds all fields of the panel.
     */
    public void initComponents() {
        // Building the rows is bracketed by setAllEnabled(false) and setAllEnabled(true), the same
        // pattern refreshContent uses around its updates.
        setAllEnabled(false);
        JPanel contents = new JPanel(new BorderLayout());
        contentPanel.setLayout(layout);
        initNameFields();
        initDomainCombo();
        initConstraintFields();
        initTypeField();
        initLengthField();
        // This label row has no field of its own; the definition text area is created against the
        // outer contents panel rather than contentPanel.
        addLabeledField(contentPanel, layout, "projectview.item.definition.label", null);
        definitionArea = createScrollTextArea(contents);
        // The column of labelled rows sits at the top of the BorderLayout.
        contents.add(BorderLayout.NORTH, contentPanel);
        add(contents);
        setAllEnabled(true);
    }

    /**
     * Length Field Initialization
     */
    private void initLengthField() {
        // Selecting all on focus gained means typing replaces the whole length/precision value;
        // focusLost does nothing.
        lengthField = new ModelUpdateTextField(10);
        lengthField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {
                lengthField.selectAll();
            }

            public void focusLost(FocusEvent ev) {
            }
        });
        addLabeledField(contentPanel, layout, "projectview.item.er_length_precision.label", lengthField);
    }

    /**
     * Constraint Fields Initialization
     */
    private void initConstraintFields() {
        primaryKeyCheck = new ModelUpdateCheckBox();
        addLabeledField(contentPanel, layout, "projectview.item.er_constraint_pk.label", primaryKeyCheck);
        notNullCheck = new ModelUpdateCheckBox();
        addLabeledField(contentPanel, layout, "projectview.item.er_constraint_notnull.label", notNullCheck);
        defaultField = new ModelUpdateTextField(10);
        addLabeledField(contentPanel, layout, "projectview.item.er_constraint_default.label", defaultField);
    }

    private void initDomainCombo() {
        domainCombo = new ModelComboBox();
        // The placeholder is added before the domains from fillCurrentItems, so it is always the
        // first entry.
        domainCombo.addItem("<<Unspecified>>");
        fillCurrentItems(domainCombo);
        domainCombo.setBackground(java.awt.Color.white);
        addLabeledField(contentPanel, layout, "projectview.item.er_domain.label", domainCombo);
    }

    /**
     * Domain Combo Refresh
     */
    private void refreshDomainCombo() {
        // The item list is rebuilt on every refresh so it matches the current model. The
        // placeholder is added again first, and the same literal is later compared by reference in
        // validateLengthAndPrecision and createModelParameters.
        domainCombo.removeAllItems();
        ERAttribute attr = (ERAttribute) modelElement;
        UClassifier curType = attr.getType();
        domainCombo.addItem("<<Unspecified>>");
        fillCurrentItems(domainCombo);
        // The attribute's own type is selected only when it is a domain and is not null. For
        // example, a plain data type such as a numeric type leaves the placeholder selected.
        if (SimpleClassifier.isDomain(attr.getType())) {
            if (curType != null) {
                domainCombo.setSelectedItem(curType);
            } else {
                domainCombo.setSelectedItem("<<Unspecified>>");
            }
        } else {
            domainCombo.setSelectedItem("<<Unspecified>>");
        }
        domainCombo.setMinimumSize(new java.awt.Dimension(20, 5));
        domainCombo.doLayout();
    }

    /**
     * Type Combo Refresh
     */
    private void refreshTypeCombo() {
        // The selection is remembered across the rebuild. refreshContent then sets it to the
        // attribute's ER data type right after this call.
        Object curItem = typeCombo.getSelectedItem();
        typeCombo.removeAllItems();
        fillOwnedElements(typeCombo);
        typeCombo.setSelectedItem(curItem);
        typeCombo.setMinimumSize(new java.awt.Dimension(20, 5));
        typeCombo.doLayout();
    }

    /**
     * Type Field Initialization
     */
    private void initTypeField() {
        typeCombo = new ModelComboBox();
        fillOwnedElements(typeCombo);
        typeCombo.setEditable(false);
        typeCombo.setBackground(java.awt.Color.white);
        typeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A type change runs the check in edit mode, so a bad length is quietly reset to
                // the new type's default length without a message.
                validateAndRefresh(ERAttributePropertyPanel.this, true);
            }
        });
        addLabeledField(contentPanel, layout, "projectview.item.er_attribute_type.label", typeCombo);
    }

    /**
     * Len/Prec Validation
     */
    private boolean validateLengthAndPrecision(boolean isEditSpec) {
        // When a domain is chosen, the length is not checked here at all.
        if (domainCombo.getSelectedItem() != "<<Unspecified>>") {
            return true;
        }
        UClassifier dataType = (UClassifier) typeCombo.getSelectedItem();
        if (dataType != null) {
            SimpleClassifier simpleUml = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(dataType);
            String length = simpleUml.getERDataTypeLength();
            String precision = simpleUml.getERDataTypePrcision();
            String typed = lengthField.getText();
            // The typed text is checked against the length and precision rules of the selected
            // type. Empty text gets the "must" message and any other invalid text gets the
            // "invalid" message.
            if (!ERUtilities.isValideLengthAndPrecision(length, precision, typed)) {
                String msg = "tell_invalid_length_precision.message";
                if (typed.equals("")) {
                    msg = "tell_length_and_precision_must.message";
                }
                showValidationError(isEditSpec, msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Validation Error Display
     */
    private void showValidationError(boolean isEditSpec, String msg) {
        // This returns early when no type is selected, so nothing is shown and the length is not
        // reset.
        UClassifier dataType = (UClassifier) typeCombo.getSelectedItem();
        if (dataType == null) {
            return;
        }
        SimpleClassifier simpleUml = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(dataType);
        // Only the non-edit path shows a message and moves focus to the field. Both paths then
        // replace the typed text with the type's default length.
        if (!isEditSpec) {
            MessageView.showInfo("app", msg);
            lengthField.selectAll();
            lengthField.requestFocus();
        }
        lengthField.setText(simpleUml.getERDefaultLength());
    }

    /**
     * Logical/Physical Name Initialization
     */
    private void initNameFields() {
        logicalNameField = new ModelUpdateTextField(10);
        addLabeledField(contentPanel, layout, "projectview.item.er_logical_name.label", logicalNameField);
        physicalNameField = new ModelUpdateTextField(10);
        addLabeledField(contentPanel, layout, "projectview.item.er_physical_name.label", physicalNameField);
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public List getElements() {
        // The boolean result is not used here. What matters is that a failed check has already
        // reset lengthField before createModelParameters reads it.
        validateLengthAndPrecision(false);
        List elements = new ArrayList();
        elements.add(createModelParameters());
        return elements;
    }

    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);
        refreshDomainCombo();
        refreshTypeCombo();
        ERAttribute ma = (ERAttribute) modelElement;
        logicalNameField.setText(ma.getNameString());
        // The physical name is read through getAlias3 and written back under the alias3 key in
        // createModelParameters.
        physicalNameField.setText(LanguageAliasUtil.getAlias3(modelElement));
        primaryKeyCheck.setSelected(ma.isPrimaryKey());
        primaryKeyCheck.setEnabled(isPrimaryKeyEnabled());
        notNullCheck.setSelected(ma.isNotNull());
        notNullCheck.setEnabled(isNotNullEnabled());
        domainCombo.setEnabled(isDomainEnabled());
        SimpleERAttribute simpleAttr = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(ma);
        typeCombo.setSelectedItem(simpleAttr.getERDatatype());
        typeCombo.setEnabled(isTypeEnabled());
        defaultField.setText(simpleAttr.getDefault());
        defaultField.setEnabled(isDefaultEnabled());
        lengthField.setText(simpleAttr.getLengthAndPrecision());
        lengthField.setEnabled(isLengthEnabled());

        String definition = simpleAttr.getDefinition();
        limitMinimumSize(definitionArea);
        definitionArea.setText(definition);
        setAllEnabled(true);
    }

    /**
     * The check box is disabled only when all three hold: the attribute is a primary key, it has a
     * referenced primary key, and it has no referenced relationship.
     */
    private boolean isPrimaryKeyEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        if (ma.isPrimaryKey() &&
                ma.getReferencedPrimaryKey() != null &&
                ma.getReferencedRelationship() == null) {
            return false;
        }
        return true;
    }

    /**
     * Foreign key attributes cannot change their domain; every other attribute can.
     */
    private boolean isDomainEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        if (ma.isForeignKey()) {
            return false;
        }
        return true;
    }

    private boolean isDefaultEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        if (ma.isForeignKey()) {
            return false;
        }
        return true;
    }

    /**
     * Length is disabled for foreign keys, for domain types, and for types whose length and
     * precision are both NONE. A type with NONE length but a defined precision keeps the field
     * enabled.
     */
    private boolean isLengthEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        if (ma.isForeignKey()) {
            return false;
        }
        UClassifier classifier = ma.getType();
        if (SimpleClassifier.isDomain(classifier)) {
            return false;
        }
        SimpleClassifier simpleClassifier = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
        if (ERUtilities.NONE.equals(simpleClassifier.getERDataTypeLength())
                && ERUtilities.NONE.equals(simpleClassifier.getERDataTypePrcision())) {
            return false;
        }
        return true;
    }

    /**
     * Not null is fixed for primary key attributes. It is also fixed when the type is a domain
     * that carries a "Not Null" constraint.
     */
    private boolean isNotNullEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        if (ma.isPrimaryKey()) {
            return false;
        }
        if (SimpleClassifier.isDomain(ma.getType())) {
            if (ma.getType().getConstraint("Not Null") != null) {
                return false;
            }
        }
        return true;
    }

    private boolean isTypeEnabled() {
        ERAttribute ma = (ERAttribute) modelElement;
        // The type is chosen directly only when the attribute is neither a foreign key nor typed
        // by a domain.
        if (ma.isForeignKey() || SimpleClassifier.isDomain(ma.getType())) {
            return false;
        }
        return true;
    }

    public ModelParameters createModelParameters() {
        // The ERAttribute class is loaded by name on first use and then cached in the static
        // erAttributeClass for later calls.
        ModelParameters ap = new ModelParameters(modelElement, 1, erAttributeClass == null ? (erAttributeClass = loadClass("JP.co.obnevio.caddies.er.ERAttribute")) : erAttributeClass);
        String value = logicalNameField.getText();
        if (value != null) {
            ap.put("n0", value);
        }
        value = physicalNameField.getText();
        if (value != null) {
            ap.put("alias3", value);
        }
        // With the placeholder selected, the type expression uses the type combo's classifier and
        // the attribute's multiplicity. Otherwise it uses the selected domain. If neither yields a
        // classifier, no t2 entry is written.
        Object selectValue = domainCombo.getSelectedItem();
        if (selectValue == "<<Unspecified>>") {
            UClassifier type = (UClassifier) typeCombo.getSelectedItem();
            if (type != null) {
                ap.put("t2", new TypeExpression(type, ((ERAttribute) modelElement).getMultiplicity()));
            }
        } else {
            if (selectValue instanceof UClassifier &&
                    SimpleClassifier.isDomain((UClassifier) selectValue)) {
                ap.put("t2", new TypeExpression((UClassifier) selectValue, ((ERAttribute) modelElement).getMultiplicity()));
            }
        }
        value = defaultField.getText();
        if (value != null) {
            ap.put("e23", value);
        }
        value = lengthField.getText();
        if (value != null) {
            ap.put("e22", value);
        }
        value = definitionArea.getText();
        if (value != null) {
            ap.put("d0", value);
        }
        // The primary key state is always stored under e24.
        Boolean keyCkValue = primaryKeyCheck.isSelected();
        if (keyCkValue != null) {
            ap.put("e24", keyCkValue);
        }
        // The not-null flag is written under e25 only when primary key is unchecked. With primary
        // key checked, e25 is left out.
        if (keyCkValue == false) {
            Boolean notNullValue = notNullCheck.isSelected();
            if (notNullValue != null) {
                ap.put("e25", notNullValue);
            }
        }
        return ap;
    }

    public boolean canEdit() {
        return true;
    }

    /**
     * @see PropertyPanel#updateEnabledState()
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        // For a read-only element, the per-field rules below are skipped and whatever the
        // superclass set is kept.
        if (modelElement != null && modelElement.isReadOnly()) {
            return;
        }
        // Each field is checked for null so this can run before initComponents has built the
        // components.
        if (primaryKeyCheck != null) {
            primaryKeyCheck.setEnabled(isPrimaryKeyEnabled());
        }
        if (notNullCheck != null) {
            notNullCheck.setEnabled(isNotNullEnabled());
        }
        if (domainCombo != null) {
            domainCombo.setEnabled(isDomainEnabled());
        }
        if (defaultField != null) {
            defaultField.setEnabled(isDefaultEnabled());
        }
        if (typeCombo != null) {
            typeCombo.setEnabled(isTypeEnabled());
        }
        if (lengthField != null) {
            lengthField.setEnabled(isLengthEnabled());
        }
    }

    /**
     * This static entry point lets the type combo's anonymous listener reach the private
     * validation method.
     */
    public static boolean validateAndRefresh(ERAttributePropertyPanel x, boolean isEditSpec) {
        return x.validateLengthAndPrecision(isEditSpec);
    }

    public static Class erAttributeClass;

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the same message, so
            // callers see an unchecked error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
