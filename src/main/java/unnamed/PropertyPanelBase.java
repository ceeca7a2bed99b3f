package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Edits the entry name and the definition text of a UState model element. The entry field and the
 * scrolling definition area are built in initComponents and must exist before getElements or
 * refreshFields runs. refreshContent calls ensureInitialized, then fills the fields with them
 * disabled, writing an empty entry when the state has none. getElements returns one
 * ModelParameters carrying the entry text under "e7" and a non-null definition under "d0". The
 * UState class is loaded by name on first use and cached statically, and a missing class becomes
 * NoClassDefFoundError.
 */
public class PropertyPanelBase extends PropertyPanel {
    public ModelUpdateTextField entryField = null;

    public EditorTextArea definitionField = null;

    public static Class stateClass;

    public void initComponents() {
        JPanel upperPanel = new JPanel(new BorderLayout());
        JPanel labeledPanel = new JPanel();
        ColumnLayout componentLayout = new ColumnLayout();
        labeledPanel.setLayout(componentLayout);
        entryField = new ModelUpdateTextField();
        entryField.setBackground(Color.white);
        addLabeledField(labeledPanel, componentLayout, "projectview.item.entry.label", entryField);
        addLabeledField(labeledPanel, componentLayout, "projectview.item.definition.label", null);
        upperPanel.add("North", labeledPanel);
        definitionField = createScrollTextArea(upperPanel);
        add(upperPanel);
    }

    public List getElements() {
        List elementList = new ArrayList();
        Class<?> clazz = stateClass == null ?
                            (stateClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState")) :
                                stateClass;
        ModelParameters editable = new ModelParameters(modelElement, 1, clazz);
        editable.put("e7", entryField.getText());
        String definition = definitionField.getText();

        if (definition != null) {
            editable.put("d0", definition);
        }

        elementList.add(editable);
        return elementList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.item.entry.label");
    }

    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);

        UState stateValue = (UState)modelElement;

        if (stateValue.getEntry() != null) {
            entryField.setText(stateValue.getEntry().getNameString());
        } else {
            entryField.setText("");
        }
        configureLineWrap(definitionField);
        definitionField.setText(stateValue.getDefinitionString());

        setAllEnabled(true);
    }

    public void refreshFields() {
        UState state = (UState)modelElement;

        if (state.getEntry() != null) {
            entryField.setText(state.getEntry().getNameString());
        } else {
            entryField.setText("");
        }
        definitionField.setText(state.getDefinitionString());
    }

    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
