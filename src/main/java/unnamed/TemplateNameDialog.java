/*
 * Provides a modal dialog for naming a style template. After every key release, the name field is
 * re-checked: an empty name and a name already used by another template in the list both show a
 * red error and disable OK, and any other name clears the error and enables OK. OK and Cancel both
 * hide the dialog and record whether it was confirmed. The caller reads isConfirmed and
 * getTemplateName after the dialog returns. The static accessors at the end let the anonymous key
 * listener reach the private fields and the uniqueness check.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Template;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class TemplateNameDialog extends JDialog implements ActionListener {

    /**
     * 名前フィールド
     */
    private JTextField nameField;

    /**
     * エラーラベル
     */
    private JLabel errorLabel;

    /**
     * ＯＫボタン
     */
    private JButton okButton;

    /**
     * 確定されたかどうか。
     */
    private boolean confirmed;

    /**
     * 編集中のテンプレート。
     */
    private Template template;

    /**
     * テンプレートリスト。
     */
    private List templates;

    /**
     * コンストラクタです。
     *
     * @param parent    親ウィンドウ
     * @param template  編集中のテンプレート。
     * @param templates テンプレートリスト。
     */
    public TemplateNameDialog(JDialog parent, Template template, List templates) {
        // The dialog is modal, so a caller's setVisible(true) blocks until OK or Cancel hides it.
        super(parent, true);
        this.template = template;
        this.templates = templates;

        JPanel namePanel = createNamePanel();

        JPanel buttonPanel = createButtonPanel();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(namePanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // Setting the size after pack replaces the packed size with a fixed 300 by 150.
        setSize(300, 150);
        setLocationRelativeTo(parent);
        // Setting the text in code does not fire the key listener, so the error label and OK
        // button stay as built until the first key release.
        nameField.setText(template.getName());
    }

    /**
     * 名前パネルを返します。
     *
     * @return 名前パネル。
     */
    private JPanel createNamePanel() {
        JLabel nameLabel = new JLabel(translate("ui.new_mindmap_style_template_dialog.text.template_name.label"));

        errorLabel = new JLabel();
        errorLabel.setForeground(Color.red);

        nameField = new JTextField();
        nameField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // For example, with templates "A" and "B" while editing "A": typing "B" shows the
                // duplicate error, while typing "A" passes because the edited template is skipped.
                if (getNameField(TemplateNameDialog.this).getText().equals("")) {
                    getErrorLabel(TemplateNameDialog.this).setText(localize("ui.mindmap_style_template_dialog.template_name_null.label"));
                    getOkButton(TemplateNameDialog.this).setEnabled(false);
                } else if (isNameUnique(TemplateNameDialog.this, getNameField(TemplateNameDialog.this).getText())) {
                    getErrorLabel(TemplateNameDialog.this).setText("");
                    getOkButton(TemplateNameDialog.this).setEnabled(true);
                } else {
                    getErrorLabel(TemplateNameDialog.this).setText(localize("ui.mindmap_style_template_dialog.same_template_name.label"));
                    getOkButton(TemplateNameDialog.this).setEnabled(false);
                }
            }
        });

        // Three rows with a computed column count give a single column of label, field and error
        // text.
        JPanel namePanel = new JPanel(new GridLayout(3, 0));
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        namePanel.add(errorLabel);

        return namePanel;
    }

    /**
     * ボタンパネルを返します。
     *
     * @return ボタンパネル。
     */
    private JPanel createButtonPanel() {
        okButton = new JButton(translate("projectview.button.ok.label"));
        okButton.setToolTipText(translate("projectview.button.ok.tooltip"));
        // The action commands are what actionPerformed compares, not the localized button labels.
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(translate("projectview.button.cancel.label"));
        cancelButton.setToolTipText(translate("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(okButton);
        panel.add(cancelButton);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        // A separator is drawn above the right-aligned row of buttons.
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttonPanel.add(panel, BorderLayout.SOUTH);

        return buttonPanel;
    }

    /**
     * アクションを実行します。
     *
     * @param e アクションイベント。
     */
    public void actionPerformed(ActionEvent e) {
        // Both buttons only hide the dialog; it is not disposed here. Any other action command is
        // ignored.
        if ("OK".equals(e.getActionCommand())) {
            confirmed = true;
            setVisible(false);
        } else if ("Cancel".equals(e.getActionCommand())) {
            confirmed = false;
            setVisible(false);
        }
    }

    /**
     * リソース文字列を返します。見つからなければキーを返します。
     *
     * @param key プロパティキーです。
     */
    private static String translate(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // If the resource key is missing, the key itself is shown instead of failing.
            return key;
        }
    }

    /**
     * 編集中のテンプレート名が重複していなければ、trueを返します。
     *
     * @param templateName 編集中のテンプレート名です。
     * @return 重複していなければtrue、重複していたらfalseを返します。
     */
    private boolean isUniqueName(String templateName) {
        // Null and empty names are never unique.
        if (templateName == null || templateName.equals("")) {
            return false;
        }
        for (Iterator ite = templates.iterator(); ite.hasNext(); ) {
            Template temp = (Template) ite.next();
            // The template being edited is skipped by identity, so keeping its current name counts
            // as unique. Names are compared case-sensitively.
            if (temp == template) {
                continue;
            }
            if (temp.getName().equals(templateName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 確定されたかどうかのフラグを返します。
     *
     * @return 確定されたかどうかのフラグ。
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * 名前を返します。
     *
     * @return 名前。
     */
    public String getTemplateName() {
        return nameField.getText();
    }

    /**
     * These static helpers give the anonymous key listener access to private state.
     */
    public static JTextField getNameField(TemplateNameDialog x) {
        return x.nameField;
    }

    public static String localize(String key) {
        return translate(key);
    }

    public static JLabel getErrorLabel(TemplateNameDialog x) {
        return x.errorLabel;
    }

    public static JButton getOkButton(TemplateNameDialog x) {
        return x.okButton;
    }

    public static boolean isNameUnique(TemplateNameDialog x, String name) {
        return x.isUniqueName(name);
    }
}
