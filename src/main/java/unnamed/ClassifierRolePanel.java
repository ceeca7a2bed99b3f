/*
 * Builds and drives the property form for a classifier role: a name field, a base-class combo box
 * and two buttons that open classifier property views. refreshContent rebuilds the combo list from
 * the bound model element, fills in the name, selects the current base and sets the buttons'
 * enabled state. createModelParameters reads the name and selection back into a ModelParameters
 * for the update. The combo always starts with the placeholder string "<<Unspecified>>", which
 * stands for "no base" both when displayed and when sent back.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.undo.StateEditable;

public class ClassifierRolePanel extends PropertyPanel {
    public ModelUpdateTextField nameField = null;
    public ModelComboBox baseClassCombo = null;
    private JButton newBaseButton;
    private JButton propertyButton;
    /**
     * Cached UClassifierRole class, shared by all panels; filled lazily by the first
     * createModelParameters call through loadClass.
     */
    public static Class classifierRoleClass;

    public void initComponents() {
        setAllEnabled(false);
        ColumnLayout columnLayout = new ColumnLayout();
        JPanel jPanel = new JPanel(new BorderLayout());
        JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(columnLayout);
        this.nameField = new ModelUpdateTextField(10);
        addLabeledField(jPanel2, columnLayout, "projectview.item.name.label", this.nameField);
        this.baseClassCombo = new ModelComboBox();
        // The placeholder must be item 0 so that updateBaseSelection can select it by equality
        // when the role has no base.
        this.baseClassCombo.addItem("<<Unspecified>>");
        fillClassifiers(this.baseClassCombo);
        this.baseClassCombo.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
            }
        });
        this.baseClassCombo.setBackground(Color.white);
        addLabeledField(jPanel2, columnLayout, "projectview.item.base_class.label", this.baseClassCombo);
        this.propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        this.propertyButton.setToolTipText(getLocalizedString("projectview.button.property_base_class.tooltip"));
        this.propertyButton.addActionListener(new ToolAction("OpenClassifierPropertyView"));
        limitMinimumSize(this.propertyButton);
        this.newBaseButton = new JButton(getLocalizedString("projectview.button.new.label"));
        this.newBaseButton.setToolTipText(getLocalizedString("projectview.button.new_base_class.tooltip"));
        this.newBaseButton.addActionListener(new ToolAction("OpenNewClassifierPropertyView"));
        limitMinimumSize(this.newBaseButton);
        // GridLayout with 1 row and 0 columns places both buttons side by side in one row at equal
        // widths.
        JPanel jPanel3 = new JPanel(new GridLayout(1, 0));
        jPanel3.add(this.propertyButton);
        jPanel3.add(this.newBaseButton);
        // An empty label is added to the column layout ahead of the button panel, mirroring how
        // addLabeledField pairs a label with a control, so the buttons line up in the control
        // column.
        JLabel jLabel = new JLabel("");
        columnLayout.addComponent(jLabel, 1, false);
        jPanel2.add(jLabel);
        columnLayout.addComponent(jPanel3, 2, true);
        jPanel2.add(jPanel3);
        jPanel.add("North", jPanel2);
        add(jPanel);
        setAllEnabled(true);
    }

    @Override
    public void refreshContent() {
        // The model element is cast to UClassifierRole here and in the helpers below, so binding
        // any other element type fails with ClassCastException.
        ensureInitialized();
        setAllEnabled(false);
        // The list is rebuilt before the base is selected, so updateBaseSelection picks from
        // current classifiers rather than stale ones.
        reloadBaseClasses();
        SimpleClassifierRole simpleClassifierRole = new SimpleClassifierRole(null, (UClassifierRole) this.modelElement);
        this.nameField.setText(simpleClassifierRole.getName());
        updateBaseSelection();
        setAllEnabled(true);
    }

    public void reloadBaseClasses() {
        // The base is read before the combo is cleared so it can be reselected once the new items
        // are in place.
        UClassifier base = ((UClassifierRole) this.modelElement).getBase();
        this.baseClassCombo.removeAllItems();
        this.baseClassCombo.addItem("<<Unspecified>>");
        fillClassifiers(this.baseClassCombo);
        removeStateItems(this.baseClassCombo);
        if (base != null) {
            this.baseClassCombo.setSelectedItem(base);
        }
        this.baseClassCombo.doLayout();
    }

    private void removeStateItems(JComboBox jComboBox) {
        // Walks from the last index down, so removing an item never shifts the indexes still to be
        // visited; with [A, S1, S2], S2 goes at index 2 and S1 at index 1, none skipped.
        for (int itemCount = jComboBox.getItemCount() - 1; itemCount >= 0; itemCount--) {
            if (jComboBox.getItemAt(itemCount) instanceof UClassifierInState) {
                jComboBox.removeItemAt(itemCount);
            }
        }
    }

    @Override
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    @Override
    public List getElements() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(createModelParameters());
        return arrayList;
    }

    public ModelParameters createModelParameters() {
        // The class is loaded by name only once; later calls reuse the cached field.
        ModelParameters modelParameters = new ModelParameters(this.modelElement, 1,
                classifierRoleClass == null
                        ? (classifierRoleClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole"))
                        : classifierRoleClass);
        String text = this.nameField.getText();
        // A null text leaves "n0" out entirely, while an empty string is still sent.
        if (text != null) {
            modelParameters.put("n0", text);
        }
        Object selectedItem = this.baseClassCombo.getSelectedItem();
        // "b2" carries the classifier only if it is still an entity of the document; a classifier
        // deleted after the list was filled, or the placeholder, is sent as "<<Unspecified>>".
        if (selectedItem instanceof UClassifier) {
            if (getDocument().containsEntity((StateEditable) ((UClassifier) selectedItem))) {
                modelParameters.put("b2", selectedItem);
            } else {
                modelParameters.put("b2", "<<Unspecified>>");
            }
        } else {
            modelParameters.put("b2", "<<Unspecified>>");
        }
        return modelParameters;
    }

    /**
     * Returns null while the placeholder, or anything other than a UClassifier, is selected.
     */
    public UClassifier getSelectedBaseClass() {
        Object selectedItem = this.baseClassCombo.getSelectedItem();
        if (selectedItem instanceof UClassifier) {
            return (UClassifier) selectedItem;
        }
        return null;
    }

    public void setBaseClass(UClassifier uClassifier) {
        this.baseClassCombo.setSelectedItem(uClassifier);
    }

    @Override
    public void updateEnabledState() {
        super.updateEnabledState();
        // Before initComponents has built the buttons, only the superclass state is updated.
        if (this.propertyButton != null) {
            if (((UClassifierRole) this.modelElement).getBase() != null) {
                this.newBaseButton.setEnabled(false);
                this.propertyButton.setEnabled(true);
                return;
            }
            // Without a base only the property button is changed here; the new-base button keeps
            // whatever state it had.
            this.propertyButton.setEnabled(false);
        }
    }

    /**
     * Unlike updateEnabledState, this covers both cases: with a base, only "property" is usable;
     * without one, only "new" is.
     */
    private void updateBaseSelection() {
        UClassifier base = ((UClassifierRole) this.modelElement).getBase();
        if (base != null) {
            this.baseClassCombo.setSelectedItem(base);
            this.newBaseButton.setEnabled(false);
            this.propertyButton.setEnabled(true);
            return;
        }
        this.baseClassCombo.setSelectedItem("<<Unspecified>>");
        this.newBaseButton.setEnabled(true);
        this.propertyButton.setEnabled(false);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
     * be called inside a field expression without a try block.
     */
    public static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
