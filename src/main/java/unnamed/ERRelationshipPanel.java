package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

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
 * Relationship tab of an ER entity: the relationships where the entity is the parent, then those
 * where it is the child (subtype relationships included), with the entity at the other end.
 */
public class ERRelationshipPanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * The relationships in table row order.
     */
    private List relationships = new ArrayList();

    public void initComponents() {
        JPanel tablePanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            // The table is read-only; rows change only through refreshContent.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.to_end_class.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.kind.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        // The row height is fixed at 22 pixels for every row.
        table.setRowHeight(22);

        JPanel bottomPanel = new JPanel();
        JButton delButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        delButton.addActionListener(new ToolAction("DeleteERRelationshipFromPropView"));
        bottomPanel.add(delButton);

        tablePanel.add(BorderLayout.CENTER, new JScrollPane(table));
        tablePanel.add(BorderLayout.SOUTH, bottomPanel);
        this.add(tablePanel);
    }

    public void removeObserver() {
        super.removeObserver();
        // Every listed relationship is released too, so none of them keeps notifying a detached
        // panel.
        for (int i = 0; i < relationships.size(); ++i) {
            ((UModelElement) relationships.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {
        ensureInitialized();
        // Anything that is not an entity leaves the table untouched.
        if (!(modelElement instanceof EREntity)) {
            return;
        }
        setAllEnabled(false);

        EREntity entity = (EREntity) modelElement;
        // The old observers are dropped before the list is cleared, so relationships that have
        // left the entity are no longer observed.
        for (int i = 0; i < relationships.size(); ++i) {
            ((UModelElement) relationships.get(i)).deleteObserver(observer);
        }
        relationships.clear();
        // The rows and the list are emptied together, which keeps row i matched to
        // relationships.get(i).
        tableModel.setNumRows(0);

        // Here the entity is the parent, so the other end is the child. A relation that is not an
        // ERRelationship, such as a subtype relationship, shows null in that column.
        List children = entity.getChildrenRelationships();
        for (int i = 0; i < children.size(); i++) {
            UModelElement relation = (UModelElement) children.get(i);
            addRow(relation, relation instanceof ERRelationship
                    ? ((ERRelationship) relation).getChild() : null, "Parent");
        }
        // Here the entity is the child, so the other end is the parent; these rows come after the
        // parent rows.
        List parents = entity.getParentRelationships();
        for (int i = 0; i < parents.size(); i++) {
            UModelElement relation = (UModelElement) parents.get(i);
            addRow(relation, relation instanceof ERRelationship
                    ? ((ERRelationship) relation).getParent() : null, "Child");
        }

        // The rows were rebuilt, so an old selection could now point at a different relationship.
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * Adds one row and observes the relationship; the row index equals the index in relationships.
     */
    private void addRow(UModelElement relation, UModelElement toEnd, String side) {
        tableModel.addRow(new Object[] {relation, toEnd, side});
        // The relationship is observed for as long as its row is listed, until the next refresh or
        // removeObserver.
        relation.addObserver(observer);
        relationships.add(relation);
    }

    /**
     * Nothing is edited in this table.
     */
    public List getElements() {
        // A new empty list is returned on every call, since nothing here is edited.
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.association.label");
    }

    /**
     * The relationships in the selected rows.
     */
    public Iterator getRelationships() {
        int[] rows = table.getSelectedRows();
        List selected = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            // A view row is used directly as a list index, which holds only while the table is
            // unsorted and unfiltered.
            selected.add(relationships.get(rows[i]));
        }
        return selected.iterator();
    }
}
