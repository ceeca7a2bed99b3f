/*
 * Property tab that shows a message's name and the names of its sender and receiver.
 * initComponents builds a column of labeled fields, and refreshContent fills them from
 * modelElement, which it casts to UMessage. createModelParameters packs the edited name under key
 * "n0" into a ModelParameters, and getElements returns it as a single-item list. Both
 * initComponents and refreshContent switch every field off while they run and back on at the end.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessagePropertiesPane extends PropertyPanel {

    public MessagePropertiesPane() {
        super();
    }

    public void initComponents() {
        // The fields stay disabled while the panel is assembled and are re-enabled once it has
        // been added.
        setAllEnabled(false);
        JPanel labelPanel = new JPanel(new BorderLayout());
        JPanel p0 = new JPanel();
        ColumnLayout cLayout = new ColumnLayout();
        p0.setLayout(cLayout);

        nameField = new ModelUpdateTextField(10);
        nameField.setBackground(Color.white);
        addLabeledField(p0, cLayout, "projectview.item.name.label", nameField);
        sourceLabel = new JLabel("");
        addLabeledField(p0, cLayout, "projectview.item.message_source.label", sourceLabel);
        targetLabel = new JLabel("");
        addLabeledField(p0, cLayout, "projectview.item.message_target.label", targetLabel);

        labelPanel.add("North", p0);
        this.add(labelPanel);
        setAllEnabled(true);
    }

    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);

        SimpleMessage message = new SimpleMessage(null, (UMessage) modelElement);
        // A message without an action leaves the name, source and target as they were and only
        // re-enables the fields. updateNameField reads the action's name, so it must not run when
        // there is no action.
        if (((UMessage) modelElement).getAction() == null) {
            setAllEnabled(true);
            return;
        }
        updateNameField();
        // An absent sender or receiver gives an empty label, so a name left over from the previous
        // message is not kept on display.
        if (message.getSender() != null) {
            sourceLabel.setText(message.getSender().getNameString());
        }
        else {
            sourceLabel.setText("");
        }
        if (message.getReceiver() != null) {
            targetLabel.setText(message.getReceiver().getNameString());
        }
        else {
            targetLabel.setText("");
        }
        setAllEnabled(true);

    }

    public List getElements() {
        List infos = new ArrayList();
        infos.add(createModelParameters());
        return infos;
    }

    public ModelParameters createModelParameters() {

        ModelParameters params;
        // The UMessage class is looked up by name on the first call and cached in the static
        // messageClass field for later calls.
        params = new ModelParameters(modelElement,
                                     1,
                                     (messageClass == null
                                      ? (messageClass = loadClass(
                "JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage"))
                                      : messageClass));

        String name = nameField.getText();
        // A null text adds no "n0" entry, so the parameters then carry no name change.
        if (name != null) {
            params.put("n0", name);
        }
        return params;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public void updateNameField() {
        // Precondition: the message has an action; refreshContent checks this before calling.
        UAction message = ((UMessage) modelElement).getAction();
        nameField.setText(message.getNameString());
        nameField.setEditable(true);
        nameField.setBackground(Color.WHITE);
    }

    private ModelUpdateTextField nameField = null;
    private JLabel sourceLabel = null;
    private JLabel targetLabel = null;
    public static Class messageClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which is an Error, so
     * callers such as createModelParameters need no catch clause.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
