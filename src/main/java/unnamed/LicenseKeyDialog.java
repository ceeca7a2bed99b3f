package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog in which the user enters the organization, the name and the license key of the
 * Think edition. getChoice reports the button: 1 for OK, or 2 for cancel or if closed without a
 * button. getInput returns the three entries.
 */
public class LicenseKeyDialog extends JDialog
    implements ActionListener {

    /**
     * Starts at 2, so closing the window without pressing a button reports cancel.
     */
    private int choice = 2;

    private JTextField organizationField = new JTextField(30);

    private JTextField nameField = new JTextField(30);

    private JTextField keyField = new JTextField(30);

    public LicenseKeyDialog(Frame frame) {
        // Modal: setVisible(true) returns only after dispose, and then getChoice and getInput can
        // be read.
        super(frame, true);

        // 入力パネル設定
        JPanel inputPanel = buildInputPanel();
        // ボタンパネル設定
        JPanel buttonPanel = buildButtonPanel();

        // ダイアログ設定
        Container content = getContentPane();
        this.setTitle(ResourceManager.getInstance().getString("ui.license_management_dialog.title"));
        content.setLayout(new BorderLayout());
        content.add(inputPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the dialog to the 30-column fields before it is centred on the frame.
        pack();
        setLocationRelativeTo(frame);
    }

    private JPanel buildInputPanel() {
        // Three rows of label and field; the grid is filled row by row in add order.
        JPanel panel = new JPanel(new GridLayout(3, 2));
        panel.add(new JLabel(ResourceManager.getInstance().getString("product.user.company.label")));
        panel.add(organizationField);
        panel.add(new JLabel(ResourceManager.getInstance().getString("product.user.name.label")));
        panel.add(nameField);
        panel.add(new JLabel(ResourceManager.getInstance().getString("ui.license_key_dialog.key.label")));
        panel.add(keyField);
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel();

        JButton okButton = new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        // On macOS the cancel button comes first; on other systems it comes last.
        if (ResourceManager.isMacOs()) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }
        // Enter in a field presses OK through the default button.
        getRootPane().setDefaultButton(okButton);
        return panel;
    }

    public int getChoice() {
        return choice;
    }

    /**
     * Returns the organization, the name and the license key, each trimmed.
     */
    public String[] getInput() {
        // Read at call time, so this works after dispose. Trimming turns an entry of blanks into
        // an empty string.
        return new String[] {
            organizationField.getText().trim(),
            nameField.getText().trim(),
            keyField.getText().trim()
        };
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Any command other than "OK" counts as cancel.
        if (command.equals("OK")) {
            choice = 1;
        } else {
            choice = 2;
        }
        // Disposing ends the modal wait in the caller.
        dispose();
    }
}
