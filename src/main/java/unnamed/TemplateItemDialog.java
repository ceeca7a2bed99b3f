package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * ユースケース記述テンプレートの一つの項目を入力するダイアログ。
 *
 * Modal dialog for adding (item null) or editing one item of a use case description template.
 * After it is hidden the caller reads isAccepted and getValues. The tag of an edited item is shown
 * but cannot be changed. OK is enabled only with a non-empty tag and a numeric line height.
 */
public class TemplateItemDialog extends JDialog implements ActionListener {

    /** 種類のコンボに並べるオプション名 */
    private static final String[] OPTIONS = {
        "none", "actor_name", "usecase_name", "usecase_variation_name", "usecase_level",
        "sub_usecase_name"
    };

    private JTextField tagField;
    private JTextField labelField;
    private JComboBox typeCombo;
    private JTextField lineHeightField;
    private JTextField initialValueField;
    private JTextField descriptionField;
    private JLabel errorLabel;
    private JButton okButton;

    private boolean accepted;

    /** 編集する項目、追加の場合 null */
    private UCDescriptionTemplateItem item;

    /**
     * コンストラクタ
     *
     * @param parent 親ダイアログ
     * @param item 編集する項目、追加の場合 null
     * @param template 項目を持つテンプレート
     */
    public TemplateItemDialog(JDialog parent, UCDescriptionTemplateItem item,
            UCDescriptionTemplate template) {
        // The dialog is modal, so the caller reads isAccepted and getValues after showing it
        // returns.
        super(parent, true);
        this.item = item;

        JPanel itemPanel = createItemPanel();
        JPanel buttonPanel = createButtonPanel();
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(itemPanel, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        // loadItem runs before refreshOkButton so the OK state and error text match the loaded
        // values. For a new item the empty tag disables OK from the start.
        loadItem();
        refreshOkButton();
        pack();
        setLocationRelativeTo(parent);
    }

    /** 入力欄のパネルを作成する */
    private JPanel createItemPanel() {
        tagField = new JTextField(20);
        labelField = new JTextField(20);
        typeCombo = new JComboBox();
        for (int i = 0; i < OPTIONS.length; i++) {
            // The combo holds localized labels, not option names. getValues returns the label, and
            // loadItem selects by the same label.
            typeCombo.addItem(localize(
                    "ui.usecase_description_template_dialog.option." + OPTIONS[i] + ".label"));
        }
        lineHeightField = new JTextField(20);
        initialValueField = new JTextField(20);
        descriptionField = new JTextField(20);
        errorLabel = new JLabel();
        errorLabel.setForeground(Color.red);

        // The OK state follows the two fields that the caller parses.
        KeyAdapter checker = new KeyAdapter() {
            // Only typing runs the check. Text set without a key event, as in loadItem, needs
            // refreshOkButton called directly, as the constructor does.
            public void keyReleased(KeyEvent evt) {
                refreshOkButton();
            }
        };
        tagField.addKeyListener(checker);
        lineHeightField.addKeyListener(checker);

        JPanel labels = new JPanel(new GridLayout(0, 1));
        JPanel fields = new JPanel(new GridLayout(0, 1));
        addRow(labels, fields, "projectview.table.header.item.label", tagField);
        addRow(labels, fields, "projectview.table.header.label.label", labelField);
        addRow(labels, fields, "projectview.table.header.type.label", typeCombo);
        addRow(labels, fields, "projectview.table.header.initial_height.label", lineHeightField);
        // The initial value is offered only where the template table shows it.
        if (UCDescriptionTemplate.isShowInitValue()) {
            addRow(labels, fields, "projectview.table.header.initial_value.label",
                    initialValueField);
        }
        addRow(labels, fields, "projectview.table.header.description.label", descriptionField);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(labels, BorderLayout.WEST);
        panel.add(fields, BorderLayout.CENTER);
        panel.add(errorLabel, BorderLayout.SOUTH);
        return panel;
    }

    private void addRow(JPanel labels, JPanel fields, String key, java.awt.Component field) {
        labels.add(new JLabel(translate(key)));
        fields.add(field);
    }

    /** OKボタンとCancelボタンを生成する */
    private JPanel createButtonPanel() {
        okButton = new JButton(translate("projectview.button.ok.label"));
        okButton.setToolTipText(translate("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(translate("projectview.button.cancel.label"));
        cancelButton.setToolTipText(translate("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        subPanel.add(okButton);
        subPanel.add(cancelButton);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttonPanel.add(subPanel, BorderLayout.SOUTH);
        return buttonPanel;
    }

    /**
     * Fills the fields from the edited item. A new item starts with an empty tag, the "none" type
     * and the line height 1.
     */
    private void loadItem() {
        if (item == null) {
            // Only the line height needs a starting value, because the combo already selects its
            // first option, "none".
            lineHeightField.setText("1");
            return;
        }
        tagField.setText(item.getKey());
        // The tag identifies the existing item, so it is read-only while editing.
        tagField.setEditable(false);
        labelField.setText(item.getLabel());
        // A label not in the combo leaves the selection unchanged.
        typeCombo.setSelectedItem(localize(
                "ui.usecase_description_template_dialog.option." + item.getOption() + ".label"));
        lineHeightField.setText(String.valueOf(item.getInitialLineHeight()));
        initialValueField.setText(item.getInitialValue());
        descriptionField.setText(item.getDescription());
    }

    /** 入力に応じてOKボタンの有効・無効を切り替える */
    private void refreshOkButton() {
        // The tag is checked first, so its error shows even when the line height is also invalid.
        if (tagField.getText().trim().equals("")) {
            errorLabel.setText(localize("ui.usecase_description_template_dialog.item_null.label"));
            okButton.setEnabled(false);
        } else if (!isNumber(lineHeightField.getText().trim())) {
            errorLabel.setText(localize(
                    "ui.usecase_description_template_dialog.invalid_line_height.label"));
            okButton.setEnabled(false);
        } else {
            errorLabel.setText("");
            okButton.setEnabled(true);
        }
    }

    private boolean isNumber(String text) {
        try {
            // Only positive integers pass. "0", "-1", "1.5" and "" are rejected.
            return Integer.parseInt(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return OKで閉じた場合 true
     */
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * 入力値を返す。
     *
     * @return tag suffix, label, type label, line height, initial value and description, in that
     *         order
     */
    public String[] getValues() {
        // The tag and line height are trimmed as in the check. The other fields are returned as
        // typed.
        return new String[] {
            tagField.getText().trim(),
            labelField.getText(),
            (String) typeCombo.getSelectedItem(),
            lineHeightField.getText().trim(),
            initialValueField.getText(),
            descriptionField.getText()
        };
    }

    /** ボタン押下時処理 */
    public void actionPerformed(ActionEvent evt) {
        if ("OK".equals(evt.getActionCommand())) {
            // accepted is set before hiding so the caller sees it when the modal call returns.
            accepted = true;
            setVisible(false);
        } else if ("Cancel".equals(evt.getActionCommand())) {
            // Closing the window without a button leaves accepted as it was, which is false for a
            // new dialog.
            accepted = false;
            setVisible(false);
        }
    }

    /**
     * Uses the general resources, while localize reads the project view messages. Both return the
     * key for a missing entry.
     */
    private static String translate(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Because a missing key returns the key itself, the combo entries and loadItem's lookup still
     * match.
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
