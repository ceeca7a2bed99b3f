/*
 * Modal dialog that asks for a new use-case description template name and an initial template to
 * start from. The name is validated on every key release: an empty or already used name shows a
 * red message and disables OK, and a unique name clears the message and enables OK. OK and Cancel
 * only set confirmed and hide the dialog. The caller then reads isConfirmed and getResult, whose
 * second element is either the "none" label String or a Template.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class UseCaseTemplateDialog extends JDialog implements ActionListener {

    private JTextField nameField;
    private JComboBox templateCombo;
    private JButton okButton;
    private JLabel errorLabel;

    private boolean confirmed;
    private List templates;

    /**
     * @param templates List of Template
     */
    public UseCaseTemplateDialog(JDialog parent, List templates) {
        // Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel hides
        // it.
        super(parent, true);

        // The list must be assigned before createInputPanel runs, since that method iterates it to
        // fill the combo and the name check reads it later.
        this.templates = templates;

        // The key listener built here uses okButton, which exists only after createButtonPanel
        // runs; this works because the listener fires only later, on user input.
        JPanel inputPanel = createInputPanel();
        JPanel buttonPanel = createButtonPanel();
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(inputPanel, BorderLayout.CENTER);
        container.add(buttonPanel, BorderLayout.SOUTH);
        pack();

        setTitle(translate("ui.new_usecase_description_template_dialog.title"));
        // The fixed size replaces the size that pack() computed.
        setSize(300, 180);
        setLocationRelativeTo(parent);
    }

    private JPanel createInputPanel() {
        JLabel nameLabel = new JLabel(translate("ui.new_usecase_description_template_dialog.text.template_name.label"));
        JLabel applyLabel = new JLabel(translate("ui.new_usecase_description_template_dialog.text.initial_template_name.label"));
        errorLabel = new JLabel();
        errorLabel.setForeground(Color.red);
        nameField = new JTextField();

        nameField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}

            public void keyPressed(KeyEvent e) {}

            // The check runs on key release, when getText already includes the typed character.
            public void keyReleased(KeyEvent e) {
                if(nameField.getText().equals("")){
                    String name = localize("ui.usecase_description_template_dialog.template_name_null.label");
                    errorLabel.setText(name);
                    okButton.setEnabled(false);
                } else {
                    // The anonymous listener reaches the dialog's private name check through these
                    // static helpers, which take the dialog as an argument.
                    if(checkNameUnique(UseCaseTemplateDialog.this, nameField.getText())){
                        errorLabel.setText("");
                        okButton.setEnabled(true);
                    } else {
                        String name = localize("ui.usecase_description_template_dialog.same_template_name.label");
                        errorLabel.setText(name);
                        okButton.setEnabled(false);
                    }
                }
            }
        });

        templateCombo = new JComboBox();
        // Entry 0 is a localized String, not a Template, so getResult can return a String as the
        // chosen template.
        templateCombo.addItem(translate("ui.usecase_description_template_dialog.option.none.label"));
        UCDescriptionTemplate defaultTemp = UCDescriptionTemplate.getAppliedTemplate();

        Iterator i = templates.iterator();
        while (i.hasNext()) {
            Template template = (Template) i.next();
            templateCombo.addItem(template);

            // defaultTemp must be non-null. If several templates share its name the last one stays
            // selected, and if none match the "none" entry stays selected.
            if (template.getName().equals(defaultTemp.getName())) {
                templateCombo.setSelectedItem(template);
            }
        }

        // Five rows in one column: name label, name field, template label, combo and error label.
        JPanel panel = new JPanel(new GridLayout(5, 0));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.add(applyLabel);
        panel.add(templateCombo);
        panel.add(errorLabel);

        return panel;
    }

    private JPanel createButtonPanel() {
        okButton = new JButton(translate("projectview.button.ok.label"));
        // OK starts disabled, so nothing can be confirmed until a valid name has been typed.
        okButton.setEnabled(false);
        okButton.setToolTipText(translate("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(translate("projectview.button.cancel.label"));
        cancelButton.setToolTipText(translate("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JSeparator(), BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            confirmed = true;
            // The dialog is hidden rather than disposed, so getResult can still read the field and
            // combo afterwards.
            this.setVisible(false);

        } else if ("Cancel".equals(e.getActionCommand())) {
            confirmed = false;
            this.setVisible(false);
        }
    }

    private static String translate(String label) {
        try{
            ResourceManager rm = ResourceManager.getInstance();
            return rm.getString(label);
        }catch(MissingResourceException ex){
            return label;
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * @return {name, template}
     */
    public Object[] getResult() {
        return new Object[] { nameField.getText(), templateCombo.getSelectedItem() };
    }

    private boolean isUniqueTemplateName(String name) {
        // A null or empty name counts as not unique, which keeps OK disabled for it.
        if (name == null || name.equals("")) return false;
        Iterator i = templates.iterator();
        while (i.hasNext()) {
            Template template = (Template) i.next();
            // Names are compared exactly and case-sensitively, so "Basic" and "basic" are treated
            // as different names.
            if (template.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    public static JTextField getNameField(UseCaseTemplateDialog instance) {
        return instance.nameField;
    }

    public static String localize(String key) {
        return translate(key);
    }

    public static JLabel getErrorLabel(UseCaseTemplateDialog instance) {
        return instance.errorLabel;
    }

    public static JButton getOkButton(UseCaseTemplateDialog instance) {
        return instance.okButton;
    }

    public static boolean checkNameUnique(UseCaseTemplateDialog instance, String name) {
        return instance.isUniqueTemplateName(name);
    }
}
