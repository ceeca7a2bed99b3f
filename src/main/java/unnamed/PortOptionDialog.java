/*
 * Asks in a modal dialog whether to modify a name or create something new, with labels for either
 * the provided or the required variant. The caller reads the answer through getChoice. The
 * constructor builds a radio pair whose labels depend on kind, plus a row with OK and Cancel.
 * actionPerformed stores 0 for modify, 1 for create, or JOptionPane.CANCEL_OPTION, then disposes
 * the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class PortOptionDialog extends JDialog
    implements ActionListener {

    private JRadioButton modifyRadio;
    private JRadioButton createRadio;

    private int choice;
    private int kind;

    public PortOptionDialog(JFrame frame, boolean restrict, int kind) {
        super(frame, true);
        this.kind = kind;
        // Cancel is the default, so closing the window without pressing a button also reports
        // CANCEL_OPTION.
        choice = JOptionPane.CANCEL_OPTION;

        // オプションパネル設定
        JPanel optionPanel = buildOptionPanel(restrict);

        // ボタンパネル設定
        JPanel buttonPanel = buildButtonPanel();

        // ダイアログ設定
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(optionPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setTitle(localize("ui.port_option_dialog.title"));
        pack();
        setLocationRelativeTo(frame);
    }

    private JPanel buildOptionPanel(boolean restrict) {
        // 0: provided, 1: required
        if (kind == 0) {
            modifyRadio = new JRadioButton(localize("ui.port_option_dialog.text.modify_provided_name_option.label"));
            createRadio = new JRadioButton(localize("ui.port_option_dialog.text.create_provided_new_option.label"));
        } else if (kind == 1) {
            modifyRadio = new JRadioButton(localize("ui.port_option_dialog.text.modify_require_name_option.label"));
            createRadio = new JRadioButton(localize("ui.port_option_dialog.text.create_require_new_option.label"));
        }
        // kind must be 0 or 1. Any other value leaves both radios null, and
        // createRadio.setSelected then throws NullPointerException.
        ButtonGroup group = new ButtonGroup();
        group.add(modifyRadio);
        group.add(createRadio);
        // Create is preselected, so pressing OK straight away yields 1.
        createRadio.setSelected(true);

        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(createRadio);

        // The modify option is shown only when restrict is true. When it is hidden it cannot be
        // selected, so OK always yields 1.
        if (restrict) {
            panel.add(modifyRadio);
        }

        return panel;
    }

    private JPanel buildButtonPanel() {

        // OKボタン生成
        JButton btn = new JButton(localize("projectview.button.ok.label"));
        btn.setActionCommand("OK");
        btn.addActionListener(this);
        JButton okButton = btn;

        // Cancelボタン生成
        btn = new JButton(localize("projectview.button.cancel.label"));
        btn.setActionCommand("Cancel");
        btn.addActionListener(this);
        JButton cancelButton = btn;

        // ボタンパネル生成
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(okButton);
        panel.add(cancelButton);

        // A separator on top divides the options from the right-aligned OK and Cancel buttons.
        JPanel base = new JPanel(new BorderLayout());
        base.add(new JSeparator(), BorderLayout.NORTH);
        base.add(panel, BorderLayout.SOUTH);

        return base;
    }

    /**
     * Falls back to the key itself when the resource is missing, so the dialog shows the raw key
     * instead of throwing.
     */
    private static String localize(String key) {
        String text = null;
        try {
            text = ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            text = key;
        }
        return text;
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("OK")) {
            // Any command other than OK, which here means Cancel, reports CANCEL_OPTION.
            choice = (modifyRadio.isSelected()) ? 0 : 1;
        } else {
            choice = JOptionPane.CANCEL_OPTION;
        }
        dispose();
    }

    /**
     * Get the user's choice.
     */
    public int getChoice() {
        return choice;
    }
}
