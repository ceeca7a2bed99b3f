/*
 * Edits one connector model element in a property panel. initComponents builds a name field, a
 * non-editable connector type combo, Property and New buttons wired to tool actions, and a
 * definition text area. refreshContent later reloads all of these from the element, and
 * refreshCombo refills the combo with an "<<Unspecified>>" entry followed by the document's
 * association candidates. createParameters gathers the edited name, definition and chosen type
 * into one ModelParameters, which getElements hands out as a list. updateEnabledState and
 * updateButtons keep the two buttons in step with whether the connector already has a base
 * association.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An editor component for connectors.
 */
public class ConnectorPropertiesPanel extends PropertyPanel {

    /** Edit field for name. */
    public ModelUpdateTextField nameField = null;

    /** Edit field for definition. */
    public EditorTextArea definitionField = null;

    /** Combo box for the connector type. */
    public ModelComboBox connectorTypeCombo = null;

    /** Command button. */
    public JButton propertyButton;

    /** Command button. */
    public JButton newTypeButton;

    /**
     * Initialize the editor.
     */
    public void initComponents() {

        // turn off for now
        setAllEnabled(false);

        // Name, Connector Type
        JPanel outer = new JPanel(new BorderLayout());
        // Rows are laid out on inner by the ColumnLayout rc, so each row is passed to rc as well
        // as placed in inner.
        JPanel inner = new JPanel();
        ColumnLayout rc = new ColumnLayout();
        inner.setLayout(rc);

        // name
        nameField = new ModelUpdateTextField(10);
        addLabeledField(inner, rc, "projectview.item.name.label", nameField);

        // type combo box
        connectorTypeCombo = new ModelComboBox();
        connectorTypeCombo.setEditable(false);
        // refreshCombo clears the combo and adds this placeholder back first, so it appears only
        // once.
        connectorTypeCombo.addItem("<<Unspecified>>");
        connectorTypeCombo.setBackground(Color.white);
        addLabeledField(
            inner,
            rc,
            "projectview.item.connector_type.label",
            connectorTypeCombo);

        // Property button
        propertyButton =
            new JButton(
                getLocalizedString(
                    "projectview.button.property.label"));
        propertyButton.setToolTipText(
            getLocalizedString(
                "projectview.button.new_type_property_.tooltip"));
        // Each button fires a ToolAction built from a command name string.
        ToolAction editAction =
            new ToolAction(
                "OpenNewAssociationPropertyView");
        propertyButton.addActionListener(editAction);
        limitMinimumSize(propertyButton);

        // New Type button
        newTypeButton =
            new JButton(
                getLocalizedString(
                    "projectview.button.new.label"));

        newTypeButton.setToolTipText(
            getLocalizedString(
                "projectview.button.create_new_type.tooltip"));

        ToolAction newAction =
            new ToolAction(
                "CreateNewTypeForConnector");
        newTypeButton.addActionListener(newAction);
        limitMinimumSize(newTypeButton);

        // GridLayout(1, 0) gives one row with one equal-width column per component, so the two
        // buttons share the width evenly.
        JPanel cluster = new JPanel(new GridLayout(1, 0));
        cluster.add(propertyButton);
        cluster.add(newTypeButton);

        // The empty label and the button cluster are each registered with rc and then added to
        // inner, the same pairing every row in this layout uses.
        JLabel filler = new JLabel("");
        rc.addComponent(filler, 1, false);
        inner.add(filler);

        rc.addComponent(cluster, 2, true);
        inner.add(cluster);

        // definition
        addLabeledField(
            inner,
            rc,
            "projectview.item.definition.label",
            null);
        // The labelled rows sit at the top of outer. The definition text area comes from
        // createScrollTextArea, which is given outer.
        outer.add("North", inner);
        definitionField = createScrollTextArea(outer);

        add(outer);
        setAllEnabled(true);
    }

