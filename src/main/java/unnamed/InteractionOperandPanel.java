package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;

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

/**
 * Operand tab of a combined fragment: one row per operand, in the fragment's order, showing its
 * guard. The guard is edited in the table and applied through the "ModelUpdate" command;
 * operands are added and removed with the *InteractionOperandFromPropView commands.
 */
public class InteractionOperandPanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    private List operandRows = new ArrayList();
    /**
     * Created with the command name ModelUpdate and attached to the guard cell editor in
     * initComponents.
     */
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // オペランドテーブル
        tableModel = new DefaultTableModel();
        // The table has a single column; every guard lives in column 0.
        tableModel.addColumn(getLocalizedString("projectview.item.guard.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // JTable chooses the editor by column, so row 0 reaches the editor of every guard cell.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        addButton.addActionListener(new ToolAction("CreateInteractionOperandFromPropView"));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteInteractionOperandFromPropView"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);

        // パネルの配置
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
        if (!(modelElement instanceof UCombinedFragment)) {
            return;
        }
        // Controls are off while the rows are rebuilt, so no button or edit acts on a half-built
        // table.
        setAllEnabled(false);

        // operandRows is rebuilt together with the rows, so after a refresh both have the same
        // length.
        operandRows.clear();
        List operands = ((UCombinedFragment) modelElement).getOperands();
        // setNumRows drops surplus rows or adds empty ones; each row is filled below.
        tableModel.setNumRows(operands.size());
        for (int i = 0; i < operands.size(); i++) {
            UInteractionOperand operand = (UInteractionOperand) operands.get(i);
            // An operand without a guard shows an empty cell.
            String guard = "";
            if (operand.getGuard() != null) {
                guard = operand.getGuard().getNameString();
            }
            tableModel.setValueAt(guard, i, 0);
            operand.addObserver(observer);
            // The index in operandRows equals the table row.
            operandRows.add(operand);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * プロパティ・ビューより編集したガードをモデルエレメントに適用します。
     * An empty guard removes the operand's guard.
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }

        // Row i of the table holds the guard of operandRows[i], as refreshContent filled it.
        for (int i = 0; i < operandRows.size(); i++) {
            UInteractionOperand operand = (UInteractionOperand) operandRows.get(i);
            // The class is loaded on first use and then reused from the static field.
            ModelParameters param = new ModelParameters(
                    operand,
                    1,
                    operandClass == null
                    ? (operandClass = loadClassByName(
                    "JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand"))
                    : operandClass);
            Object guard = table.getValueAt(i, 0);
            // The guard text is passed under the key "g1".
            param.put("g1", guard == null ? "" : guard.toString());
            paramList.add(param);
        }

        return paramList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.interaction_operand.label");
    }

    /**
     * @return every operand shown, in table order
     */
    public List getOperands() {
        return operandRows;
    }

    /**
     * @return true when every operand's row is selected
     */
    public boolean isAllSelected() {
        // With no operands and nothing selected this is 0 == 0, so true.
        return table.getSelectedRowCount() == operandRows.size();
    }

    /**
     * テーブルで選択されている行のオペランドを取得します。
     */
    public Iterator getSelectedOperands() {
        ArrayList operands = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // getSelectedRows lists rows in ascending order, so the operands come in table order.
            operands.add(operandRows.get(rows[i]));
        }
        return operands.iterator();
    }

    /**
     * Returns the operand that takes over the contents of a deleted operand: the nearest unselected
     * operand before it, else the nearest unselected one after it, else null.
     */
    public UInteractionOperand findMergeTarget(UInteractionOperand operand) {
        // An operand that is not shown gives index -1; then the first loop does nothing and the
        // second starts at row 0.
        int index = operandRows.indexOf(operand);
        for (int i = index - 1; i >= 0; i--) {
            // For example, with rows 0 to 3 and rows 1 and 2 selected, operand 2 merges into
            // operand 0. With rows 0 and 1 selected, operand 0 merges into operand 2.
            if (!table.isRowSelected(i)) {
                return (UInteractionOperand) operandRows.get(i);
            }
        }
        for (int i = index + 1; i < operandRows.size(); i++) {
            if (!table.isRowSelected(i)) {
                return (UInteractionOperand) operandRows.get(i);
            }
        }
        return null;
    }

    /*
     *  static method
     */
    public static Class operandClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClassByName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException ex) {
            // NoClassDefFoundError keeps only the message of the ClassNotFoundException, not its
            // cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
