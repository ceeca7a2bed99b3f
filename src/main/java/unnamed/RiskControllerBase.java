package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table tab listing the elements owned by the shown element (the roles of a business, the risks
 * of a state), one row per element, with buttons to create, delete and open them. Subclasses
 * supply the three actions and load the elements.
 */
public abstract class RiskControllerBase extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;

    /**
     * The element whose owned elements are listed; set from modelElement on each refresh.
     */
    public UModelElement target;

    /**
     * The listed elements in table row order; loadElements appends to it.
     */
    public List elements = new ArrayList();

    /**
     * Observes the listed elements, so a renamed or removed element refreshes the table.
     */
    public Observer elementObserver = new Observer() {
        public void update(Observable observable, Object event) {
            RiskControllerBase.this.update(observable, event);
        }
    };

    public ToolAction createAction;
    public ToolAction deleteAction;
    public ToolAction openAction;

    /**
     * Creates createAction, deleteAction and openAction.
     */
    public abstract void initActions();

    /**
     * Adds the elements of target to elements and observes each with elementObserver.
     */
    public abstract void loadElements();

    public void initComponents() {
        // Must run before the buttons are added: addButton skips null actions.
        initActions();
        JPanel mainPanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            // Rows are read-only; only names are shown.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        // A button is shown only for an action the subclass supplies.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        addButton(buttonPanel, "projectview.button.add.label", createAction);
        addButton(buttonPanel, "projectview.button.delete.label", deleteAction);
        addButton(buttonPanel, "projectview.button.property.label", openAction);

        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    private void addButton(JPanel buttonPanel, String labelKey, ToolAction action) {
        if (action == null) {
            return;
        }
        JButton button = new JButton(getLocalizedString(labelKey));
        button.addActionListener(action);
        buttonPanel.add(button);
    }

    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);
        // Must come before elements.clear(), since elements is the only record of what is
        // observed.
        removeElementObservers();
        elements.clear();
        // Set before loadElements, which reads target.
        target = modelElement;
        loadElements();

        // Row i always shows elements.get(i); getSelectedElement relies on this order.
        tableModel.setNumRows(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            tableModel.setValueAt(((UModelElement) elements.get(i)).getNameString(), i, 0);
        }
        // An old selected row could point at a different element after reloading.
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    private void removeElementObservers() {
        for (int i = 0; i < elements.size(); i++) {
            ((UModelElement) elements.get(i)).deleteObserver(elementObserver);
        }
    }

    public void removeObserver() {
        super.removeObserver();
        // elements is not cleared, so a later refreshContent removes the observers again.
        // Observable.deleteObserver ignores an observer that is not registered.
        removeElementObservers();
    }

    /**
     * Nothing is edited in this table.
     */
    public List getElements() {
        // A new empty list on each call.
        return new ArrayList();
    }

    /**
     * The element in the first selected row, or null with no selection.
     */
    public UModelElement getSelectedElement() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return null;
        }
        // No sorter is set on the table, so the selected view row is also the index into elements.
        return (UModelElement) elements.get(row);
    }
}
