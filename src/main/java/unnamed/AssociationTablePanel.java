package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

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
 * Association table of a classifier: one row per association end attached to the classifier,
 * showing the association's name and the class at its other end. Only the name can be edited,
 * through the "ModelUpdate" command; the delete button removes the selected associations.
 */
public class AssociationTablePanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    private List associationRows = new ArrayList();
    /**
     * Named "ModelUpdate" and registered on the name column's cell editor in initComponents.
     */
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 関連テーブル
        tableModel = new DefaultTableModel() {
            // Only the name column (column 0) is editable.
            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.to_end_class.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // JTable chooses the editor by column, so row 0 reaches the editor of every name cell.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JPanel buttonPanel = new JPanel();
        JButton deleteButton =
                new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteAssociationFromPropView"));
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
        // Any other element leaves the table untouched.
        if (!(modelElement instanceof UClassifier)) {
            return;
        }
        // The panel stays disabled while the rows and associationRows are rebuilt, and is enabled
        // again only after both agree.
        setAllEnabled(false);

        associationRows.clear();
        List ends = ((UClassifier) modelElement).getAssociationEnds();
        // Resizing drops surplus rows and adds empty ones, which the loop below fills, so the row
        // count always equals the end count.
        tableModel.setNumRows(ends.size());
        for (int i = 0; i < ends.size(); i++) {
            UAssociationEnd end = (UAssociationEnd) ends.get(i);
            UAssociation association = end.getAssociation();
            tableModel.setValueAt(association.getNameString(), i, 0);
            // The cell holds null when the association has no other end.
            tableModel.setValueAt(getOtherEndType(association, end), i, 1);
            association.addObserver(observer);
            // The index in associationRows equals the table row.
            associationRows.add(association);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * @return the type of the association's first end other than end, null if there is none
     */
    private UClassifier getOtherEndType(UAssociation association, UAssociationEnd end) {
        // Ends are compared by identity, so for an association from a class to itself the second
        // end's type, the same class, is returned.
        List connections = association.getConnections();
        for (int i = 0; i < connections.size(); i++) {
            UAssociationEnd other = (UAssociationEnd) connections.get(i);
            if (other != end) {
                return other.getType();
            }
        }
        return null;
    }

    /**
     * プロパティ・ビューより編集した関連名をモデルエレメントに適用します。
     *
     * @return 変更された関連のパラメータリスト
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }

        // Editing was stopped above so that a name still being typed is in the table before the
        // rows are read. Row i must be the association at index i.
        for (int i = 0; i < associationRows.size(); i++) {
            UAssociation association = (UAssociation) associationRows.get(i);
            // The class is loaded on first use and cached in the static field; two first calls at
            // once both store the same class.
            ModelParameters param = new ModelParameters(
                    association,
                    1,
                    associationClass == null
                    ? (associationClass =
                    loadClassByName("JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation"))
                    : associationClass);
            Object obj = table.getValueAt(i, 0);
            // A null name aborts the whole call and returns null.
            if (obj == null) {
                return null;
            }
            param.put("n0", obj.toString());
            paramList.add(param);
        }

        return paramList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.association.label");
    }

    /**
     * テーブルで選択されている行の関連を取得します。
     */
    public Iterator getAssociations() {
        ArrayList associations = new ArrayList();
        // Selected row numbers index associationRows directly; no selection gives an empty
        // iterator.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            associations.add(associationRows.get(rows[i]));
        }
        return associations.iterator();
    }

    /*
     *  static method
     */
    public static Class associationClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClassByName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException ex) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
