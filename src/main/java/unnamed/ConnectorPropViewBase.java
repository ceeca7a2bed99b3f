package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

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
 * Constraint tab: lists the constraints of the model element, one row each, and edits their text
 * through the "ModelUpdate" command. Rows follow the order of getConstraints.
 */
public class ConnectorPropViewBase extends PropertyPanel implements ConstraintContainer {

    public JTable constraintTable = null;
    public DefaultTableModel tableModel = null;

    /**
     * Runs "ModelUpdate" when a constraint cell has been edited.
     */
    public ModelUpdateHandler resetManager = null;

    /**
     * The association end shown, and its association, when the element is an association end.
     * Both are null for any other element.
     */
    public UAssociationEnd associationEnd = null;
    public UAssociation association = null;

    /**
     * This list runs parallel to the table rows: index i holds the constraint shown in row i. It
     * is rebuilt on every refresh, and selection and edits are mapped through it.
     */
    private List constraintRows = new ArrayList();

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 制約テーブル: only the constraint text is shown and it is editable.
        tableModel = new DefaultTableModel();
        tableModel.addColumn(
                getLocalizedString("projectview.table.header.name.label"));

        constraintTable = new JTable(tableModel);
        constraintTable.setShowGrid(false);
        constraintTable.setRowHeight(22);

        resetManager = new ModelUpdateHandler("ModelUpdate");
        // JTable chooses the editor by column, so row 0 reaches the editor of every row.
        constraintTable.getCellEditor(0, 0).addCellEditorListener(resetManager);

        // ボタンパネル
        JButton addButton =
                new JButton(getLocalizedString("projectview.button.add.label"));
        addButton.addActionListener(new ToolAction("CreateConstraintFromPropView"));
        JButton deleteButton =
                new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteConstraintFromPropView"));
        JButton upButton =
                new JButton(getLocalizedString("projectview.button.up.label"));
        upButton.addActionListener(new ToolAction("UpConstraintFromPropView"));
        JButton downButton =
                new JButton(getLocalizedString("projectview.button.down.label"));
        downButton.addActionListener(new ToolAction("DownConstraintFromPropView"));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);

        // パネルの配置
        mainPanel.add("Center", new JScrollPane(constraintTable));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    /**
     * このビューの表示の更新をします。
     */
    public void refreshContent() {

        ensureInitialized();
        // Controls stay disabled while the rows are rebuilt.
        setAllEnabled(false);

        if (modelElement instanceof UAssociationEnd) {
            associationEnd = (UAssociationEnd) modelElement;
            association = associationEnd.getAssociation();
            // The end tab is also refreshed when its association changes.
            if (association != null) {
                association.addObserver(observer);
            }
        } else {
            associationEnd = null;
            association = null;
        }

        constraintRows.clear();
        List constraints = modelElement.getConstraints();
        // This resizes the table to the constraint count; the rows are then overwritten in place.
        tableModel.setNumRows(constraints.size());
        for (int i = 0; i < constraints.size(); i++) {
            UConstraint constraint = (UConstraint) constraints.get(i);
            tableModel.setValueAt(constraint.getNameString(), i, 0);
            constraint.addObserver(observer);
            // The index in constraintRows equals the table row.
            constraintRows.add(constraint);
        }

        // Any edit still in progress is dropped without being written to the model.
        constraintTable.removeEditor();
        // The selection is cleared because row indices may now point at different constraints.
        constraintTable.clearSelection();
        constraintTable.repaint();
        setAllEnabled(true);
    }

    /**
     * プロパティ・ビューより編集した制約をモデルエレメントに適用します。
     *
     * @return 変更された制約のパラメータリスト
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        int row = constraintTable.getEditingRow();
        int col = constraintTable.getEditingColumn();

        for (int i = 0; i < constraintRows.size(); i++) {
            UConstraint constraint = (UConstraint) constraintRows.get(i);
            // The class is looked up once and kept in the static field for later calls.
            ModelParameters param = new ModelParameters(
                    constraint,
                    1,
                    constraintClass == null
                    ? (constraintClass =
                    loadClassByName("JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint"))
                    : constraintClass);
            // Stopping the edit commits the typed text to the table model, so getValueAt below
            // returns it; it also notifies resetManager.
            if (i == row && col == 0) {
                DefaultCellEditor editor =
                        (DefaultCellEditor) constraintTable.getCellEditor(i, 0);
                editor.stopCellEditing();
            }
            Object obj = constraintTable.getValueAt(i, 0);
            // A null text aborts the whole call and returns null.
            if (obj == null) {
                // Parameters already built for earlier rows are discarded.
                return null;
            }
            // The constraint text is passed under the key "n0".
            param.put("n0", obj.toString());
            paramList.add(param);
        }

        return paramList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.constraint.label");
    }

    /**
     * テーブルで選択されている行の制約を取得します。
     */
    public Iterator getConstraints() {
        ArrayList constraints = new ArrayList();
        int[] rows = constraintTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Selected table rows index constraintRows directly, so the table and the list must
            // stay in step.
            constraints.add(constraintRows.get(rows[i]));
        }
        return constraints.iterator();
    }

    public Iterator constraintIterator() {
        return getConstraints();
    }

    /**
     * 制約を選択状態にします。A constraint not in the table leaves the selection unchanged.
     */
    public void addConstraint(UConstraint constraint) {
        for (int i = 0; i < constraintRows.size(); i++) {
            // This matches by identity, not by equals.
            if (constraintRows.get(i) == constraint) {
                constraintTable.clearSelection();
                // Only this one row ends up selected.
                constraintTable.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * A constraint created from this tab gets its row first, then is selected.
     */
    public void onConstraintCreated(UConstraint constraint) {
        // The refresh comes first, so the new constraint already has a row to select.
        refreshContent();
        addConstraint(constraint);
    }

    /*
     *  static method
     */
    public static Class constraintClass;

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
