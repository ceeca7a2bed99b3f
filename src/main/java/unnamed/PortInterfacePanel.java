package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Interface tab of a port: one row per interface the port provides or requires. A name edited in
 * the table is applied through the "ModelUpdate" command, which turns the text into a classifier
 * and repoints the port's dependency at that row; interfaces are added and removed with the
 * *InterfaceFromPropView commands.
 */
public abstract class PortInterfacePanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * Holds the classifiers in table row order. refreshContent rebuilds it together with the rows,
     * and getElements and getSelectedInterfaces index it by row.
     */
    private List interfaceRows = new ArrayList();
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * @return the interfaces of the port this tab lists
     */
    public abstract List getInterfaces(UPort port);

    /**
     * @return the parameter key the edited interfaces are sent under
     */
    public abstract String getParameterKey();

    /**
     * @return the middle of the add and delete command names, e.g. "ProvidedInterface"
     */
    public abstract String getCommandKind();

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        JPanel mainPanel = new JPanel(new BorderLayout());

        // インターフェーステーブル: the name only, editable.
        tableModel = new DefaultTableModel();
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // With zero rows this still works: the table's default editor for the model's Object
        // column is returned, and every row shares it, so one listener covers all rows.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        // For example, "ProvidedInterface" gives "CreateProvidedInterfaceFromPropView" here and
        // "DeleteProvidedInterfaceFromPropView" below.
        addButton.addActionListener(new ToolAction("Create" + getCommandKind() + "FromPropView"));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("Delete" + getCommandKind() + "FromPropView"));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);

        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    /**
     * このビューの表示の更新をします。
     */
    public void refreshContent() {

        ensureInitialized();
        // Any other element leaves the table as it was.
        if (!(modelElement instanceof UPort)) {
            return;
        }
        // Controls stay disabled while the rows are rebuilt and are enabled again at the end.
        setAllEnabled(false);

        List interfaces = getInterfaces((UPort) modelElement);

        interfaceRows.clear();
        // Resizing the table first lets setValueAt fill rows by index. Rows left over from the
        // previous port are dropped.
        tableModel.setNumRows(interfaces.size());
        for (int i = 0; i < interfaces.size(); i++) {
            UClassifier classifier = (UClassifier) interfaces.get(i);
            tableModel.setValueAt(classifier.getNameString(), i, 0);
            classifier.addObserver(observer);
            // The index in interfaceRows equals the table row.
            interfaceRows.add(classifier);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * Sends the rows whose name was edited, keyed by row, as the port's interface map. With no
     * edited row the map is left out, so the port is not updated.
     *
     * @return the port's parameters in a one-entry list
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }

        ModelParameters param = new ModelParameters(
                modelElement,
                1,
                portClass == null
                ? (portClass = loadClassByName("JP.co.obnevio.caddies.uml.Foundation.Core.UPort"))
                : portClass);
        Map edited = new HashMap();
        // Row i of the table and entry i of interfaceRows come from the same classifier, because
        // refreshContent fills both together.
        for (int i = 0; i < interfaceRows.size(); i++) {
            UClassifier classifier = (UClassifier) interfaceRows.get(i);
            Object name = table.getValueAt(i, 0);
            // Empty names, unchanged names and non-String cell values are not sent. Example: rows
            // "A" and "B" with B renamed to "C" give the map {1="C"}.
            if (name instanceof String && !name.equals("")
                && !name.equals(classifier.getNameString())) {
                edited.put(new Integer(i), name);
            }
        }
        if (!edited.isEmpty()) {
            param.put(getParameterKey(), edited);
        }
        paramList.add(param);
        return paramList;
    }

    /**
     * テーブルで選択されている行のインターフェースを取得します。
     */
    public List getSelectedInterfaces() {
        List interfaces = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // getSelectedRows is in ascending order, so the result follows the table's row order.
            interfaces.add(interfaceRows.get(rows[i]));
        }
        return interfaces;
    }

    /**
     * Set on the first getElements call and shared by every panel from then on.
     */
    public static Class portClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClassByName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException ex) {
            // Only the message of the ClassNotFoundException is carried over, not the exception
            // itself.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
