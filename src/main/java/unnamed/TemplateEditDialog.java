package unnamed;

import com.fenralia.judebiz.model.ActivityTemplateProperties;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * アクティビティテンプレート一覧の一つのテンプレートを編集するダイアログ。
 *
 * Modal dialog over the shared lists of the template dialog. It edits the template name, file
 * path and enabled flag of the entry at the given row; OK writes them to the template file and
 * the template properties and refreshes the owner's table and the template views. Template slots
 * in the properties are 1-based, so row i is slot i + 1.
 */
public class TemplateEditDialog extends JDialog implements ActionListener {

    private ActivityTemplateDialog owner;
    private List templates;
    private List filePaths;
    private ActivityTemplateProperties properties;
    private int select;

    private JTextField nameField;
    private JTextField pathField;
    private JCheckBox enableBox;

    /**
     * コンストラクタ
     *
     * @param owner テンプレート設定ダイアログ
     * @param templates テンプレート(ButtonModel)のリスト
     * @param names テンプレート名のリスト
     * @param filePaths テンプレートファイルのパスのリスト
     * @param enables 有効フラグ("true"/"false")のリスト
     * @param properties テンプレートプロパティ
     * @param select 編集する行
     */
    public TemplateEditDialog(ActivityTemplateDialog owner, List templates, List names,
            List filePaths, List enables, ActivityTemplateProperties properties, int select) {
        // The dialog is modal, so showing it blocks until OK succeeds or Cancel is pressed.
        super(owner, true);
        this.owner = owner;
        this.templates = templates;
        this.filePaths = filePaths;
        this.properties = properties;
        this.select = select;

        // templates, filePaths and enables are parallel lists indexed by row, so select must be a
        // valid index in each.
        ButtonModel template = (ButtonModel) templates.get(select);
        nameField = new JTextField(template.getTemplateName(), 20);
        pathField = new JTextField((String) filePaths.get(select), 20);
        enableBox = new JCheckBox(
                getLocalizedString("ui.edit_activity_template_dialog.enable.label"),
                Boolean.valueOf((String) enables.get(select)).booleanValue());

        JPanel labels = new JPanel(new GridLayout(0, 1));
        labels.add(new JLabel(getLocalizedString("ui.edit_activity_template_dialog.name.label")));
        labels.add(new JLabel(getLocalizedString("ui.edit_activity_template_dialog.file.label")));
        // The empty label keeps the checkbox aligned with the third grid row.
        labels.add(new JLabel(""));
        JPanel fields = new JPanel(new GridLayout(0, 1));
        fields.add(nameField);
        fields.add(pathField);
        fields.add(enableBox);
        JPanel mainPane = new JPanel(new BorderLayout());
        mainPane.add(labels, "West");
        mainPane.add(fields, "Center");

        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(mainPane, "Center");
        container.add(createButtonPanel(), "South");
        pack();
        setLocationRelativeTo(owner);
    }

    private JPanel createButtonPanel() {
        JButton okButton = new JButton(getLocalizedString("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(getLocalizedString("projectview.button.cancel.label"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JSeparator(), "North");
        panel.add(buttons, "South");
        return panel;
    }

    public void actionPerformed(ActionEvent event) {
        if ("OK".equals(event.getActionCommand())) {
            // A failed check keeps the dialog open so the entry can be corrected.
            if (apply()) {
                setVisible(false);
            }
        } else if ("Cancel".equals(event.getActionCommand())) {
            setVisible(false);
        }
    }

    /**
     * Writes the entry. A changed path must not be registered by another row and must name a
     * valid template file, as for Add; otherwise the dialog stays open and nothing is written.
     */
    private boolean apply() {
        String filePath = pathField.getText().trim();
        // An unchanged path skips the duplicate and format checks, so only the name and the
        // enabled flag are written.
        if (!filePath.equals(filePaths.get(select))) {
            for (int i = 0; i < filePaths.size(); i++) {
                // The edited row itself is excluded, so only another row holding the same path
                // counts as a duplicate.
                if (i != select && filePath.equals(filePaths.get(i))) {
                    MessageView.showDetail("app", "already_added_template_file.message");
                    return false;
                }
            }
            if (!owner.isValidTemplateFile(new File(filePath))) {
                MessageView.showError("app", "invalid_format_template.message");
                return false;
            }
            properties.setTemplatePath(select + 1, filePath);
            // A new path replaces the row's ButtonModel. The name set below then goes to the model
            // of the new file.
            templates.set(select, new ButtonModel(filePath, false));
        }
        // The enabled flag is written whether or not the path changed.
        properties.setTemplateEnable(select + 1, enableBox.isSelected());
        properties.store();

        // The model is read again after the replacement above, so a changed path gets the name on
        // its new model.
        ButtonModel template = (ButtonModel) templates.get(select);
        // The name is stored as typed, without trimming or a check for empty text.
        template.setTemplateName(nameField.getText());
        template.store();

        // The owner is refreshed only after both stores, so its table and views follow the saved
        // entry.
        owner.refreshTable();
        owner.reloadProperties();
        return true;
    }

    private String getLocalizedString(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            // A missing resource shows the key itself.
            return key;
        }
    }
}
