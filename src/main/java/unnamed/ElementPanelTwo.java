package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table of the stereotypes of the element, one name per row; refreshContent rebuilds it and
 * moves the observers onto the current stereotypes. The buttons add, delete and move stereotypes
 * through the property view commands.
 */
public class ElementPanelTwo extends PropertyPanel implements StereotypeHolder {
    public void initComponents() {

        JPanel p = new JPanel(new BorderLayout());

        // The model is stored in tableModel and handed to the table in one step; its single column
        // is added next.
        table = new JTable(tableModel = new DefaultTableModel());

        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));

        table.setShowGrid(false);
        table.setRowHeight(22);

        JScrollPane pp = new JScrollPane(table);

        JButton create = new JButton(getLocalizedString("projectview.button.add.label"));
        JButton delete = new JButton(getLocalizedString("projectview.button.delete.label"));
        JButton up = new JButton(getLocalizedString("projectview.button.up.label"));
        JButton down = new JButton(getLocalizedString("projectview.button.down.label"));

        create.addActionListener(new ToolAction("CreateStereotypeFromPropView"));
        delete.addActionListener(new ToolAction("DeleteStereotypeFromPropView"));
        up.addActionListener(new ToolAction("UpStereotypeFromPropView"));
        down.addActionListener(new ToolAction("DownStereotypeFromPropView"));

        JPanel buttons = new JPanel(new GridLayout(0, 1));
        JPanel buttons1 = new JPanel(new GridLayout(1, 0));
        JPanel buttons2 = new JPanel(new GridLayout(1, 0));

        buttons1.add(create);
        buttons1.add(delete);
        buttons2.add(up);
        buttons2.add(down);
        buttons.add(buttons1);
        buttons.add(buttons2);

        p.add("Center", pp);
        p.add("South", buttons);

        add(p);

        // The column is found by its localized header, so the key must match the one used for
        // addColumn.
        int columnIndex = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
        // All rows of the column share the default editor, so listening on row 0 covers them.
        table.getCellEditor(0, columnIndex).addCellEditorListener(modelUpdateListener);
    }

    /**
     * Builds one parameter set per row holding the stereotype's name. A cell being edited is
     * committed first.
     */
    public List getElements() {

        List r = new ArrayList();

        // These are -1 when no cell is being edited, so the check in the loop never matches.
        int row = table.getEditingRow();
        int column = table.getEditingColumn();
        int l = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));

        // Rows follow the order of stereotypes, which refreshContent writes into the table row by
        // row.
        for (int i = 0; i < stereotypes.size(); i++) {
            UStereotype st = (UStereotype) stereotypes.get(i);

            // The class object is loaded once and then cached in the static field.
            ModelParameters p = new ModelParameters(st, 1, uStereotypeClass == null ? (uStereotypeClass = ElementPanelTwo.loadClass("JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype")) : uStereotypeClass);

            // 編集中のセルは編集を確定させてから値を取得する
            if (i == row && l == column) {
                ((DefaultCellEditor) table.getCellEditor(i, l)).stopCellEditing();
            }
            // The value is read only after any edit of this cell is committed, so typed but
            // unconfirmed text is included.
            p.put("n0", table.getValueAt(i, l).toString());
            r.add(p);
        }
        return r;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.stereotype.label");
    }

    // override
    public void removeObserver() {
        // Detaches from every stereotype in the current list. The list itself is kept, so
        // refreshContent detaches from the same objects again.
        super.removeObserver();
        for (int i = 0; i < stereotypes.size(); i++) {
            ((UModelElement) stereotypes.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {

        // The table must exist before it is used below.
        ensureInitialized();

        // For any other element the table keeps its previous rows.
        if (!(modelElement instanceof UModelElement)) {
            return;
        }

        // The panel stays disabled during the rebuild. If anything below throws, it is never
        // enabled again.
        setAllEnabled(false);

        UModelElement model = (UModelElement) modelElement;

        // Observers are detached from the old list before it is replaced.
        for (int i = 0; i < stereotypes.size(); i++) {
            ((UStereotype) stereotypes.get(i)).deleteObserver(observer);
        }

        int c0 = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));

        // The list is a copy, so rows keep their positions even if the model's own list changes
        // later.
        stereotypes = new ArrayList(model.getStereotypes());

        // The row count is set first so that setValueAt can reach every index.
        tableModel.setNumRows(stereotypes.size());
        for (int i = 0; i < stereotypes.size(); i++) {
            UStereotype st = (UStereotype) stereotypes.get(i);
            table.setValueAt(st.getNameString(), i, c0);
            st.addObserver(observer);
        }

        // Dropping any active editor keeps an edit in progress from writing over the reloaded
        // values.
        table.removeEditor();
        table.clearSelection();
        table.repaint();

        setAllEnabled(true);
    }

    /**
     * @return 選択されているステレオタイプ
     */
    public Iterator getStereotypes() {

        // Selected indices are used directly as positions in stereotypes. No selection gives an
        // empty iterator.
        int[] row = table.getSelectedRows();
        List values = new ArrayList();
        for (int i = 0; i < row.length; i++) {
            values.add(stereotypes.get(row[i]));
        }
        return values.iterator();
    }

    /**
     * Only selects the row if the stereotype is already in the list, compared by identity; it
     * does not add anything.
     */
    public void addStereotype(UStereotype newStereotype) {
        // Compared by identity; if the stereotype is not in the list, the selection is left as it
        // is.
        for (int i = 0; i < stereotypes.size(); i++) {
            if (stereotypes.get(i) == newStereotype) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * Set by the first getElements call and then reused.
     */
    static public Class uStereotypeClass;

    /**
     * Turns the checked exception into an error, so the call can sit inside an expression.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public DefaultTableModel tableModel = null;

    public JTable table = null;

    private List stereotypes = new ArrayList();

    private ModelUpdateHandler modelUpdateListener = new ModelUpdateHandler(
            "ModelUpdate");
}
