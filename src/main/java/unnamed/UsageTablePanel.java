package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The usages with the «use» stereotype, the ones RealizationTablePanel leaves out: one row per
 * usage, supplier-side rows first, with the far end and the side of the classifier.
 */
public class UsageTablePanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * Every usage and far-end element currently carrying our observer.
     */
    private List observedElements = new ArrayList();
    /**
     * Parallel to the table rows: row i shows usages.get(i), which getSelectedUsages relies on.
     */
    private List usages = new ArrayList();

    public void initComponents() {
        JPanel tablePanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.to_end_class.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.depend_type.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        JPanel bottomPanel = new JPanel();
        JButton delButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        delButton.addActionListener(new ToolAction("DeleteRealizationFromPropView"));
        bottomPanel.add(delButton);

        tablePanel.add(BorderLayout.CENTER, new JScrollPane(table));
        tablePanel.add(BorderLayout.SOUTH, bottomPanel);
        this.add(tablePanel);
    }

    /**
     * Detaches from every element observed by the last refresh; the list itself is kept.
     */
    public void removeObserver() {
        super.removeObserver();
        for (int i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {
        ensureInitialized();
        // Anything that is not a classifier leaves the table untouched.
        if (!(modelElement instanceof UClassifier)) {
            return;
        }
        setAllEnabled(false);

        UClassifier classifier = (UClassifier) modelElement;
        // Observers from the last refresh are removed before the list is cleared, so no element
        // outside the current rows keeps notifying this panel.
        for (int i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(observer);
        }
        observedElements.clear();
        usages.clear();
        // Rows and usages are emptied together to keep their indexes paired.
        tableModel.setNumRows(0);

        // Supplier side: the far end is the usage's first client.
        List sups = classifier.getSupplierDependencys();
        for (int i = 0; i < sups.size(); ++i) {
            if (sups.get(i) instanceof UUsage
                    && StereotypeUtils.isUseStereotype((UUsage) sups.get(i))) {
                UUsage usage = (UUsage) sups.get(i);
                // Only the first client is shown; a usage with no client throws here.
                addRow(usage, (UModelElement) usage.getClient().get(0), "Supplier");
            }
        }
        // Client side: the far end is the usage's first supplier.
        List deps = classifier.getClientDependencys();
        for (int i = 0; i < deps.size(); ++i) {
            if (deps.get(i) instanceof UUsage
                    && StereotypeUtils.isUseStereotype((UUsage) deps.get(i))) {
                UUsage usage = (UUsage) deps.get(i);
                // Likewise, only the first supplier is shown.
                addRow(usage, (UModelElement) usage.getSupplier().get(0), "Client");
            }
        }

        table.clearSelection();
        table.repaint();
        // Controls are enabled again only once every row is in place.
        setAllEnabled(true);
    }

    /**
     * Adds one row and observes the usage and its far end; the row index equals the index in
     * usages.
     */
    private void addRow(UUsage usage, UModelElement toEnd, String side) {
        tableModel.addRow(new Object[] {usage, toEnd, side});
        observedElements.add(usage);
        observedElements.add(toEnd);
        usage.addObserver(observer);
        toEnd.addObserver(observer);
        usages.add(usage);
    }

    /**
     * Nothing is edited in this table.
     */
    public List getElements() {
        // A fresh empty list on each call.
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.usage.label");
    }

    /**
     * 選択された行のUsageを取得するメソッド
     * @return 選択されたUsageのIterator
     */
    public Iterator getSelectedUsages() {
        // No row sorter is set, so these view indexes equal model indexes and index usages
        // directly.
        int[] selArrays = table.getSelectedRows();
        List selList = new ArrayList();
        for (int i = 0; i < selArrays.length; i++) {
            selList.add(usages.get(selArrays[i]));
        }
        return selList.iterator();
    }
}
