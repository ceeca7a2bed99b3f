/*
 * Shows a modal dialog listing interface dependencies, each with an editable show flag, and
 * reports which ones the user chose. The caller passes a map from each UDependency to its initial
 * Boolean flag. The constructor turns each entry into a row of flag, first supplier classifier and
 * a provided or required label. The header can re-sort the rows and buttons can set all flags at
 * once. On OK each row is matched back to its dependency and written into selections. After the
 * dialog closes, the caller reads getResult and then getSelections.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/*
 * Modal dialog that lists dependencies on interfaces (provided or required)
 * and lets the user choose which of them to show.
 *
 * methods - constructor - takes the dependencies with their initial show state
 * actionPerformed - standard
 * getResult - standard
 * getSelections - returns map of dependencies to their chosen show state
 */
public class ShowInterfaceDialog extends JDialog implements ActionListener {

    /**
     * Starts as CANCEL_OPTION, so closing the window without pressing a button still reports
     * cancel.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    /**
     * Keys are UDependency objects and values are their initial Boolean show state; read by both
     * buildRows and findDependency.
     */
    private Map dependencies;
    /**
     * Filled only when OK is pressed, so it stays empty after a cancel.
     */
    private Map selections = new HashMap();

    private HistoryTableModel tableModel;

    /**
     * These are computed once at class load through localize, so a missing key shows the key text
     * itself as the header.
     */
    private static final String showHeaderLabel = localize("projectview.table.header.show.label");
    private static final String nameHeaderLabel = localize("projectview.table.header.name.label");
    private static final String typeHeaderLabel = localize("projectview.table.header.type.label");
    private static final String headers[]
            = {showHeaderLabel, nameHeaderLabel, typeHeaderLabel};

    private static final String providedLabel = localize("projectview.provided.label");
    private static final String requiredLabel = localize("projectview.required.label");

    /**
     * インスタンスを構築します。
     *
     * @param owner 親フレーム
     */
    public ShowInterfaceDialog(JFrame owner, Map dependencies) {
        super(owner, true);

        // Must be assigned before buildTable, because buildRows reads this map.
        this.dependencies = dependencies;

        JScrollPane reservePanel = buildTable();
        JPanel buttonPanel = buildButtonPanel();

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(reservePanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);

        setTitle(localize("ui.show_interface_dialog.title"));
        // pack sizes the dialog before setLocationRelativeTo, so centring over the owner uses the
        // real size.
        pack();
        setLocationRelativeTo(owner);
    }

