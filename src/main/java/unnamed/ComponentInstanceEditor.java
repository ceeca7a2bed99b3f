/*
 * Edits a UComponentInstance in a property panel with a name field, a type combo box, a definition
 * text area and two buttons that fire named tool actions. initComponents builds the widgets once.
 * refreshContent copies the current modelElement into them and rebuilds the type list. Rebuilding
 * the list also selects the instance's first classifier and chooses which button is enabled.
 * createModelParameters reads the widgets back into a ModelParameters under the keys "n0", "c19"
 * and "d0", and getElements wraps that object in a one-element list. setAllEnabled(false) ...
 * setAllEnabled(true) brackets both building and refreshing.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;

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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComponentInstanceEditor extends PropertyPanel {
    public ModelUpdateTextField nameField = null;
    public ModelComboBox typeComboBox = null;
    public EditorTextArea definitionField = null;
    private JButton propertyButton;
    private JButton newButton;
    public JPanel itemPanel = null;
    public ColumnLayout layout = null;
    public JPanel buttonPanel = null;
    /**
     * Cached Class object for UComponentInstance. It stays null until the first
     * createModelParameters call loads it through loadClass, and every instance then shares it.
     */
    public static Class componentClass;

    public ComponentInstanceEditor() {
    }

    /**
     * Rows go into itemPanel through ColumnLayout in this order: name, type, the button row, then
     * the definition label. The definition text area is placed in bizPanel below itemPanel rather
     * than as a row.
     */
    public void initComponents() {
        setAllEnabled(false);
        JPanel bizPanel = new JPanel(new BorderLayout());
        itemPanel = new JPanel();
        layout = new ColumnLayout();
        buttonPanel = new JPanel(new GridLayout(1, 0));
        itemPanel.setLayout(layout);
        createNameField();
        createTypeField();
        createButtons();
        // Label-only row with a null field, because the scrolled definition area is added
        // separately just below.
        addLabeledField(itemPanel, layout, "projectview.item.definition.label", null);
        bizPanel.add("North", this.itemPanel);
        this.definitionField = createScrollTextArea(bizPanel);
        this.add(bizPanel);
        this.setAllEnabled(true);
    }

    /**
     * The buttons act by naming tool commands through ToolAction. updateButtonState and
     * updateEnabledState later toggle which of the two is enabled.
     */
    private void createButtons() {
        this.propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        this.propertyButton.setToolTipText(getLocalizedString("projectview.button.property_base_component.tooltip"));
        this.propertyButton.addActionListener(new ToolAction("OpenComponentPropertyView"));
        limitMinimumSize(this.propertyButton);
        this.newButton = new JButton(getLocalizedString("projectview.button.new.label"));
        this.newButton.setToolTipText(getLocalizedString("projectview.button.new_base_component.tooltip"));
        this.newButton.addActionListener(new ToolAction("OpenNewComponentPropertyView"));
        limitMinimumSize(this.newButton);
        this.buttonPanel.add(this.propertyButton);
        this.buttonPanel.add(this.newButton);
        // The blank label and the button panel are each registered with the layout through
        // addComponent and added to itemPanel with add, in the same order. Both steps are needed
        // for each component.
        JLabel spaceLabel = new JLabel("");
        this.layout.addComponent(spaceLabel, 1, false);
        this.itemPanel.add(spaceLabel);
        this.layout.addComponent(this.buttonPanel, 2, true);
        this.itemPanel.add(this.buttonPanel);
    }

    private void createTypeField() {
        this.typeComboBox = new ModelComboBox();
        // The placeholder entry always comes first. createModelParameters sends this same string
        // when the selection is not a UComponent.
        this.typeComboBox.addItem("<<Unspecified>>");
        this.fillClassifiers(this.typeComboBox);
        this.typeComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        this.typeComboBox.setBackground(Color.white);
        addLabeledField(this.itemPanel, layout, "projectview.item.type.label", this.typeComboBox);
    }

    private void createNameField() {
        this.nameField = new ModelUpdateTextField(10);
        addLabeledField(this.itemPanel, layout, "projectview.item.name.label", this.nameField);
    }

    /**
     * ensureInitialized runs first so the widgets exist before they are filled. The cast requires
     * modelElement to be a UComponentInstance.
     */
    public void refreshContent() {
        this.ensureInitialized();
        this.setAllEnabled(false);
        SimpleComponentInstance instance = new SimpleComponentInstance(null, (UComponentInstance)this.modelElement);
        this.nameField.setText(instance.getName());
        // The type list is rebuilt on every refresh from the classifiers usable for this element,
        // and this also resets the selection and the button states.
        this.resetTypeItems();
        this.configureLineWrap(this.definitionField);
        this.definitionField.setText(instance.getDefinition());
        this.setAllEnabled(true);
    }

    /**
     * The list is cleared, the placeholder is added back, and then the classifiers are added.
     * updateButtonState runs only after the list is filled, so the classifier it selects is
     * already among the items.
     */
    public void resetTypeItems() {
        this.typeComboBox.removeAllItems();
        this.typeComboBox.addItem("<<Unspecified>>");
        this.fillClassifiers(this.typeComboBox);
        this.updateButtonState();
        this.typeComboBox.doLayout();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public List getElements() {
        List list = new ArrayList();
        ModelParameters params = this.createModelParameters();
        list.add(params);
        return list;
    }

    public ModelParameters createModelParameters() {
        // The class is loaded on the first call and kept in componentClass, so later calls reuse
        // it.
        ModelParameters params = new ModelParameters(this.modelElement, 1, componentClass != null ? componentClass : (componentClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance")));
        if (this.nameField.getText() != null) {
            params.put("n0", this.nameField.getText());
        }

        // relList always holds exactly one entry. fillClassifiers adds any UClassifier, so if a
        // classifier that is not a UComponent is selected, it is sent as "<<Unspecified>>", just
        // like the placeholder.
        Object classifier = this.typeComboBox.getSelectedItem();
        List relList = new ArrayList();
        if (classifier instanceof UComponent) {
            relList.add(0, classifier);
        } else {
            relList.add(0, "<<Unspecified>>");
        }

        params.put("c19", relList);
        if (this.definitionField.getText() != null) {
            params.put("d0", this.definitionField.getText());
        }

        return params;
    }

    /**
     * Appends every classifier in the order getSortedUsableClassifiers returns it for the current
     * element. It does not clear the combo first; resetTypeItems does that.
     */
    public void fillClassifiers(JComboBox combo) {
        List classifiers = this.getDocument().getSortedUsableClassifiers(this.modelElement);
        Iterator iterator = classifiers.iterator();

        while(iterator.hasNext()) {
            UClassifier classifier = (UClassifier)iterator.next();
            combo.addItem(classifier);
        }

    }

    public void selectType(UComponent comp) {
        this.typeComboBox.setSelectedItem(comp);
    }

    /**
     * Returns null when the placeholder or a classifier that is not a UComponent is selected.
     */
    public UClassifier getSelectedClassifier() {
        Object item = this.typeComboBox.getSelectedItem();
        return item instanceof UComponent ? (UComponent)item : null;
    }

    /**
     * Does nothing extra until initComponents has created the buttons. When the instance has
     * classifiers, New is disabled and Property is enabled. When it has none, only Property is
     * disabled, and New keeps its current state.
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        if (this.propertyButton != null) {
            if (!((UComponentInstance)this.modelElement).getAllClassifiers().isEmpty()) {
                this.newButton.setEnabled(false);
                this.propertyButton.setEnabled(true);
            } else {
                this.propertyButton.setEnabled(false);
            }
        }

    }

    /**
     * An instance with classifiers has its first classifier selected, so only Property is usable.
     * An instance with none shows the placeholder, and only New is usable.
     */
    private void updateButtonState() {
        List classifiers = ((UComponentInstance)this.modelElement).getAllClassifiers();
        if (!classifiers.isEmpty()) {
            this.typeComboBox.setSelectedItem(classifiers.get(0));
            this.newButton.setEnabled(false);
            this.propertyButton.setEnabled(true);
        } else {
            this.typeComboBox.setSelectedItem("<<Unspecified>>");
            this.newButton.setEnabled(true);
            this.propertyButton.setEnabled(false);
        }

    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers such as the
     * componentClass initializer need no try block.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
