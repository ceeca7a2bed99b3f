package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERRelationship;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Child tab of an ER relationship: its model element is the child entity, and it lists the
 * foreign keys the relationship migrates into that entity, with their logical and physical
 * names. The tab is read-only.
 */
public class ChildPanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;

    /**
     * The relationship whose child entity is the model element.
     */
    private ERRelationship relationship;

    public void setRelationship(ERRelationship relationship) {
        this.relationship = relationship;
    }

    public void initComponents() {

        JPanel mainPanel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            // Foreign keys are only listed here; they are edited on the child entity.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.item.er_logical_name.label"));
        tableModel.addColumn(getLocalizedString("projectview.item.er_physical_name.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        mainPanel.add("Center", new JScrollPane(table));
        add(mainPanel);
    }

    public void refreshContent() {

        ensureInitialized();
        // The tab is disabled while the rows are refilled and enabled again at the end.
        setAllEnabled(false);

        // The relationship must be set before the first refresh.
        List fks = relationship.getFKs();
        // Drops rows left over from a longer list and adds blank rows for a longer one; every row
        // is then filled.
        tableModel.setNumRows(fks.size());
        for (int i = 0; i < fks.size(); i++) {
            ERAttribute fk = (ERAttribute) fks.get(i);
            tableModel.setValueAt(fk.getNameString(), i, 0);
            tableModel.setValueAt(LanguageAliasUtil.getAlias3(fk), i, 1);
            // Each listed foreign key is observed, so a change to it can update this tab.
            fk.addObserver(observer);
        }

        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * Nothing on this tab is edited, so it contributes no update.
     */
    public List getElements() {
        // A new empty list on every call.
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.er_foreign_key.label");
    }
}
