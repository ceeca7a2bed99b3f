package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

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
 * Parameter tab of an operation: one row per in-parameter (the return parameter is edited on the
 * base tab). Name and type are edited in the table and applied through the "ModelUpdate" command;
 * parameters are added, removed and moved with the *ParameterFromPropView commands.
 */
public class OperationTab extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * Row i of the table belongs to parameterRows.get(i). refreshContent rebuilds both together,
     * and selection and getElements read by that index.
     */
    private List parameterRows = new ArrayList();
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 引数テーブル: name and type, both editable.
        tableModel = new DefaultTableModel();
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.type.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // JTable chooses the editor by column class, so both columns share this editor.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        addButton.addActionListener(new ToolAction("CreateParameterFromPropView"));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteParameterFromPropView"));
        JButton upButton = new JButton(getLocalizedString("projectview.button.up.label"));
        upButton.addActionListener(new ToolAction("UpParameterFromPropView"));
        JButton downButton = new JButton(getLocalizedString("projectview.button.down.label"));
        downButton.addActionListener(new ToolAction("DownParameterFromPropView"));

        // One row, with one equal-width cell per button.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);

        // パネルの配置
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
        if (!(modelElement instanceof UOperation)) {
            return;
        }
        // Controls stay disabled while the rows are reloaded.
        setAllEnabled(false);

        SimpleOperation operation = new SimpleOperation(null, (UOperation) modelElement);
        // Only in-parameters are listed, so the return parameter is left out.
        List parameters = operation.getInParameters();

        parameterRows.clear();
        // This grows or shrinks the table to the parameter count, and every kept cell is
        // overwritten below.
        tableModel.setNumRows(parameters.size());
        for (int i = 0; i < parameters.size(); i++) {
            UParameter parameter = (UParameter) parameters.get(i);
            tableModel.setValueAt(parameter.getNameString(), i, 0);
            tableModel.setValueAt(createTypeExpression(parameter), i, 1);
            parameter.addObserver(observer);
            // The index in parameterRows equals the table row.
            parameterRows.add(parameter);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    private TypeExpression createTypeExpression(UParameter parameter) {
        // Only a JUParameter carries multiplicity; other parameters are shown with none.
        if (parameter instanceof JUParameter) {
            return new TypeExpression(parameter.getType(),
                    ((JUParameter) parameter).getMultiplicity());
        }
        return new TypeExpression(parameter.getType(), null);
    }

    /**
     * プロパティ・ビューより編集した引数をモデルエレメントに適用します。
     *
     * @return 変更された引数のパラメータリスト
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }

        for (int i = 0; i < parameterRows.size(); i++) {
            UParameter parameter = (UParameter) parameterRows.get(i);
            // The UParameter class is loaded on the first call and cached in the static field.
            ModelParameters param = new ModelParameters(
                    parameter,
                    1,
                    parameterClass == null
                    ? (parameterClass =
                    loadClassByName("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter"))
                    : parameterClass);
            Object name = table.getValueAt(i, 0);
            // A null name aborts the whole call and returns null.
            if (name == null) {
                // Entries already built for earlier rows are discarded.
                return null;
            }
            param.put("n0", name.toString());

            // An edited type is text: a known type becomes a TypeExpression, an unknown one stays
            // text and the "ModelUpdate" command creates the class.
            Object type = table.getValueAt(i, 1);
            // An empty string, or any value that is neither String nor TypeExpression, puts no
            // type, so that parameter's type is not sent.
            if (type instanceof String && !type.equals("")) {
                TypeExpression expression = parseTypeExpression((String) type);
                if (expression != null) {
                    type = expression;
                }
                // Text that does not parse is sent as the String itself.
                param.put("t2", type);
            } else if (type instanceof TypeExpression) {
                param.put("t2", type);
            }
            paramList.add(param);
        }

        return paramList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.parameter.label");
    }

    /**
     * テーブルで選択されている行の引数を取得します。
     */
    public Iterator getSelectedParameters() {
        ArrayList parameters = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Selected rows map straight into parameterRows because the two share indexes.
            parameters.add(parameterRows.get(rows[i]));
        }
        return parameters.iterator();
    }

    public Iterator getParameterIterator() {
        return getSelectedParameters();
    }

    /**
     * 引数を選択状態にします。A parameter not in the table leaves the selection unchanged.
     */
    public void selectParameter(UParameter parameter) {
        for (int i = 0; i < parameterRows.size(); i++) {
            // Parameters are matched by identity, not by equals.
            if (parameterRows.get(i) == parameter) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    /*
     *  static method
     */
    public static Class parameterClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClassByName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException ex) {
            // Only the message is kept; the ClassNotFoundException is not attached as the cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
