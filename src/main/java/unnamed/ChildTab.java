package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Child tab of a package or model: lists the packages and classifiers the namespace owns
 * directly, with their name and kind, in ownership order. The table is read-only; the buttons
 * move the selected child up or down among the children of its kind
 * (Up/DownChildrenElementsFromPropView).
 */
public class ChildTab extends PropertyPanel implements ClassifierList, PackageView {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * Parallel to the table: index i holds the child shown in row i.
     */
    private List childRows = new ArrayList();

    public void initComponents() {

        JPanel mainPanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            // Children are only listed here, never edited.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.kind.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        // ボタンパネル
        JButton upButton = new JButton(getLocalizedString("projectview.button.up.label"));
        upButton.addActionListener(new ToolAction("UpChildrenElementsFromPropView"));
        JButton downButton = new JButton(getLocalizedString("projectview.button.down.label"));
        downButton.addActionListener(new ToolAction("DownChildrenElementsFromPropView"));
        // One row with as many columns as buttons, all of equal width.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);

        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    public void refreshContent() {

        ensureInitialized();
        // Any other element leaves the table as it was.
        if (!(modelElement instanceof UNamespace)) {
            return;
        }
        setAllEnabled(false);

        // Rebuilt from scratch on each refresh.
        childRows.clear();
        List ownerships = ((UNamespace) modelElement).getOwnedElementOwnerships();
        for (int i = 0; i < ownerships.size(); i++) {
            UModelElement child =
                    ((UElementOwnership) ownerships.get(i)).getOwnedElement();
            // Other owned elements are not listed, so a table row is not the child's index among
            // the ownerships.
            if (child instanceof UPackage || child instanceof UClassifier) {
                childRows.add(child);
            }
        }
        // The index in childRows equals the table row.
        tableModel.setNumRows(childRows.size());
        for (int i = 0; i < childRows.size(); i++) {
            UModelElement child = (UModelElement) childRows.get(i);
            tableModel.setValueAt(child.getNameString(), i, 0);
            tableModel.setValueAt(ModelLabels.getObjectLabel(child, false), i, 1);
        }

        // The rows may now hold different children, so the old selection is dropped.
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * Nothing on this tab is edited, so it contributes no update.
     */
    public List getElements() {
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.child.label");
    }

    /**
     * @return the selected children that are classifiers (packages excluded), in table order
     */
    public Iterator elementIterator() {
        return getSelectedChildren(false).iterator();
    }

    /**
     * @return the selected children that are packages, in table order
     */
    public Iterator getSelectedElements() {
        return getSelectedChildren(true).iterator();
    }

    private List getSelectedChildren(boolean packages) {
        List children = new ArrayList();
        // The table has no row sorter, so the selected view rows are also indexes into childRows.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            Object child = childRows.get(rows[i]);
            // Only packages and classifiers are in childRows, so false picks the classifiers.
            if ((child instanceof UPackage) == packages) {
                children.add(child);
            }
        }
        return children;
    }

    public void addClassifier(UClassifier classifier) {
        // Nothing is added to the table; the classifier's row is selected if it is already listed.
        selectChild(classifier);
    }

    public void addPackage(UPackage pkg) {
        // Nothing is added to the table; the package's row is selected if it is already listed.
        selectChild(pkg);
    }

    /**
     * Selects the child's row. A child not in the table leaves the selection unchanged.
     */
    private void selectChild(UModelElement child) {
        for (int i = 0; i < childRows.size(); i++) {
            // Compared by identity, not by equals.
            if (childRows.get(i) == child) {
                table.clearSelection();
                // Exactly one row is left selected.
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }
}
