/*
 * Edits one UAttribute. initComponents lays out labelled fields for name, type, visibility and the
 * static, final and derived flags above a scrolling definition area. refreshContent reads the
 * element through a SimpleAttribute wrapper and fills each control. createModelParameters reads
 * the controls back into a ModelParameters keyed by short codes, which getElements returns as its
 * only entry. canEdit turns text typed into the type combo into a TypeExpression when it can be
 * parsed, and createModelParameters then stores that expression directly.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class OwnerlessAttributePropertyPanel extends PropertyPanel {

  public ModelUpdateTextField nameField = null;
  public ModelComboBox typeCombo = null;
  public ModelComboBox visibilityCombo = null;
  public ModelComboBox staticCombo = null;
  public ModelComboBox finalCombo = null;
  public ModelComboBox derivedCombo = null;
  public EditorTextArea definitionArea = null;
  public JPanel mainPanel = new JPanel(new BorderLayout());
  public JPanel gridPanel = new JPanel();
  public ColumnLayout gridLayout = new ColumnLayout();

  public void initComponents() {
    // The controls stay disabled while they are built and are enabled together at the end.
    setAllEnabled(false);
    gridPanel.setLayout(gridLayout);

    createNameField();
    createTypeCombo();
    createVisibilityCombo();
    createStaticCombo();
    createFinalCombo();
    createDerivedCombo();

    // Adds the definition label with no field beside it; the text area itself goes below the grid.
    addLabeledField(gridPanel, gridLayout,
        "projectview.item.definition.label", null);

    mainPanel.add("North", gridPanel);
    definitionArea = createScrollTextArea(mainPanel);

    add(mainPanel);
    setAllEnabled(true);
  }

  private void createDerivedCombo() {
    derivedCombo = new ModelComboBox();
    // Boolean items let createModelParameters cast the selection straight to Boolean.
    derivedCombo.addItem(Boolean.TRUE);
    derivedCombo.addItem(Boolean.FALSE);
    derivedCombo.setBackground(Color.white);
    addLabeledField(gridPanel, gridLayout, "projectview.item.derived.label",
        derivedCombo);
  }

  private void createFinalCombo() {
    finalCombo = new ModelComboBox();
    finalCombo.addItem(Boolean.TRUE);
    finalCombo.addItem(Boolean.FALSE);
    finalCombo.setBackground(Color.white);
    addLabeledField(gridPanel, gridLayout, "projectview.item.final.label",
        finalCombo);
  }

  private void createStaticCombo() {
    staticCombo = new ModelComboBox();
    staticCombo.addItem(Boolean.TRUE);
    staticCombo.addItem(Boolean.FALSE);
    staticCombo.setBackground(Color.white);
    addLabeledField(gridPanel, gridLayout, "projectview.item.static.label",
        staticCombo);
  }

  private void createVisibilityCombo() {
    visibilityCombo = new ModelComboBox();
    visibilityCombo.addItem(UVisibilityKind.PUBLIC);
    visibilityCombo.addItem(UVisibilityKind.PROTECTED);
    visibilityCombo.addItem(UVisibilityKind.PACKAGE);
    visibilityCombo.addItem(UVisibilityKind.PRIVATE);
    visibilityCombo.setBackground(Color.white);
    addLabeledField(gridPanel, gridLayout,
        "projectview.item.visibility.label", visibilityCombo);
  }

  private void createTypeCombo() {
    typeCombo = new ModelComboBox();
    // The combo is editable, so a type can be typed as text, which Swing then reports as a String
    // selection.
    typeCombo.setEditable(true);
    fillTypeCombo(typeCombo, 0);
    typeCombo.setBackground(Color.white);
    typeCombo.setEditor(new TypeExpressionComboEditor());
    addLabeledField(gridPanel, gridLayout, "projectview.item.type.label",
        typeCombo);
  }

  private void createNameField() {
    nameField = new ModelUpdateTextField();

    addLabeledField(gridPanel, gridLayout, "projectview.item.name.label",
        nameField);
  }

  private void resetTypeCombo() {
    // The list is rebuilt on each refresh, and then the element's own type is selected, as a
    // primitive when its name matches one.
    typeCombo.removeAllItems();
    fillTypeCombo(typeCombo, 0);
    setTypeFromPrimitive();
    typeCombo.doLayout();
  }

  public String getTitle() {
    return getLocalizedString("projectview.tab.base.label");
  }

  public List getElements() {
    List list = new ArrayList();
    list.add(createModelParameters());
    return list;
  }

  public void refreshContent() {
    ensureInitialized();
    // The controls are disabled while values are loaded and are enabled again at the end.
    setAllEnabled(false);
    SimpleAttribute simpleAttribute = new SimpleAttribute(null,
        (UAttribute) modelElement);
    String s = simpleAttribute.getName();
    if (s != null) {
      nameField.setText(s);
    }

    UClassifier uclassifier = simpleAttribute.getType();
    // resetTypeCombo selects the type without multiplicity; when the attribute has a type, that
    // selection is replaced by one that carries the attribute's multiplicity.
    resetTypeCombo();
    if (uclassifier != null) {
      TypeExpression type1 = new TypeExpression(uclassifier,
          ((UAttribute) modelElement).getMultiplicity());
      typeCombo.setSelectedItem(type1);
    }

    UVisibilityKind visibility = simpleAttribute.getVisibility();
    if (visibility != null) {
      visibilityCombo.setSelectedItem(visibility);
    }

    UChangeableKind uchangeablekind = simpleAttribute.getChangeable();
    if (uchangeablekind != null) {
      // Only FROZEN shows as final, and any other kind shows false; a null kind leaves the combo
      // as it was.
      if (uchangeablekind.equals(UChangeableKind.FROZEN)) {
        finalCombo.setSelectedItem(Boolean.TRUE);
      } else {
        finalCombo.setSelectedItem(Boolean.FALSE);
      }
    }

    UScopeKind uscopekind = simpleAttribute.getOwnerScope();
    // CLASSIFIER owner scope shows as static, and any other scope as not static.
    if (uscopekind.equals(UScopeKind.CLASSIFIER)) {
      staticCombo.setSelectedItem(Boolean.TRUE);
    } else {
      staticCombo.setSelectedItem(Boolean.FALSE);
    }

    if (simpleAttribute.isDerivedElement()) {
      derivedCombo.setSelectedItem(Boolean.TRUE);
    } else {
      derivedCombo.setSelectedItem(Boolean.FALSE);
    }

    String definition = simpleAttribute.getDefinition();
    // A null definition clears the area, so text from a previously shown element does not remain.
    if (definition != null) {
      limitMinimumSize(definitionArea);
      definitionArea.setText(definition);
    } else {
      definitionArea.setText("");
    }

    setAllEnabled(true);
  }

  public ModelParameters createModelParameters() {
    // The UAttribute class is loaded by name on first use and kept in attributeClass for later
    // calls.
    ModelParameters modelparameters = new ModelParameters(modelElement, 1,
        attributeClass == null ? (attributeClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute"))
            : attributeClass);

    String s = nameField.getText();
    if (s != null) {
      // The name is stored under n0 even when it is empty; an empty field is then refilled with
      // the element's current name string.
      modelparameters.put("n0", s);
      if (s.equals("")) {
        nameField.setText(modelElement.getNameString());
      }
    }

    UVisibilityKind visibility = (UVisibilityKind) visibilityCombo
        .getSelectedItem();
    if (visibility != null) {
      modelparameters.put("v1", visibility);
    }

    UScopeKind uscopekind = null;
    // A static selection maps to CLASSIFIER and a non-static one to INSTANCE under o2; below,
    // final maps to FROZEN and otherwise to NONE under c0, and the derived Boolean goes under i44
    // unchanged.
    if (((Boolean) staticCombo.getSelectedItem()).booleanValue()) {
      uscopekind = UScopeKind.CLASSIFIER;
    } else {
      uscopekind = UScopeKind.INSTANCE;
    }

    modelparameters.put("o2", uscopekind);

    if (((Boolean) finalCombo.getSelectedItem()).equals(Boolean.TRUE)) {
      modelparameters.put("c0", UChangeableKind.FROZEN);
    } else {
      modelparameters.put("c0", UChangeableKind.NONE);
    }

    modelparameters.put("i44", derivedCombo.getSelectedItem());

    Object obj = typeCombo.getSelectedItem();
    // Text left in the combo is stored under t2 only when the inherited invalid flag is set, and
    // that flag is then cleared; otherwise no type is stored and the combo goes back to the
    // element's type. A TypeExpression is stored as is, and any other item is reported as an
    // impossible action.
    if (obj instanceof String) {
      if (invalid) {
        modelparameters.put("t2", obj);
        invalid = false;
      } else {
        setTypeFromPrimitive();
      }
    } else if (obj instanceof TypeExpression) {
      modelparameters.put("t2", obj);
    } else {
      ErrorReporter.reportImpossibleAction();
    }

    String definition = definitionArea.getText();
    if (definition != null) {
      modelparameters.put("d0", definition);
    }

    return modelparameters;
  }

  /**
   * Returns false, after showing an error, only when the combo holds no TypeExpression and its
   * editor text is null or empty. Otherwise the text is parsed, and a successful parse replaces
   * the selection with the result; a failed parse still returns true.
   */
  public boolean canEdit() {
    if (!(typeCombo.getSelectedItem() instanceof TypeExpression)) {
      String s = (String) typeCombo.getEditor().getItem();
      if (s == null || s.equals("")) {
        MessageView.showError("uml", "attribute_requires_type.message");
        return false;
      }
      TypeExpression texpression = parseTypeExpression(s);
      if (texpression != null) {
        typeCombo.setSelectedItem(texpression);
      }
    }
    return true;
  }

  public void setTypeFromPrimitive() {
    // Builds a TypeExpression with no multiplicity from the element's type, using the primitive
    // classifier when JUPrimitive knows the type's name and the classifier itself otherwise. With
    // no type, the selection is left unchanged.
    UClassifier uclassifier = ((UAttribute) modelElement).getType();
    if (uclassifier != null) {
      UPrimitive uprimitive = null;
      uprimitive = JUPrimitive.getPrimitive(uclassifier.getNameString());
      TypeExpression type;
      if (uprimitive == null) {
        type = new TypeExpression(uclassifier, null);
      } else {
        type = new TypeExpression(uprimitive, null);
      }
      typeCombo.setSelectedItem(type);
    }
  }

  /**
   * Holds the Class object that createModelParameters loads on first use; it is static, so every
   * instance shares it.
   */
  public static Class attributeClass;

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the same message, so callers need no
   * checked-exception handling.
   */
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
