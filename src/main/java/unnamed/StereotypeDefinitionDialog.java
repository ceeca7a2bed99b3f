package unnamed;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * ステレオタイプ定義を編集するダイアログ。
 * OK writes the meta model, the stereotype, the definition and, when a file was chosen, the icon
 * into the definition; cancel leaves it unchanged.
 */
public class StereotypeDefinitionDialog extends JDialog implements ActionListener {

    /**
     * The definition is edited in place, and only OK writes to it.
     */
    private StereotypeDefinition stereotype;

    private JComboBox metaModelCombo;

    private JTextField stereotypeField;

    private JTextArea definitionArea;

    /**
     * The path of the icon file chosen in this dialog; empty while the icon is kept.
     */
    private JTextField iconField;

    /**
     * True once OK was pressed.
     */
    private boolean confirmed = false;

    public StereotypeDefinitionDialog(Frame owner, StereotypeDefinition stereotype) {
        super(owner, true);
        this.stereotype = stereotype;

        getContentPane().add(createContentPanel(), BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

        setTitle(PropertyPanel.getLocalizedString("projectview.tab.stereotype_definition.label"));
        pack();
        setLocationRelativeTo(owner);
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;

        metaModelCombo = new JComboBox(StereotypeDefinition.typeStrings);
        // typeStrings and typeValues are used as parallel arrays. If no value matches, the combo
        // keeps its first entry, and OK writes typeValues[0].
        for (int i = 0; i < StereotypeDefinition.typeValues.length; i++) {
            if (StereotypeDefinition.typeValues[i] == stereotype.getMetaModel()) {
                metaModelCombo.setSelectedIndex(i);
            }
        }
        stereotypeField = new JTextField(stereotype.getStereotype(), 20);
        definitionArea = new JTextArea(stereotype.getDefinition(), 4, 20);
        iconField = new JTextField(20);
        // Only Browse fills this field, so an empty field always means the current icon is kept.
        iconField.setEditable(false);
        JButton browse = new JButton(PropertyPanel.getLocalizedString("projectview.external_tool.browse.label"));
        browse.setActionCommand("BROWSE");
        browse.addActionListener(this);

        addRow(panel, c, 0, "projectview.table.header.type.label", metaModelCombo);
        addRow(panel, c, 1, "projectview.table.header.name.label", stereotypeField);
        addRow(panel, c, 2, "projectview.table.header.description.label", new JScrollPane(definitionArea));
        JPanel iconPanel = new JPanel(new BorderLayout());
        // This shows the current thumbnail. Choosing a file does not update it.
        iconPanel.add(new JLabel(stereotype.getThumbnail()), BorderLayout.WEST);
        iconPanel.add(iconField, BorderLayout.CENTER);
        iconPanel.add(browse, BorderLayout.EAST);
        addRow(panel, c, 3, "projectview.table.header.icon.label", iconPanel);
        return panel;
    }

    /**
     * The same constraints object is reused for every row. The label column gets no extra width,
     * and the component column gets all of it.
     */
    private void addRow(JPanel panel, GridBagConstraints c, int row, String labelKey,
            java.awt.Component component) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0.0;
        panel.add(new JLabel(PropertyPanel.getLocalizedString(labelKey)), c);
        c.gridx = 1;
        c.weightx = 1.0;
        panel.add(component, c);
    }

    private JPanel createButtonPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(PropertyPanel.getLocalizedString("projectview.button.ok.label"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel = new JButton(PropertyPanel.getLocalizedString("projectview.button.cancel.label"));
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);
        // On macOS, Cancel comes before OK.
        if (ResourceManager.isMacOs()) {
            p.add(cancel);
            p.add(ok);
        } else {
            p.add(ok);
            p.add(cancel);
        }
        JPanel container = new JPanel(new BorderLayout());
        container.add(new JSeparator(), BorderLayout.NORTH);
        container.add(p, BorderLayout.SOUTH);
        return container;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            // confirmed is set before the changes are applied.
            confirmed = true;
            applyChanges();
            setVisible(false);
        } else if (cmd.equals("CANCEL")) {
            confirmed = false;
            setVisible(false);
        } else if (cmd.equals("BROWSE")) {
            JFileChooser chooser = FileChooserFactory.createFileChooser(null);
            // Cancelling the file chooser leaves any earlier choice in place.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                iconField.setText(chooser.getSelectedFile().getPath());
            }
        }
    }

    /**
     * The icon is read again only when a file was chosen.
     */
    private void applyChanges() {
        int metaModel = StereotypeDefinition.typeValues[metaModelCombo.getSelectedIndex()];
        String iconPath = iconField.getText();
        if (iconPath.length() > 0) {
            // With a path, the four values go in one call and the icon is read from the file.
            // Otherwise the thumbnail stays as it is.
            stereotype.changeStereotypeDefinition(metaModel, stereotypeField.getText(),
                    definitionArea.getText(), iconPath);
        } else {
            stereotype.setMetaModel(metaModel);
            stereotype.setStereotype(stereotypeField.getText());
            stereotype.setDefinition(definitionArea.getText());
        }
    }

    /**
     * @return true when the dialog was closed with OK
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
