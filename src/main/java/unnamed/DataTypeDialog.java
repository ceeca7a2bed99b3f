/*
 * Runs a modal dialog for creating or editing an ER data type. Given a classifier, it shows that
 * type's name (locked), length and precision modes, default length and description; given null, it
 * starts blank and keeps OK disabled until a valid name is typed. OK runs validateInput, and only
 * on success sets the confirmed flag and hides the dialog. Callers then read isConfirmed and
 * getValues.
 */
package unnamed;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DataTypeDialog extends JDialog implements ActionListener {

    /**
     * The type being edited, or null for a new type; null unlocks the name and turns on the
     * duplicate-name check.
     */
    private UClassifier classifier;
    /**
     * Starts false; set true only by an OK that passes validation, and false by Cancel.
     */
    private boolean confirmed;
    private JTextField nameField;
    private JTextField defaultLengthField;
    private JComboBox lengthCombo;
    private JComboBox precisionCombo;
    private JTextArea descArea;
    private JButton okButton;

    public DataTypeDialog(JDialog owner, UClassifier data) {
        super(owner, true);
        classifier = data;

        // The form is built first so the combos exist when updateFields selects their entries; the
        // OK button is created only afterwards, in createButtonPanel.
        Container pane = getContentPane();
        pane.add(buildFormPanel(), BorderLayout.CENTER);
        pane.add(createButtonPanel(), BorderLayout.SOUTH);

        // pack lays out the components, then setSize replaces the packed size with a fixed 400 by
        // 270 window centred on the owner.
        pack();
        setSize(400, 270);
        setLocationRelativeTo(owner);
    }

    private JPanel buildFormPanel() {
        //名称     長さ    精度   デフォルト長さ    説明
        JLabel nameLabel = new JLabel(localize("edit.datatype.dialog.datatype_name.label"));
        JLabel lengthLabel = new JLabel(localize("edit.datatype.dialog.length.label"));
        JLabel precisionLabel = new JLabel(localize("edit.datatype.dialog.precision.label"));
        JLabel defaultLengthLabel = new JLabel(localize("edit.datatype.dialog.default_length.label"));
        JLabel descriptionLabel = new JLabel(localize("edit.datatype.dialog.description.label"));

        nameField = new JTextField();
        defaultLengthField = new JTextField();
        lengthCombo = new JComboBox();
        // Both combos hold the same three modes in the same order, so index 0 is always the none
        // entry that updateFields picks for a new type.
        lengthCombo.addItem(new DataTypeOption(ERUtilities.NONE, localize("er_datatype.table.combo.item.none.label")));
        lengthCombo.addItem(new DataTypeOption(ERUtilities.OPTIONAL, localize("er_datatype.table.combo.item.optional.label")));
        lengthCombo.addItem(new DataTypeOption(ERUtilities.REQUIRED, localize("er_datatype.table.combo.item.required.label")));
        precisionCombo = new JComboBox();
        precisionCombo.addItem(new DataTypeOption(ERUtilities.NONE, localize("er_datatype.table.combo.item.none.label")));
        precisionCombo.addItem(new DataTypeOption(ERUtilities.OPTIONAL, localize("er_datatype.table.combo.item.optional.label")));
        precisionCombo.addItem(new DataTypeOption(ERUtilities.REQUIRED, localize("er_datatype.table.combo.item.required.label")));
        descArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane(descArea);
        scrollPane.setPreferredSize(new Dimension(10, 80));

        
        // Re-checks the name on every key release, so OK is enabled only while the text is
        // non-empty and uses letters, digits, spaces or underscores.
        KeyAdapter nameChanged = new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                refreshOkButton(DataTypeDialog.this);
            }
        };
        nameField.addKeyListener(nameChanged);

        updateFields();

        ColumnLayout layout = new ColumnLayout();
        JPanel form = new JPanel(layout);
        layout.addPair(form, nameLabel, nameField);
        layout.addPair(form, lengthLabel, lengthCombo);
        layout.addPair(form, precisionLabel, precisionCombo);
        layout.addPair(form, defaultLengthLabel, defaultLengthField);
         layout.addPair(form, descriptionLabel, scrollPane);
        return form;
    }

    private void updateFields() {
        if (classifier != null) {
            // The ER-specific values come from the SimpleClassifier view of the classifier, while
            // name and definition are read from the classifier itself.
            SimpleClassifier simple = (SimpleClassifier) SimpleUmlUtil.getSimpleUml( classifier );
            nameField.setText( classifier.getNameString() );
            nameField.setEditable( false );
            defaultLengthField.setText(simple.getERDefaultLength());
            // Selects the entry whose value equals the stored mode; if none matches, the combo
            // keeps its first entry, which JComboBox selects when it is added.
            for (int i = 0; i < lengthCombo.getItemCount(); i++) {
                if (simple.getERDataTypeLength().equals(((DataTypeOption) lengthCombo.getItemAt(i)).getValue())) {
                    lengthCombo.setSelectedItem(lengthCombo.getItemAt(i));
                    break;
                }
            }
            for (int i = 0; i < precisionCombo.getItemCount(); i++) {
                if (simple.getERDataTypePrcision().equals(((DataTypeOption) precisionCombo.getItemAt(i)).getValue())) {
                    precisionCombo.setSelectedItem(precisionCombo.getItemAt(i));
                    break;
                }
            }

            descArea.setText( classifier.getDefinitionString() );
        }else{
            // New types start with no length, no precision and an empty default length.
            lengthCombo.setSelectedIndex(0);
            precisionCombo.setSelectedIndex(0);
            defaultLengthField.setText("");
        }
    }

    private JPanel createButtonPanel() {
        okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        // A new type starts with an empty name, so OK stays disabled until the key listener sees a
        // valid one.
        if (classifier == null) {
            okButton.setEnabled(false);
        }

        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(okButton);
        pnlButtons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(pnlButtons, BorderLayout.SOUTH);
        return south;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns name, length mode value, precision mode value, default length text and description,
     * in that order; the mode entries give their stored values, not their labels.
     */
    public String[] getValues() {
        return new String[]{nameField.getText(),
                    ((DataTypeOption) lengthCombo.getSelectedItem()).getValue(),
                    ((DataTypeOption) precisionCombo.getSelectedItem()).getValue(),
                    defaultLengthField.getText(),
                    descArea.getText()};
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if ("OK".equals(action)) {
            // On failure the dialog stays open with confirmed unchanged; validateInput has already
            // shown its message.
            if (!validateInput()) {
                return;
            }
            confirmed = true;
            setVisible(false);
        } else if ("Cancel".equals(action)) {
            confirmed = false;
            setVisible(false);
        }
    }

    /**
     * Falls back to the key itself when the message bundle lacks it, so a missing entry shows the
     * raw key instead of throwing.
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Empty text is rejected explicitly because the pattern's * would accept it; "my type_1"
     * passes, while "a-b" fails on the hyphen.
     */
    private boolean isValidName(String name) {
        if (name == null || name.equals("")) {
            return false;
        }
        return Pattern.matches("[ _a-zA-Z0-9]*", name);
    }

    private void updateOkButton() {
        String name = nameField.getText();
        okButton.setEnabled(isValidName(name));
    }

    /**
     * Stops at the first failure, in this order: empty name; then, for new types only, a name
     * already in use; then the length, precision and default-length combination as judged by
     * ERUtilities.
     */
    private boolean validateInput() {
        if (nameField.getText() == null || nameField.getText().equals("")) {
            MessageView.showError("app", "date_type_name_can_not_be_empty.message");
            return false;
        } else if (classifier == null && getExistingTypeNames().contains(nameField.getText())) {
            MessageView.showError("app", "date_type_has_existed.message");
            return false;
        } else {
            if (!ERUtilities.isValideLengthAndPrecision(((DataTypeOption) lengthCombo.getSelectedItem()).getValue(),
                    ((DataTypeOption) precisionCombo.getSelectedItem()).getValue(),
                    defaultLengthField.getText())) {
                showWarning("tell_invalid_length_precision.message");
                return false;
            }
        }
        return true;
    }

    /**
     * After the message, selects the whole default length text and focuses it so the user can
     * retype it directly.
     */
    private void showWarning(String string) {
        MessageView.showInfo("app", string);
        defaultLengthField.selectAll();
        defaultLengthField.requestFocus();
    }

    private List getExistingTypeNames() {
        List types = new ArrayList(0);
        List list = ElementUtil.getCurrentERDatatype().getAllOwnedElements();
        for (int i = 0; i < list.size(); i++) {
            types.add(((UClassifier) list.get(i)).getNameString());
        }
        return types;
    }

    /**
     * Static entry point used by the name field's anonymous key listener to reach the private
     * updateOkButton.
     */
    public static void refreshOkButton(DataTypeDialog dialog) {
        dialog.updateOkButton();
    }
}
