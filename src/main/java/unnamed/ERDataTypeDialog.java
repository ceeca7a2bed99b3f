package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateERDataTypeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteERDataTypeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.EditERDataTypeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.RestoreDefaultERDataTypeCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * ERのデータ型の一覧ダイアログ。
 * The data types of the current ER data type model, in a DataTypeTable; Add and Edit open a
 * DataTypeDialog and run CreateERDataType or EditERDataType, Delete runs DeleteERDataType and
 * Restore Default runs RestoreDefaultERDataType. Each change is made at once; Close closes.
 */
public class ERDataTypeDialog extends JDialog implements ActionListener {

    private DataTypeTable table;

    public ERDataTypeDialog(JFrame owner) {
        // The dialog is modal, so display(true) returns only after the dialog is hidden.
        super(owner, true);
        table = new DataTypeTable();
        // The table is filled before the layout is built, so it opens showing the current data
        // types.
        refreshTable();

        // Zero rows with four columns puts the four buttons in one row of equal width.
        JPanel buttons = new JPanel(new GridLayout(0, 4));
        buttons.add(createButton("projectview.button.add.label", "Add"));
        buttons.add(createButton("projectview.button.edit.label", "Edit"));
        buttons.add(createButton("projectview.button.delete.label", "Delete"));
        buttons.add(createButton("projectview.button.restore_default.label", "Restore"));
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(table), BorderLayout.CENTER);
        center.add(buttons, BorderLayout.SOUTH);

        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closePanel.add(createButton("projectview.button.close.label", "Close"));
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(closePanel, BorderLayout.SOUTH);

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setTitle(localize("ui.er_datatype_dialog.title"));
        setSize(600, 350);
        setLocationRelativeTo(owner);
    }

    public void display(boolean visible) {
        setVisible(visible);
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(localize(key));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    private void refreshTable() {
        // The current ER data type model is read again on each refresh, so changes made by Restore
        // Default show up too.
        table.setClassifiers(ElementUtil.getCurrentERDatatype().getAllOwnedElements());
    }

    /**
     * Edit and Delete act on the selected row and do nothing without one.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The row is read once, before any command runs; it is -1 when no row is selected.
        int row = table.getSelectedRow();
        if ("Add".equals(command)) {
            DataTypeDialog dialog = new DataTypeDialog(this, null);
            dialog.setVisible(true);
            if (dialog.isConfirmed()) {
                // The values come in order: name, length, precision, default length, definition.
                // getValues must return at least five entries.
                String[] values = dialog.getValues();
                CreateERDataTypeCommand create = new CreateERDataTypeCommand();
                create.setDataTypeName(values[0]);
                create.setDataTypeLength(values[1]);
                create.setPrecision(values[2]);
                create.setDefaultLength(values[3]);
                create.setDefinition(values[4]);
                CommandDispatcher.getInstance().execute(create);
            }
        } else if ("Edit".equals(command) && row != -1) {
            UClassifier classifier = table.getClassifier(row);
            DataTypeDialog dialog = new DataTypeDialog(this, classifier);
            dialog.setVisible(true);
            if (dialog.isConfirmed()) {
                EditERDataTypeCommand edit = new EditERDataTypeCommand();
                edit.setClassifier(classifier);
                // Edit passes the whole array, in the same order that Add unpacks it.
                edit.setValues(dialog.getValues());
                CommandDispatcher.getInstance().execute(edit);
            }
        } else if ("Delete".equals(command) && row != -1) {
            DeleteERDataTypeCommand delete = new DeleteERDataTypeCommand();
            delete.setTarget(table.getClassifier(row));
            CommandDispatcher.getInstance().execute(delete);
        } else if ("Restore".equals(command)) {
            CommandDispatcher.getInstance().execute(new RestoreDefaultERDataTypeCommand());
        } else if ("Close".equals(command)) {
            setVisible(false);
            // Close returns early and skips the refresh that every other path reaches.
            return;
        }
        // This also runs after a cancelled Add or Edit, and after an unknown command.
        refreshTable();
    }

    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // A missing resource shows the key itself instead of failing to build the dialog.
            return key;
        }
    }
}
