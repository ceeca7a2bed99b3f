/*
 * Shows the dependencies of a selected package as a three-column table: name, the element at the
 * other end, and whether the package is supplier or client. Users can rename dependencies in the
 * table. refreshContent rebuilds the rows from the package and registers the panel's observer on
 * each dependency and its opposite element. removeObserver and the next refresh detach the
 * observer again using the same list. The dependencies list holds one entry per row in row order,
 * which getElements and getSelectedDependencies use to map rows back to model objects.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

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

public class DependencyView extends PropertyPanel {

    /**
     * Null until initComponents builds it; columns are always found by their localized header text
     * rather than by a fixed index.
     */
    public JTable    table = null;
    public DefaultTableModel  tableModel = null;
    /**
     * Every dependency and opposite element the observer was added to in the last refresh, so the
     * observer can later be removed from exactly those objects.
     */
    private List observedElements = new ArrayList();
    /**
     * Parallel to the table rows: entry i is the dependency shown on row i.
     */
    private List dependencies = new ArrayList();
    private ModelUpdateHandler
        modelUpdateListener = new ModelUpdateHandler("ModelUpdate");

    public void initComponents() {
        JPanel centerPanel = new JPanel(new BorderLayout());
        // Only the column whose header matches the localized name label accepts edits; the other
        // two columns are read-only.
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int col) {
                if (getColumnName(col).equals(
                            getLocalizedString(
                                "projectview.table.header.name.label"))) {
                    return true;
                }
                else {
                    return false;
                }
            }
        };

        tableModel.addColumn(
                getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(
                getLocalizedString(
                    "projectview.table.header.to_end_class.label"));
        tableModel.addColumn(
                getLocalizedString(
                    "projectview.table.header.depend_type.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        // Swing chooses a cell editor by column, not by row, so asking for row 0 gives the editor
        // used on every row of the name column, and this one listener hears all name edits.
        int colIndex = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.table.header.name.label"));
        table.getCellEditor(0, colIndex)
            .addCellEditorListener(modelUpdateListener);

        JPanel southPanel = new JPanel();
        JButton delBt = new JButton(
                getLocalizedString("projectview.button.delete.label"));
        delBt.addActionListener(new ToolAction(
                                    "DeleteDependencyFromPropView"));
        southPanel.add(delBt);
        centerPanel.add("Center", new JScrollPane(table));
        centerPanel.add("South", southPanel);

        add(centerPanel);
    }
    /**
     * Besides the superclass cleanup, detaches the observer from each dependency and opposite
     * element registered by the last refresh.
     */
    public void removeObserver() {
        super.removeObserver();
        for (int i = 0; i < observedElements.size(); i++) {
            UModelElement ue = (UModelElement)observedElements.get(i);
            ue.deleteObserver(observer);
        }
    }
    public void refreshContent() {
        ensureInitialized();
        
        // For any element that is not a package the table keeps its previous rows.
        if (!(modelElement instanceof UPackage)) {
            return;
        }
        // Controls stay disabled while the rows are rewritten and are re-enabled at the end.
        setAllEnabled(false);

        UPackage pk = (UPackage)modelElement;
        // Observers from the previous refresh are removed before the lists are cleared; otherwise
        // they would stay attached to elements that are no longer shown.
        for (int i = 0; i < observedElements.size(); i++) {
            UModelElement ue = (UModelElement)observedElements.get(i);
            ue.deleteObserver(observer);
        }
        observedElements.clear();
        dependencies.clear();

        List clientDepend = pk.getClientDependencys();
        int clientDependSize = clientDepend.size();
        List supplierDepend = pk.getSupplierDependencys();
        int supplierDependSize = supplierDepend.size();

        int nColIndex = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.table.header.name.label"));
        int tECColIndex = IconLoader.findColumnIndex(table, getLocalizedString(
                    "projectview.table.header.to_end_class.label"));
        int dTColIndex = IconLoader.findColumnIndex(table, getLocalizedString(
                    "projectview.table.header.depend_type.label"));
        // Rows 0 to s-1 hold dependencies where the package is supplier, and rows s onward hold
        // those where it is client; for example, 2 supplier and 3 client dependencies give 5 rows,
        // with client dependency 0 on row 2.
        tableModel.setNumRows(supplierDependSize + clientDependSize);
        for (int i = 0; i < supplierDependSize; i++) {
            UDependency depend =
                    (UDependency)supplierDepend.get(i);
            // Only the first client of each dependency is shown and observed.
            UModelElement toElement = 
                    (UModelElement)depend.getClient().get(0);
            tableModel.setValueAt(depend, i, nColIndex);
            tableModel.setValueAt(toElement, i, tECColIndex);
            tableModel.setValueAt("Supplier", i, dTColIndex);

            observedElements.add(depend);
            observedElements.add(toElement);
            depend.addObserver(observer);
            toElement.addObserver(observer);
            dependencies.add(depend);
        }
        for (int i = supplierDependSize; i < supplierDependSize +
                clientDependSize; i++) {
            // The row index is shifted back by supplierDependSize to read the client list from 0.
            UDependency depend =
                    (UDependency)clientDepend.get(i - supplierDependSize);
            UModelElement toElement = 
                    (UModelElement)depend.getSupplier().get(0);
            tableModel.setValueAt(depend, i, nColIndex);
            tableModel.setValueAt(toElement, i, tECColIndex);
            tableModel.setValueAt("Client", i, dTColIndex);

            observedElements.add(depend);
            observedElements.add(toElement);
            depend.addObserver(observer);
            toElement.addObserver(observer);
            dependencies.add(depend);
        }
        // Drops any edit in progress so an old cell value is not committed onto a rebuilt row.
        table.removeEditor();
        table.clearSelection();
        repaint();
        setAllEnabled(true);
    }

    
    /**
     * Builds one ModelParameters per row, carrying the name cell text under key "n0". If the name
     * cell being edited belongs to that row, editing is stopped first so the typed text reaches
     * the model. A null name on any row makes the whole call return null.
     */
    public List getElements() {

        List elements = new ArrayList();
        ModelParameters m;

        int row = table.getEditingRow();
        int col = table.getEditingColumn();

        for (int i = 0; i < dependencies.size(); i++) {
            UDependency dependency =
                (UDependency)dependencies.get(i);
            // The UDependency class object is resolved on first use and reused from _mClass after
            // that.
            m = new ModelParameters(dependency, 1,
                                    _mClass ==null ? (_mClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDependency"))
                                                   : _mClass);
            
            int nColIndex = IconLoader.findColumnIndex(table,
                    getLocalizedString("projectview.table.header.name.label"));
            Object oName = null;

            if (i == row && nColIndex == col) {
                ((DefaultCellEditor)table.getCellEditor(i, nColIndex)).stopCellEditing();
            }
            oName = table.getValueAt(i, nColIndex);
            if (oName == null) {
                return null;
            }
            else {
                m.put("n0", oName.toString());
                elements.add(m);
            }
        }
        return elements;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.dependency.label");
    }

    /**
     * Maps each selected row to its dependency through the row-ordered dependencies list; with no
     * selection the iterator is empty.
     */
    public Iterator getSelectedDependencies() {

        int[] selectedRows = table.getSelectedRows();
        List deps = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {
            deps.add(dependencies.get(selectedRows[i]));
        }
        return deps.iterator();
    }
    /**
     * Cached class object for UDependency, filled on the first getElements call.
     */
    public static Class _mClass;
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying
     * the same message.
     */
    public static Class classForName(String s) {
        
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
