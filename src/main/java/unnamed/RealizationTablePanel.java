/*
 * Shows a table for the classifier held by the base panel. It has one row per usage dependency for
 * which StereotypeUtils.isUseStereotype is false, giving the usage, the element at the other end,
 * and whether the classifier is the "Supplier" or "Client" side. The usages list is kept in row
 * order, so a row index maps straight to its usage for selection and export. refreshContent()
 * rebuilds the rows and attaches the base observer to each usage and far-end element, recording
 * them so they can be detached later. Only the name column can be edited, and getElements() turns
 * the names into ModelParameters.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * 実現関係のテーブルを表示するJPanel
 *
 */
public class RealizationTablePanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * Holds every element the observer was attached to, two entries per row. The same far-end
     * element can appear more than once.
     */
    private List observedElements = new ArrayList();
    /**
     * Holds the usages in table row order: supplier-side rows first, then client-side rows.
     */
    private List usages = new ArrayList();
    private ModelUpdateHandler modelUpdateHandler =
        new ModelUpdateHandler("ModelUpdate");

    public RealizationTablePanel() {
        super();
    }

    public void initComponents() {
        JPanel tablePanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            // Editability is decided by comparing the column header with the localized name label,
            // so only the name column accepts edits.
            public boolean isCellEditable(int row, int column) {
                if (getColumnName(column).equals(
                    PropertyPanel.getLocalizedString(
                        "projectview.table.header.name.label"))) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        tableModel.addColumn(
            getLocalizedString(
                "projectview.table.header.name.label"));
        tableModel.addColumn(
            getLocalizedString(
                "projectview.table.header.to_end_class.label"));
        tableModel.addColumn(
            getLocalizedString(
                "projectview.table.header.realization_type.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        int nameCol =
            IconLoader.findColumnIndex(
                table,
                getLocalizedString(
                    "projectview.table.header.name.label"));
        // JTable returns the column's editor, or the default editor for the column's class. So
        // this listener sees edits on any row of the name column, not only row 0.
        TableCellEditor nameEditor = table.getCellEditor(0, nameCol);
        nameEditor.addCellEditorListener(modelUpdateHandler);

        JPanel bottomPanel = new JPanel();

        JButton delButton =
            new JButton(
                getLocalizedString(
                    "projectview.button.delete.label"));
        delButton.addActionListener(
            new ToolAction("DeleteRealizationFromPropView"));
        bottomPanel.add(delButton);

        tablePanel.add(BorderLayout.CENTER, new JScrollPane(table));
        tablePanel.add(BorderLayout.SOUTH, bottomPanel);
        this.add(tablePanel);
    }

    /**
     * Besides the base cleanup, this detaches the observer from every element recorded by the last
     * refresh.
     */
    public void removeObserver() {
        super.removeObserver();
        for (int i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {
        ensureInitialized();
        // Only classifiers have dependencies to list. For any other element the table is left as
        // it was.
        if ((modelElement instanceof UClassifier) == false) {
            return;
        }

        // The panel is disabled while the rows are rebuilt and enabled again at the end.
        setAllEnabled(false);

        UClassifier classifier = (UClassifier) modelElement;
        int i;
        // Observers from the previous refresh are detached before the tracking lists are emptied,
        // so none stay attached to elements no longer shown.
        for (i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(observer);
        }
        observedElements.clear();
        usages.clear();

        List deps = classifier.getClientDependencys();
        List sups = classifier.getSupplierDependencys();
        int row = 0;
        int nameCol =
            IconLoader.findColumnIndex(
                table,
                getLocalizedString(
                    "projectview.table.header.name.label"));
        int toEndClassCol =
            IconLoader.findColumnIndex(
                table,
                getLocalizedString(
                    "projectview.table.header.to_end_class.label"));
        int relTypeCol =
            IconLoader.findColumnIndex(
                table,
                getLocalizedString(
                    "projectview.table.header.realization_type.label"));

        // Rows are counted first with the same filter the fill loops use, so setNumRows matches
        // the rows written. For example, two kept supplier usages and one kept client usage give 3
        // rows: rows 0 and 1 are "Supplier" and row 2 is "Client".
        int count = 0;
        for (i = 0; i < sups.size(); i++) {
            if (sups.get(i) instanceof UUsage
                && !StereotypeUtils.isUseStereotype((UUsage) sups.get(i))) {
                count++;
            }
        }

        for (i = 0; i < deps.size(); i++) {
            if (deps.get(i) instanceof UUsage
                && !StereotypeUtils.isUseStereotype((UUsage) deps.get(i))) {
                count++;
            }
        }

        tableModel.setNumRows(count);

        for (i = 0; i < sups.size(); ++i) {
            if (sups.get(i) instanceof UUsage) {
                if (sups.get(i) instanceof UUsage
                    && StereotypeUtils.isUseStereotype(
                        (UUsage) sups.get(i))) {
                    continue;
                }
                UUsage usage = (UUsage) sups.get(i);
                // On the supplier side, the other end is the usage's first client.
                UModelElement toEnd =
                    (UModelElement) usage.getClient().get(0);
                tableModel.setValueAt(usage, row, nameCol);
                tableModel.setValueAt(toEnd, row, toEndClassCol);
                tableModel.setValueAt("Supplier", row, relTypeCol);
                row++;

                observedElements.add(usage);
                observedElements.add(toEnd);
                usage.addObserver(observer);
                toEnd.addObserver(observer);
                usages.add(usage);
            }
        }
        for (i = 0; i < deps.size(); ++i) {
            if (deps.get(i) instanceof UUsage) {
                if (deps.get(i) instanceof UUsage
                    && StereotypeUtils.isUseStereotype(
                        (UUsage) deps.get(i))) {
                    continue;
                }
                UUsage usage = (UUsage) deps.get(i);
                // On the client side, the other end is the usage's first supplier.
                UModelElement toEnd =
                    (UModelElement) usage.getSupplier().get(0);
                tableModel.setValueAt(usage, row, nameCol);
                tableModel.setValueAt(toEnd, row, toEndClassCol);
                tableModel.setValueAt("Client", row, relTypeCol);
                row++;

                observedElements.add(usage);
                observedElements.add(toEnd);
                usage.addObserver(observer);
                toEnd.addObserver(observer);
                usages.add(usage);
            }
        }

        // Any open edit is discarded without being committed, so it cannot land in the rebuilt
        // rows.
        table.removeEditor();
        table.clearSelection();
        table.repaint();

        setAllEnabled(true);
    }

    /**
     * テーブル上の要素を生成して返します
     *@return List ModelParameters のリスト。名前が空の行があれば null
     */
    public List getElements() {
        List elements = new ArrayList();

        // The editing position is read once, before any editor is stopped.
        int editingRow = table.getEditingRow();
        int editingColumn = table.getEditingColumn();
        for (int i = 0; i < usages.size(); i++) {
            UUsage usage = (UUsage) usages.get(i);
            // The UUsage class is loaded on first use and then reused from the static usageClass.
            ModelParameters mp =
                new ModelParameters(
                    usage,
                    1,
                    usageClass == null
                        ? (usageClass =
                            loadClass(
                                "JP.co.obnevio.caddies.uml.Foundation.Core.UUsage"))
                        : usageClass);
            Object value = null;

            int nameCol =
                IconLoader.findColumnIndex(
                    table,
                    getLocalizedString(
                        "projectview.table.header.name.label"));
            // If this row's name cell is still being edited, stopping the editor commits the typed
            // text to the model before the cell is read.
            if (i == editingRow && (nameCol == editingColumn)) {
                ((DefaultCellEditor) table.getCellEditor(i, nameCol))
                    .stopCellEditing();
            }
            value = table.getValueAt(i, nameCol);
            // A single null name abandons the whole result, including rows already built.
            if (value == null) {
                return null;
            }
            // The row's name text is stored under the key "n0".
            mp.put("n0", value.toString());

            elements.add(mp);
        }
        return elements;
    }
    public String getTitle() {
        return getLocalizedString(
            "projectview.tab.realization.label");
    }

    /**
     * 選択された行のUsageを取得するメソッド
     * @return 選択されたUsageのIterator
     */
    public Iterator getSelectedUsages() {
        // Selected row indexes map directly into usages because both follow the same row order.
        int[] selArrays = table.getSelectedRows();
        List selList = new ArrayList();
        for (int i = 0; i < selArrays.length; i++) {
            selList.add(usages.get(selArrays[i]));
        }
        return selList.iterator();
    }

    public static Class usageClass;
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so callers
     * need no throws clause.
     */
    public static Class loadClass(String p0) {
            try {
                return Class.forName(p0);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(
                    cnfe.getMessage());
            }
    }
}