    private JScrollPane buildTable() {

        this.tableModel = new HistoryTableModel(buildRows(), headers) {

            // Only column 0, the show flag, can be edited; the name and type columns are
            // read-only.
            public boolean isCellEditable(int row, int col) {
                if (col == 0) {
                    return true;
                } else {
                    return false;
                }
            }

            ;
        };

        JTable table = new JTable(this.tableModel);

        /*
        * This listener changes sort order when the headers are clicked
        */
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                //do nothing if double click
                if (e.getClickCount() > 1) {
                    // A double click arrives as further events with a click count above one, so
                    // only the first click of a burst re-sorts.
                    return;
                }

                if (e.getSource() instanceof JTableHeader) {
                    JTableHeader header = (JTableHeader) (e.getSource());
                    int col = header.columnAtPoint(e.getPoint());
                    // columnAtPoint gives -1 when the click lands past the last column, and an
                    // empty table is left unsorted.
                    if ((e.getClickCount() == 1) && (col != -1)
                            && ShowInterfaceDialog.this.tableModel.getDataVector().isEmpty() != true) {
                        ShowInterfaceDialog.this.tableModel.sortByColumn(col);
                    }
                }
            }
        });

        configureColumns(table);

        return new JScrollPane(table);
    }

    private void configureColumns(JTable table) {

        // getColumn looks columns up by their header text, so these labels must be the same
        // strings passed to the model in headers.
        table.getColumn(showHeaderLabel).setPreferredWidth(40);
        table.getColumn(nameHeaderLabel).setPreferredWidth(300);
        table.getColumn(typeHeaderLabel).setPreferredWidth(60);

        /*
         * Create a cell renderer to display the name of the element
         * of the row along with namespace if needed to disambiguate
         */
        DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {

                super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                // Replaces the default toString text so classifiers from another namespace can be
                // told apart.
                setText(toDisplayText(value));
                return this;
            }

            private String toDisplayText(Object value) {
                String disp = value.toString();

                if (value instanceof UClassifier) {
                    UModelElement ns = ((UModelElement) value).getNamespace();
                    // The namespace is appended only when it is set and is not the current model,
                    // for example "X - a.b" where a.b is the namespace's full name with "."
                    // separators.
                    if (ns != null && ns != ElementUtil.getCurrentModel()) {
                        String nsfname = ns.getFullNameWithoutRoot(".");

                        disp = disp + " - " + nsfname;
                    }
                }
                return disp;
            }
        };

        table.getColumn(nameHeaderLabel).setCellRenderer(nameRenderer);
    }

    private Object[][] buildRows() {
        List list = new ArrayList();

        Iterator iter = this.dependencies.keySet().iterator();

        while (iter.hasNext()) {
            UDependency dep = (UDependency) iter.next();
            Boolean status = (Boolean) this.dependencies.get(dep);
            // Only the first supplier is shown; this cast expects it to be a UClassifier.
            UClassifier target = (UClassifier) (dep.getSupplier()).get(0);

            String type;
            // A row is labelled provided only when the dependency is a UUsage and also has the
            // realize stereotype; every other dependency counts as required.
            if (dep instanceof UUsage && StereotypeUtils.isRealizeStereotype(dep)) {
                type = providedLabel;
            } else {
                type = requiredLabel;
            }

            // Row order follows the map's key iteration order, not any sort, until the user clicks
            // a header.
            Object[] row = {status, target, type};
            list.add(row);
        }

        /*
        * Typed array so that toArray returns an Object[][]
        */
        Object[][] a = new Object[0][0];
        // Passing a zero-length Object[][] makes toArray allocate and return a new Object[][]
        // sized to the list.
        return (Object[][]) list.toArray(a);
    }

    /**
     * ボタンパネルを構築します。
     *
     * @return ボタンパネルのJPanel
     */
    private JPanel buildButtonPanel() {
        JButton allButton
                = new JButton(localize("projectview.button.select_all.label"));
        // These command strings are the ones actionPerformed compares against.
        allButton.setActionCommand("SELECT ALL");
        allButton.addActionListener(this);

        JButton noneButton
                = new JButton(localize("projectview.button.deselect_all.label"));
        noneButton.setActionCommand("UNSELECT ALL");
        noneButton.addActionListener(this);

        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton
                = new JButton(localize("projectview.button.cancel.label"));
        // Cancel has no branch of its own in actionPerformed; it reaches the final else, as would
        // any other command.
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(allButton);
        panel.add(noneButton);
        panel.add(okButton);
        panel.add(cancelButton);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttonPanel.add(panel, BorderLayout.SOUTH);

        return buttonPanel;
    }

    /**
     * Looks up a localized text; falls back to the key itself when missing.
     */
    private static String localize(String key) {
        String text;
        try {
            text = ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            // Missing keys fall back to the key itself, for example "projectview.ok" would show as
            // that literal text.
            text = key;
        }

        return text;
    }

    /**
     * アクションを実行します。
     *
     * @param e アクション
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().equals("OK")) {
            this.result = JOptionPane.OK_OPTION;

            // Rows may have been re-sorted by a header click, so row indexes no longer follow the
            // map order and each dependency is looked up instead.
            for (int i = 0; i < this.tableModel.getRowCount(); i++) {

                // Column 0 holds the flag as edited in the table, or as set by the select-all and
                // deselect-all buttons.
                Object selected = this.tableModel.getValueAt(i, 0);
                UClassifier target = (UClassifier) this.tableModel.getValueAt(i, 1);
                String type = (String) this.tableModel.getValueAt(i, 2);
                // The dependency is recovered from the row's label and the identity of its
                // supplier. The label test here must stay in step with how buildRows assigned
                // labels.
                UDependency dep = findDependency(target, type);

                // If findDependency finds no match, the flag is stored under a null key, which
                // HashMap allows.
                this.selections.put(dep, selected);
            }

            // Selections are complete before dispose, so the caller can read them once the modal
            // dialog returns.
            dispose();
        } else if (e.getActionCommand().equals("SELECT ALL")) {
            selectAll();
        } else if (e.getActionCommand().equals("UNSELECT ALL")) {
            unselectAll();
        } else {
            this.result = JOptionPane.CANCEL_OPTION;
            dispose();
        }
    }

    /**
     * Selects all rows in the table
     */
    private void selectAll() {
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            // Setting values through the model lets the table show the changed flags.
            this.tableModel.setValueAt(Boolean.TRUE, i, 0);
        }

    }

    /**
     * Deselects all rows in the table
     */
    private void unselectAll() {
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            this.tableModel.setValueAt(Boolean.FALSE, i, 0);
        }
    }

    /**
     * @param target
     * @param type
     * @return the matching dependency, or null if none
     */
    private UDependency findDependency(UClassifier target, String type) {

        Iterator iter = this.dependencies.keySet().iterator();

        while (iter.hasNext()) {
            UDependency dep = (UDependency) iter.next();

            // Uses the same provided test as buildRows.
            boolean provided = dep instanceof UUsage && StereotypeUtils.isRealizeStereotype(dep);
            // The label must agree with the dependency's kind, so a provided and a required
            // dependency on the same classifier map to different entries.
            if ((type.equals(requiredLabel) && !provided)
                    || (type.equals(providedLabel) && provided)) {

                // Only the first supplier is compared, matching the one buildRows put in the row.
                Object supplierTarget = dep.getSupplier().get(0);

                // Compared by identity, not equals, so it must be the very object stored in the
                // row.
                if (supplierTarget == target) {
                    return dep;
                }
            }
        }

        // With several dependencies of the same kind on the same classifier, the first one in the
        // map's iteration order is returned.
        return null;
    }

    /**
     * 結果を取得します。
     * <br>結果はJOptionPane.OK_OPTION/CANCEL_OPTIONで返します。
     *
     * @return 結果
     */
    public int getResult() {
        return this.result;
    }

    /**
     * @return map of dependencies to their chosen show state
     */
    public Map getSelections() {
        // Returns the map the dialog itself fills, keyed by dependency with the Boolean flag from
        // column 0.
        return selections;
    }

}
