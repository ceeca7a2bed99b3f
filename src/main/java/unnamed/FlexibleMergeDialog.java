package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Singleton merge dialog that lists every merge item and lets the user choose, item by item,
 * whether the base or the reference is kept.
 */
public class FlexibleMergeDialog extends PersistentDialog {

    /**
     * The only instance. It is null before the first getInstance and again after each
     * closeInstance.
     */
    private static PersistentDialog dialog;
    private List shownItems;
    private ItemTableModel tableModel;

    /**
     * The arguments are used only when no instance exists. Later calls return the existing dialog
     * unchanged until closeInstance runs.
     */
    public static PersistentDialog getInstance(JFrame owner,
            List items,
            EntityRoot root1,
            EntityRoot root2,
            boolean readOnly) {
        if (dialog == null) {
            dialog = new FlexibleMergeDialog(owner, items, root1, root2, readOnly);
        }
        return dialog;
    }

    /**
     * Clears the instance so the next getInstance builds a fresh dialog with new items and roots.
     */
    public static void closeInstance() {
        if (dialog != null) {
            // Disposed before the field is cleared, so no window is left undisposed once the
            // reference is dropped.
            dialog.dispose();
            dialog = null;
        }
    }

    private FlexibleMergeDialog(JFrame owner,
            List items,
            EntityRoot sourceRoot,
            EntityRoot targetRoot,
            boolean readOnly) {
        // Items and roots are kept by PersistentDialog; initContents and setValueAt read items
        // from there.
        super(owner, items, sourceRoot, targetRoot, readOnly);
    }

    public void initContents() {
        // Hidden items are not shown; they keep the selection they already have.
        shownItems = new ArrayList();
        // Rows follow orderByCategoryAndFlag, not the order of items. Table row indexes are
        // indexes into shownItems.
        for (Iterator i = CompareItem.orderByCategoryAndFlag(items).iterator(); i.hasNext();) {
            CompareItem item = (CompareItem) i.next();
            if (!item.isHidden()) {
                shownItems.add(item);
            }
        }
        tableModel = new ItemTableModel();
        JTable table = new JTable(tableModel);
        // The check-box column is at most 80 pixels wide; the three text columns share the rest.
        table.getColumnModel().getColumn(0).setMaxWidth(80);

        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(new JScrollPane(table), BorderLayout.CENTER);
        pnlCenter.add(createButtonPanel(), BorderLayout.SOUTH);

        Container pane = getContentPane();
        pane.add(pnlCenter);
    }

    private JPanel createButtonPanel() {
        // GridLayout with no arguments puts the buttons in one row of equal-width cells.
        JPanel pnlButtons = new JPanel(new GridLayout());
        // ＯＫボタンの作成
        JButton btnOk = new JButton(translate("projectview.button.ok.label"));
        btnOk.setToolTipText(translate("projectview.button.ok.tooltip"));
        // actionPerformed matches these commands, not the translated labels, so a change in
        // translation cannot break the match.
        btnOk.setActionCommand("OK");
        btnOk.addActionListener(this);
        // キャンセルボタンの作成
        JButton btnCancel = new JButton(translate("projectview.button.cancel.label"));
        btnCancel.setToolTipText(translate("projectview.button.cancel.tooltip"));
        btnCancel.setActionCommand("Cancel");
        btnCancel.addActionListener(this);

        // On macOS, Cancel is placed before OK.
        if (ResourceManager.isMacOs()) {
            pnlButtons.add(btnCancel);
            pnlButtons.add(btnOk);
        } else {
            pnlButtons.add(btnOk);
            pnlButtons.add(btnCancel);
        }
        return pnlButtons;
    }

    public void actionPerformed(ActionEvent e) {
        // Any other command is ignored and leaves the dialog open.
        String action = e.getActionCommand();
        // The caller reads isConfirmed from its own reference after this dialog is closed.
        if ("OK".equals(action)) {
            // Only OK stores the bounds, so a cancelled dialog keeps the size and place that were
            // saved before.
            saveBounds();
            confirmed = true;
            setVisible(false);
            // After this, getInstance builds a new dialog, but the caller's reference still
            // answers isConfirmed.
            FlexibleMergeDialog.closeInstance();
        } else if ("Cancel".equals(action)) {
            confirmed = false;
            setVisible(false);
            FlexibleMergeDialog.closeInstance();
        }
    }

    public Dimension getDefaultSize() {
        return new Dimension(700, 450);
    }

    /**
     * Keys in the order width, height, x, y; getDefaultSize gives 700 x 450.
     */
    public String[] getSettingKeys() {
        return new String[] {
                "ui.flexibleMergeDialog.size.width",
                "ui.flexibleMergeDialog.size.height",
                "ui.flexibleMergeDialog.location.x",
                "ui.flexibleMergeDialog.location.y"
            };
    }

    /**
     * One row per shown item: the keep-base choice, the item's label, the base and the reference.
     */
    private class ItemTableModel extends AbstractTableModel {

        /**
         * Translated once per model. The order matches getValueAt: 0 keep-base choice, 1 label, 2
         * base, 3 reference.
         */
        private final String[] columnNames = {
                translate("ui.flexible_merge_dialog.column.keep_base.label"),
                translate("ui.flexible_merge_dialog.column.item.label"),
                translate("ui.flexible_merge_dialog.column.base.label"),
                translate("ui.flexible_merge_dialog.column.reference.label")
            };

        public int getRowCount() {
            return shownItems.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Class getColumnClass(int column) {
            // Declaring Boolean for column 0 makes JTable render and edit that column as a check
            // box.
            return column == 0 ? Boolean.class : String.class;
        }

        public Object getValueAt(int row, int column) {
            CompareItem item = (CompareItem) shownItems.get(row);
            switch (column) {
            case 0:
                return Boolean.valueOf(item.isSelected());
            case 1:
                return item.getLabel();
            case 2:
                return item.getLeftText();
            // Column 3, and any higher index, gives the reference text.
            default:
                return item.getRightText();
            }
        }

        /**
         * Inactive and non-editable items cannot be changed by the user.
         */
        public boolean isCellEditable(int row, int column) {
            CompareItem item = (CompareItem) shownItems.get(row);
            // Only the check box can ever be edited; the label, base and reference cells are
            // read-only.
            return column == 0 && item.isActive() && item.isEditable();
        }

        /**
         * The choice also moves the items that must survive together with this one, so every row
         * is redrawn.
         */
        public void setValueAt(Object value, int row, int column) {
            CompareItem item = (CompareItem) shownItems.get(row);
            // The full item list is passed, not shownItems, so the change can reach items that
            // have no row here.
            item.applySelection(((Boolean) value).booleanValue(), items);
            // fireTableCellUpdated for this cell alone would leave the other changed rows stale.
            fireTableDataChanged();
        }
    }
}
