/*
 * A property panel that edits the name of a state invariant. initComponents builds one labeled
 * text field, refreshContent fills it from the model element, and getElements packs the edited
 * text into one ModelParameters entry under "n0". The class object for the element type is looked
 * up by name once and cached in a static field.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class StateInvariantPropertyPanel extends PropertyPanel {

    /**
     * Null until initComponents runs.
     */
    private ModelUpdateTextField nameField = null;
    
    public void initComponents() {
        JPanel invariantPanel = new JPanel(new BorderLayout());
        JPanel namePanel = new JPanel();
        ColumnLayout columnLayout = new ColumnLayout();
        namePanel.setLayout(columnLayout);
        nameField = new ModelUpdateTextField();
        nameField.setBackground(Color.white);

        addLabeledField(
                namePanel,
                columnLayout,
                "projectview.item.name.label",
                nameField);

        invariantPanel.add(BorderLayout.NORTH, namePanel);

        add(invariantPanel);
    }

    public List getElements() {
        List list = new ArrayList();

        // The class is looked up on the first call and the cached object reused afterwards.
        ModelParameters modPara =
                new ModelParameters(
                        modelElement,
                        1,
                        stateInvariantClass == null ? (stateInvariantClass = classForName("JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant")) : stateInvariantClass);

        // The text goes in as typed; an empty field gives an empty name.
        modPara.put("n0", nameField.getText());

        list.add(modPara);

        return list;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public void refreshContent() {
        ensureInitialized();
        // The fields stay disabled while being filled and are enabled again afterwards.
        setAllEnabled(false);

        UStateInvariant stateInvariant = (UStateInvariant) modelElement;

        // A null name is shown as an empty field.
        if (stateInvariant.getNameString() != null) {
            nameField.setText(stateInvariant.getNameString());
        } else {
            nameField.setText("");
        }

        setAllEnabled(true);
    }
    
    /**
     * Public and static, filled lazily by getElements.
     */
    public static Class stateInvariantClass;
    
    public static Class classForName(String s)
        {
            try
            {
                return Class.forName(s);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                // The checked ClassNotFoundException becomes an unchecked error with the same
                // message, so callers need no catch.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        }

}
