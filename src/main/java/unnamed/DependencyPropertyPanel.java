/*
 * Shows the visible dependencies of the selected classifier in a four-column table and keeps the
 * panel in step with the model. refreshContent rebuilds the rows from supplier dependencies first
 * and client dependencies second, skipping hidden ones. It records each shown dependency in
 * dependencies in row order and registers the shared observer on each dependency and its opposite
 * end. getElements and getSelectedDependencies map table rows back to that list by index, so they
 * depend on that order.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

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

public class DependencyPropertyPanel extends PropertyPanel {

    /**
     * 依存関係テーブル
     */
    public JTable dependencyTable = null;

    /**
     * 依存関係テーブルのモデル
     */
    public DefaultTableModel dependencyTableModel = null;

    /**
     * Every element that got the observer in the last refresh, so the observer can be detached
     * from exactly these before the next refresh or in removeObserver.
     */
    private List observedElements = new ArrayList();

    /**
     * Visible dependencies in table row order, so row i holds dependencies.get(i).
     */
    private List dependencies = new ArrayList();

    private ModelUpdateHandler modelUpdateObserver = new ModelUpdateHandler("ModelUpdate");

    /**
     * dpの初期化を行います。
     */
    public void initComponents() {
        JPanel dp = new JPanel(new BorderLayout());

        /** 依存関係 */
        dependencyTableModel = new DefaultTableModel() {
            // Editability is decided by header text, so only the column titled with the localized
            // name label can be edited.
            public boolean isCellEditable(int rowIndex, int vColIndex){
                if (this.getColumnName(vColIndex)
                        .equals(
                                PropertyPanel
                                        .getLocalizedString("projectview.table.header.name.label"))) {
                    return true;
                }
                else {
                    return false;
                }
            }
        };
        dependencyTableModel
                .addColumn(getLocalizedString("projectview.table.header.name.label"));
        dependencyTableModel
                .addColumn(getLocalizedString("projectview.table.header.to_end_class.label"));
        dependencyTableModel
                .addColumn(getLocalizedString("projectview.table.header.depend_type.label"));
        dependencyTableModel
                .addColumn(getLocalizedString("projectview.table.header.depend_class_type.label"));
        dependencyTable = new JTable(dependencyTableModel);
        dependencyTable.setShowGrid(false);
        dependencyTable.setRowHeight(22);
        int nameCol = IconLoader.findColumnIndex(dependencyTable, getLocalizedString("projectview.table.header.name.label"));
        // Row 0 only serves the editor lookup. With no column editor set, JTable returns the
        // shared default editor for the column class, so the listener sees name edits in any row.
        dependencyTable.getCellEditor(0, nameCol).addCellEditorListener(modelUpdateObserver);

        JPanel buttonPanel = new JPanel();
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteDependencyFromPropView"));
        buttonPanel.add(deleteButton);

        dp.add("Center", new JScrollPane(dependencyTable));
        dp.add("South", buttonPanel);

        add(dp);
    }

    /**
     * 監視しているモデル要素からオブザーバを外します。
     */
    public void removeObserver() {
        // The superclass detaches its own observers, then the loop detaches the observer from the
        // dependencies and end elements registered here.
        super.removeObserver();
        for(int i=0; i<observedElements.size(); i++){
            ((UModelElement)observedElements.get(i)).deleteObserver(observer);
        }
    }

    /**
     * コンテンツをリフレッシュします。
     */
    public void refreshContent() {
        ensureInitialized();
        // Controls stay disabled for a non-classifier, because the early return skips the final
        // setAllEnabled(true).
        setAllEnabled(false);

        if (!(modelElement instanceof UClassifier)) {
            return;
        }

        UClassifier cls = (UClassifier) modelElement;

        //  オブザーバの設定
        for(int i=0; i<observedElements.size(); i++){
            ((UModelElement)observedElements.get(i)).deleteObserver(observer);
        }
        // Clearing after detaching stops a refresh from registering the observer twice or keeping
        // stale row mappings.
        observedElements.clear();
        dependencies.clear();

        List clients = cls.getClientDependencys();
        List suppliers = cls.getSupplierDependencys();
        // Column positions are looked up from the localized header labels rather than fixed
        // indexes.
        int nameX = IconLoader.findColumnIndex(
                dependencyTable,
                getLocalizedString("projectview.table.header.name.label"));
        int toX = IconLoader.findColumnIndex(
                dependencyTable,
                getLocalizedString("projectview.table.header.to_end_class.label"));
        int typeX = IconLoader.findColumnIndex(
                dependencyTable,
                getLocalizedString("projectview.table.header.depend_type.label"));
        int clsTypeX = IconLoader.findColumnIndex(
                dependencyTable,
                getLocalizedString("projectview.table.header.depend_class_type.label"));

        // テーブルの設定
        int rows = 0;
        // Rows are counted first so setNumRows sizes the model once. Hidden dependencies are
        // skipped here and in both fill loops, so the counts agree. For example, 3 suppliers with
        // one hidden and 2 clients give 4 rows: suppliers in rows 0–1 and clients in rows 2–3.
        for(int i=0; i<suppliers.size(); i++){
            if(!SimpleDependency.isHideDependency((UDependency)suppliers.get(i))){
                rows ++;
            }
        }
        for(int i=0; i<clients.size(); i++){
            if(!SimpleDependency.isHideDependency((UDependency)clients.get(i))){
                rows ++;
            }
        }
        dependencyTableModel.setNumRows(rows);
        int index = 0;
        for (int i = 0; i < suppliers.size(); i++) {
            UDependency d = (UDependency) suppliers.get(i);
            if(SimpleDependency.isHideDependency(d)){
                continue;
            }
            // For a supplier dependency the other end is its first client; any further clients are
            // not shown.
            UModelElement cls2 = (UModelElement) d.getClient().get(0);
            // The name cell holds the UDependency itself, so the table shows its toString, and
            // getElements reads it back through toString.
            dependencyTableModel.setValueAt(d, index, nameX);
            dependencyTableModel.setValueAt(cls2, index, toX);
            dependencyTableModel.setValueAt("Supplier", index, typeX);
            String clsType;
            // A UUsage gets the usage label only with the use stereotype and the realization label
            // otherwise; any other dependency gets the plain dependency label. The client loop
            // below applies the same rule.
            if (d instanceof UUsage) {
                if(StereotypeUtils.isUseStereotype(d)){
                    clsType = getLocalizedString("uml.usage.label");
                }else{
                    clsType = getLocalizedString("uml.realization.label");
                }
            } else {
                clsType = getLocalizedString("uml.dependency.label");
            }
            dependencyTableModel.setValueAt(clsType, index, clsTypeX);
            index++;
            // An end element shared by several rows is added once per row.
            observedElements.add(d);
            observedElements.add(cls2);
            d.addObserver(observer);
            cls2.addObserver(observer);

            // Appended in the same order as index advances, which keeps dependencies aligned with
            // the table rows.
            dependencies.add(d);
        }
        for (int i = 0; i < clients.size(); i++) {
            UDependency d = (UDependency) clients.get(i);
            if(SimpleDependency.isHideDependency(d)){
                continue;
            }
            // For a client dependency the other end is its first supplier.
            UModelElement cls2 = (UModelElement) d.getSupplier().get(0);
            dependencyTableModel.setValueAt(d, index, nameX);
            dependencyTableModel.setValueAt(cls2, index, toX);
            dependencyTableModel.setValueAt("Client", index, typeX);
            String clsType;
            if (d instanceof UUsage) {
                if(StereotypeUtils.isUseStereotype(d)){
                    clsType = getLocalizedString("uml.usage.label");
                }else{
                    clsType = getLocalizedString("uml.realization.label");
                }
            } else {
                clsType = getLocalizedString("uml.dependency.label");
            }
            dependencyTableModel.setValueAt(clsType, index, clsTypeX);
            index++;
            observedElements.add(d);
            observedElements.add(cls2);
            d.addObserver(observer);
            cls2.addObserver(observer);

            dependencies.add(d);
        }

        // removeEditor discards any active edit without saving, so old editor text is not applied
        // to the rebuilt rows.
        dependencyTable.removeEditor();
        dependencyTable.clearSelection();
        repaint();
        setAllEnabled(true);
    }

    /**
     * パネル内にあるコンポーネント情報（名前）を取得し、
     * 操作対象となるモデルに関連する情報を格納したオブジェクトの List を返します。
     * 名前が取得できない行があれば null を返します。
     *
     * @return List エレメントから取得したプロパティが格納されている ModelParameters の
     * コレクション
     */
    public List getElements() {
        List vector = new ArrayList();
        // Despite its name, column holds the editing row and column1 the editing column; both are
        // -1 when nothing is being edited.
        int column = dependencyTable.getEditingRow();
        int column1 = dependencyTable.getEditingColumn();
        for(int i=0; i<dependencies.size(); i++){
            UDependency d = (UDependency) dependencies.get(i);
            // dependencyClass is loaded on first use and then reused from the static field.
            ModelParameters parameters = new ModelParameters(
                    d,
                    1,
                    dependencyClass == null ? (dependencyClass =
                            classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDependency"))
                            : dependencyClass
                    );
            int nameX = IconLoader.findColumnIndex(
                            dependencyTable,
                            getLocalizedString("projectview.table.header.name.label"));
            Object obj = null;
            // When this row's name cell is being edited, the edit is committed first so getValueAt
            // returns the typed text instead of the previous value.
            if (i == column && nameX == column1) {
                DefaultCellEditor ce = (DefaultCellEditor)
                        dependencyTable.getCellEditor(i, nameX);
                ce.stopCellEditing();
            }
            // After a commit this is the typed String; otherwise it is the UDependency, and its
            // toString becomes the name.
            obj = dependencyTable.getValueAt(i, nameX);
            if (obj != null) {
                parameters.put("n0", obj.toString());
            } else {
                // A missing name makes the whole call return null, discarding the parameters
                // already built for earlier rows.
                return null;
            }
            vector.add(parameters);
        }

        return vector;

    }

    /**
     * タイトルを取得します。
     *
     * @return String タイトル
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.dependency.label");
    }

    public Iterator getSelectedDependencies(){
        // Selected view rows index dependencies directly, which relies on table rows matching the
        // order of refreshContent.
        int[] rows = dependencyTable.getSelectedRows();
        List selectedDeps = new ArrayList();
        for(int i=0; i<rows.length; i++){
            selectedDeps.add(dependencies.get(rows[i]));
        }
        return selectedDeps.iterator();
    }

    /**
     * Null until getElements first needs it.
     */
    public static Class dependencyClass;

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