    /**
     * Refresh the content of editor.
     */
    public void refreshContent() {
        // Builds the components first if needed, because the steps below use nameField,
        // definitionField and the combo.
        ensureInitialized();

        setAllEnabled(false);

        // refreshCombo also decides which of the two buttons is enabled, based on the connector's
        // base association.
        refreshCombo();

        // Name and definition are read through a SimpleConnector wrapped around the current
        // element.
        SimpleConnector connector =
            new SimpleConnector(null, modelElement);

        String name = connector.getName();
        nameField.setText(name);

        // Line wrapping is set up before the definition text is filled in.
        configureLineWrap(definitionField);
        String definition = connector.getDefinition();
        definitionField.setText(definition);

        setAllEnabled(true);
    }

    /**
     * Update the buttons.
     */
    private void updateButtons() {
        // Leaves the buttons untouched when the connector has no ends. Otherwise it reads ends 0
        // and 1, so a non-empty list must hold at least two.
        UConnector connector = (UConnector) modelElement;
        List connections = connector.getConnections();

        if (connections.isEmpty()) {
            return;
        }

        UConnectorEnd end = (UConnectorEnd) connections.get(0);
        UConnectorEnd end1 = (UConnectorEnd) connections.get(1);
        UClassifier type0 = ((UProperty) end.getRole()).getType();
        UClassifier type1 = ((UProperty) end1.getRole()).getType();

        // New stays disabled while either end's role is undefined or untyped. Otherwise New is
        // enabled exactly when Property is disabled, e.g. with a base association Property is on
        // and New goes off.
        if (isUndefinedProperty((UProperty) end.getRole()) ||
            isUndefinedProperty((UProperty) end1.getRole()) ||
            type0 == null ||
            type1 == null) {
            newTypeButton.setEnabled(false);
        } else {
            if (propertyButton.isEnabled()) {
                newTypeButton.setEnabled(false);
            } else {
                newTypeButton.setEnabled(true);
            }
        }
    }

    /**
     * Check whether the class of the role is undefined.
     * @param role Role of connectorEnd
     * @return true if the class is undefined.
     */
    private boolean isUndefinedProperty(UProperty role) {
        return SimpleConnector.isUndefinedClass(role);
    }

