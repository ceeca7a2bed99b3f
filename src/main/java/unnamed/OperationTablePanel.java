package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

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
 * Operation tab of a classifier. The rows follow the classifier's behavioral features, so a row
 * index is also an index into getBehavioralFeatures(). Names are edited in the table and applied
 * through the "ModelUpdate" command; operations are added, removed, moved and opened with the
 * *MethodFromPropView and "OpenMethodPropertyView" commands.
 */
public class OperationTablePanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * The operations in table row order.
     */
    private List operationRows = new ArrayList();
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 操作テーブル: the name is editable, the return type is shown only.
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                // Only the name column can be edited; the return type column is for display only.
                return column == 0;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.type.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // This works before any row exists: the editor is chosen by column class, and both columns
        // share the default Object editor.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        addButton.addActionListener(new ToolAction("CreateMethodFromPropView"));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteMethodFromPropView"));
        JButton upButton = new JButton(getLocalizedString("projectview.button.up.label"));
        upButton.addActionListener(new ToolAction("UpMethodFromPropView"));
        JButton downButton = new JButton(getLocalizedString("projectview.button.down.label"));
        downButton.addActionListener(new ToolAction("DownMethodFromPropView"));
        JButton propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        propertyButton.addActionListener(new ToolAction("OpenMethodPropertyView"));

        // One row, with one equal-width cell per button.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);
        buttonPanel.add(propertyButton);

        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    /**
     * このビューの表示の更新をします。
     */
    public void refreshContent() {
        // The components must exist before the table model is touched.
        ensureInitialized();
        // Any other element leaves the table as it was.
        if (!(modelElement instanceof UClassifier)) {
            return;
        }
        setAllEnabled(false);

        List features = ((UClassifier) modelElement).getBehavioralFeatures();
        // Observers on the previous rows are removed first, so operations no longer listed stop
        // notifying this panel.
        for (int i = 0; i < operationRows.size(); i++) {
            ((UModelElement) operationRows.get(i)).deleteObserver(observer);
        }
        operationRows.clear();
        // This grows or shrinks the table to the feature count, and every kept cell is overwritten
        // below.
        tableModel.setNumRows(features.size());
        for (int i = 0; i < features.size(); i++) {
            // Features are not assumed to be operations; returnTypeOf gives null for any other
            // kind.
            UModelElement feature = (UModelElement) features.get(i);
            tableModel.setValueAt(feature.getNameString(), i, 0);
            tableModel.setValueAt(returnTypeOf(feature), i, 1);
            feature.addObserver(observer);
            // The index in operationRows equals the table row.
            operationRows.add(feature);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * The type of the operation's first return parameter, or null when it has none.
     */
    private Object returnTypeOf(UModelElement feature) {
        if (!(feature instanceof UOperation)) {
            return null;
        }
        List types = new SimpleOperation(null, (UOperation) feature).getReturnTypes();
        // Only the first return type is shown, and an operation with none shows a blank cell.
        return types.isEmpty() ? null : types.get(0);
    }

    public void removeObserver() {
        // The row observers are detached as well, not only the panel's own.
        super.removeObserver();
        for (int i = 0; i < operationRows.size(); i++) {
            ((UModelElement) operationRows.get(i)).deleteObserver(observer);
        }
    }

    /**
     * The edited names, one ModelParameters per row; null when a name cell is empty.
     */
    public List getElements() {
        List elements = new ArrayList();
        // This commits the value being typed, so getValueAt below sees it.
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }
        for (int i = 0; i < operationRows.size(); i++) {
            // The UOperation class is loaded on the first call and cached in the static field.
            ModelParameters param = new ModelParameters(
                    (UModelElement) operationRows.get(i),
                    1,
                    operationClass == null
                    ? (operationClass =
                    loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UOperation"))
                    : operationClass);
            Object name = table.getValueAt(i, 0);
            if (name == null) {
                // Entries built for earlier rows are discarded along with it.
                return null;
            }
            param.put("n0", name.toString());
            elements.add(param);
        }
        return elements;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.operation.label");
    }

    public JTable getTable() {
        return table;
    }

    /**
     * テーブルで選択されている行の操作を取得します。
     */
    public Iterator getSelectedOperations() {
        List selected = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Rows come back in ascending order, and each maps into operationRows by the same
            // index.
            selected.add(operationRows.get(rows[i]));
        }
        return selected.iterator();
    }

    /**
     * 操作を選択状態にします。An operation not in the table leaves the selection unchanged.
     */
    public void selectOperation(UOperation operation) {
        for (int i = 0; i < operationRows.size(); i++) {
            // Operations are matched by identity, not by equals.
            if (operationRows.get(i) == operation) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    public static Class operationClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message is kept; the cause is not attached.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
