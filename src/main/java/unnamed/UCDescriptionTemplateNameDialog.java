/*
 * Modal dialog for naming a use case description template, with a name field, an error line, and
 * OK and Cancel buttons. Each key release checks the field, showing an error and disabling OK when
 * the field is empty or matches another template's name. OK and Cancel only record confirmed and
 * hide the dialog, so the caller shows it and, after setVisible returns, reads isConfirmed and
 * getEnteredName.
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

public class UCDescriptionTemplateNameDialog extends JDialog implements
        ActionListener {

    private JTextField nameField;
    private JLabel errorLabel;
    private JButton okButton;

    /**
     * Set true by OK and false by Cancel; closing the window another way leaves it as last set,
     * initially false.
     */
    private boolean confirmed;

    /**
     * The template being named; it is excluded from the duplicate check, so keeping its current
     * name is allowed.
     */
    private Template template;
    private List templates;

    /** コンストラクタ */
    public UCDescriptionTemplateNameDialog(JDialog parent, Template template, List templates) {
        // Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
        super(parent, true);

        this.template = template;
        this.templates = templates;

        JPanel namePanel = createNamePanel();
        JPanel buttonPanel = createButtonPanel();
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(namePanel, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // The fixed 300 x 150 size replaces the size pack just computed.
        setSize(300, 150);
        setLocationRelativeTo(parent);
        // Setting the text fires no key event, so no check runs here and OK stays enabled until
        // the first key release.
        nameField.setText(template.getName());
    }

    /** パネル作成 */
    private JPanel createNamePanel() {
        JLabel templateNameLabel = new JLabel(
                translate("ui.new_usecase_description_template_dialog.text.template_name.label"));

        errorLabel = new JLabel();
        errorLabel.setForeground(Color.red);

        nameField = new JTextField();
        nameField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent evt) {
            }

            @Override
            public void keyPressed(KeyEvent evt) {
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                // Emptiness is tested first so it gets its own message, distinct from the
                // duplicate message.
                if (getNameField(UCDescriptionTemplateNameDialog.this).getText().equals("")) {
                    getErrorLabel(UCDescriptionTemplateNameDialog.this).setText(
                            localize("ui.usecase_description_template_dialog.template_name_null.label"));
                    getOkButton(UCDescriptionTemplateNameDialog.this).setEnabled(false);

                } else if (checkNameAvailable(
                        UCDescriptionTemplateNameDialog.this,
                        getNameField(UCDescriptionTemplateNameDialog.this).getText())) {
                    // A free name clears the error and re-enables OK.
                    getErrorLabel(UCDescriptionTemplateNameDialog.this).setText("");
                    getOkButton(UCDescriptionTemplateNameDialog.this).setEnabled(true);
                } else {
                    getErrorLabel(UCDescriptionTemplateNameDialog.this).setText(
                            localize("ui.usecase_description_template_dialog.same_template_name.label"));
                    getOkButton(UCDescriptionTemplateNameDialog.this).setEnabled(false);
                }
            }
        });

        // パネル
        JPanel panel = new JPanel(new GridLayout(3, 0));
        // The grid has three rows: caption, then field, then error line.
        panel.add(templateNameLabel);
        panel.add(nameField);
        panel.add(errorLabel);

        return panel;
    }

    /** OKボタンとCancelボタンを生成する */
    private JPanel createButtonPanel() {
        // OKボタン
        okButton = new JButton(
                translate("projectview.button.ok.label"));
        okButton.setToolTipText(
                translate("projectview.button.ok.tooltip"));
        // The action commands, not which button was pressed, select the branch in actionPerformed.
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        // Cancelボタン
        JButton cancelButton = new JButton(
                translate("projectview.button.cancel.label"));
        cancelButton.setToolTipText(
                translate("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        // ＯＫ＆Ｃａｎｃｅｌボタンのパネル
        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        subPanel.add(okButton);
        subPanel.add(cancelButton);

        // スタイルパネル
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttonPanel.add(subPanel, BorderLayout.SOUTH);

        return buttonPanel;
    }

    /** ボタン押下時処理*/
    public void actionPerformed(ActionEvent evt) {
        // Both buttons only hide the dialog, so its fields stay readable afterwards.
        if ("OK".equals(evt.getActionCommand())) {
            confirmed = true;
            setVisible(false);

        } else if ("Cancel".equals(evt.getActionCommand())) {
            confirmed = false;
            setVisible(false);
        }
    }

    /** 言語リソースの照会 */
    private static String translate(String key) {
        // A missing resource key falls back to the key text itself.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** 重複チェック */
    private boolean isNameAvailable(String name) {
        //空白チェック
        if (name == null || name.equals("")) {
            // Null and empty names are rejected before the list is searched.
            return false;
        }

        //重複チェック
        for (Iterator i = templates.iterator(); i.hasNext();) {
            Template tmpl = (Template) i.next();
            // The edited template is skipped by identity and names compare case-sensitively: with
            // templates A and B while editing B, typing A is refused, and typing B or a is
            // accepted.
            if (tmpl != template && tmpl.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getEnteredName() {
        // Returns the raw field text, untrimmed.
        return nameField.getText();
    }

    /**
     * These static helpers give the anonymous key listener in createNamePanel access to the
     * dialog's private fields and checks.
     */
    public static JTextField getNameField(UCDescriptionTemplateNameDialog templateNameDialog2) {
        return templateNameDialog2.nameField;
    }

    public static String localize(String key) {
        return translate(key);
    }

    public static JLabel getErrorLabel(UCDescriptionTemplateNameDialog templateNameDialog2) {
        return templateNameDialog2.errorLabel;
    }

    public static JButton getOkButton(UCDescriptionTemplateNameDialog templateNameDialog2) {
        return templateNameDialog2.okButton;
    }

    public static boolean checkNameAvailable(UCDescriptionTemplateNameDialog templateNameDialog2, String name) {
        return templateNameDialog2.isNameAvailable(name);
    }

}
