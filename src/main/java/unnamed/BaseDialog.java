package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Modal chooser dialog: subclasses build their content in buildContent, which the constructor
 * calls, and put the OK/Cancel row from createButtonPanel under it. After the dialog closes,
 * isConfirmed tells whether OK was pressed and getSelectedElements returns what was chosen.
 */
public class BaseDialog extends JDialog implements ActionListener {

    /**
     * True when the chooser also lists the elements it hides by default, such as ER models.
     */
    protected boolean showAll;

    /**
     * True when the chooser shows a comment box under its content.
     */
    protected boolean showComment;

    protected JPanel mainPanel;

    protected ContentPanel contentPanel;

    /**
     * The panel a subclass puts at the centre of its content (the history dialog's table).
     */
    protected JPanel dialogPanel;

    /**
     * The OK and Cancel buttons of a subclass that makes its own button row.
     */
    protected JButton okButton;

    protected JButton cancelButton;

    /**
     * Set only in actionPerformed, so closing the dialog any other way leaves the value from
     * before.
     */
    private boolean confirmed = false;

    public BaseDialog(JFrame owner) {
        this(owner, false, false);
    }

    public BaseDialog(JFrame owner, boolean showAll, boolean showComment) {
        // Always modal: setVisible(true) blocks until the dialog is hidden.
        super(owner, true);
        this.showAll = showAll;
        this.showComment = showComment;
        // Runs before subclass field initializers, so a subclass field with its own initializer
        // overwrites whatever buildContent assigned to it.
        buildContent();
    }

    /**
     * Builds the dialog's content. It runs inside the constructor, before the subclass's own
     * field initializers.
     */
    public void buildContent() {
    }

    public JPanel createButtonPanel() {
        // These are local buttons; the okButton and cancelButton fields are left unset by this
        // method.
        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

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

    /**
     * OK confirms and Cancel does not; both close the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        // Any action command other than "OK" also closes the dialog unconfirmed.
        confirmed = "OK".equals(e.getActionCommand());
        setVisible(false);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * The diagrams selected in the content panel. Choosers of other elements override this.
     */
    public List getSelectedElements() {
        // contentPanel is never set in this class; a subclass must set it before this is called,
        // or a NullPointerException is thrown.
        return contentPanel.getSelectedDiagrams();
    }

    protected static String localize(String key) {
        try {
            // A missing key shows the key itself as the label instead of failing.
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