    /**
     * Load associations into a combo box.
     */
    public void fillClassifiers(JComboBox combo) {
        // Each candidate is cast to UAssociation, so the list must hold only associations. They
        // are appended after whatever the combo already contains.
        UConnector connector = (UConnector) modelElement;
        List list = getDocument().getConnectorTypeItems(connector);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            combo.addItem((UAssociation) it.next());
        }
        // The renderer gives readable labels, including for associations that have no name.
        combo.setRenderer(new AssociationRenderer(combo));
    }

    /**
     * Load the combo box.
     */
    public void refreshCombo() {
        // Clearing first stops the placeholder and the candidates from piling up across refreshes.
        connectorTypeCombo.removeAllItems();

        UConnector connector = (UConnector) modelElement;
        UAssociation base = connector.getBase();

        // Connector Type combo box
        connectorTypeCombo.addItem("<<Unspecified>>");
        fillClassifiers(connectorTypeCombo);

        // A null base fails instanceof, so a connector without a base selects the placeholder,
        // enables New and disables Property.
        if (base instanceof UAssociation) {
            connectorTypeCombo.setSelectedItem(base);
            newTypeButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            connectorTypeCombo.setSelectedItem("<<Unspecified>>");
            newTypeButton.setEnabled(true);
            propertyButton.setEnabled(false);
        }

        connectorTypeCombo.doLayout();
    }

    /**
     * Set the selected association.
     */
    public void setSelectedAssociation(UAssociation assoc) {
        connectorTypeCombo.setSelectedItem(assoc);
    }

    /**
     * Return the selected association.
     */
    public UAssociation getSelectedAssociation() {
        // The placeholder is a String, so selecting it yields null here.
        Object obj = connectorTypeCombo.getSelectedItem();
        if (obj instanceof UAssociation) {
            return (UAssociation) obj;
        } else {
            return null;
        }
    }

    /**
     * Return a title.
     */
    public String getTitle() {
        return getLocalizedString(
            "projectview.tab.base.label");
    }

    /**
     * Return a list of parameters for update.
     */
    public List getElements() {
        // The list holds the parameters from createParameters, or is empty if that returns null.
        List list = new ArrayList();
        ModelParameters params = createParameters();
        if (params != null) {
            list.add(params);
        }
        return list;
    }

    /**
     * Set on first use by createParameters and then shared by all instances.
     */
    public static Class associationClass;

    /**
     * Create a list of parameters for update.
     */
    public ModelParameters createParameters() {
        // The UAssociation class is loaded on the first call and the cached value is reused after
        // that. loadClass turns a missing class into NoClassDefFoundError.
        ModelParameters params = new ModelParameters(
            modelElement,
            1,
            associationClass == null 
                ? associationClass =
                    loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation")
                : associationClass);

        // Name
        String name = nameField.getText();
        if (name != null) {
            params.put("n0", name);
        }

        // Definition
        String def = definitionField.getText();
        if (def != null) {
            params.put("d0", def);
        }

        // Type
        Object obj = connectorTypeCombo.getSelectedItem();

        // java.lang.String
        if (obj instanceof String) {
            params.put("b2", "<<Unspecified>>");
        } else if (obj instanceof UAssociation) {
            params.put("b2", obj);
        }

        return params;
    }

    class AssociationRenderer extends ClassifierRenderer {
        public AssociationRenderer(JComboBox combo) {
            super(combo);
        }

        /**
         * For an association whose display string is empty, falls back to its two end types joined
         * by "--", e.g. ends of types Order and Item give "Order--Item". That path needs two ends
         * with non-null types.
         */
        public String getDisplayName(Object obj) {
            String name = IconLoader.toDisplayString(obj);
            if ("".equals(name)) {
                UAssociation assoc = (UAssociation) obj;
                List connects = assoc.getConnections();
                UAssociationEnd aend = (UAssociationEnd) connects.get(0);
                UAssociationEnd bend = (UAssociationEnd) connects.get(1);
                UClassifier aType = aend.getType();
                UClassifier bType = bend.getType();

                name = aType.getNameString() + "--" + bType.getNameString();
            }
            return name;
        }
    }

    /**
     * 必要に応じて状態を更新。
     */
    public void updateEnabledState() {
        super.updateEnabledState();

        UConnector connector = (UConnector) modelElement;
        UAssociation assoc = connector.getBase();
        // Property must be set before updateButtons runs, because updateButtons decides New from
        // propertyButton.isEnabled(). When there is no base, New is left for updateButtons to
        // decide.
        if (assoc != null) {
            newTypeButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            propertyButton.setEnabled(false);
        }

        updateButtons();
    }

    /**
     * エディタが表示するモデル要素を設定する。<br>
     * 既にBaseのAssociationがある場合は、super.setModelElementを呼び出す。
     *
     * @param theModel エディタが表示するモデル要素
     */
    public void setModelElement(UModelElement theModel) {

        UConnector conn = (UConnector) theModel;
        UAssociation b = conn.getBase();

        // With no base association, the element is stored directly and the observer is attached
        // only while observing, bypassing super.setModelElement. With a base, super handles both.
        if (b == null) {
            modelElement = theModel;
            if (isObserving()) {
                modelElement.addObserver(observer);
            }
        } else {
            super.setModelElement(theModel);
        }
    }
    
    /**
     * クラスを名前で読み込む
     * 
     */
    public static Class loadClass(String name){
        // Rethrows a missing class as NoClassDefFoundError, an Error, so callers such as
        // createParameters need no checked-exception handling.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
