/*
 * Shows a use case's extend relationships in a three-column table of name, other use case and
 * role, and reads edited names back. refreshContent rebuilds the rows from the use case in
 * modelElement. Rows from getExtendBaseInv come first, showing the extension and the role "Base";
 * rows from getExtend follow, showing the base and "Addition". While building, it puts the panel's
 * observer on each extend and its linked use case and remembers them, so removeObserver and the
 * next refresh can detach them. extendElements keeps the extends in row order, which getElements
 * and getSelectedExtends use to map rows to model elements.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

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
import javax.swing.table.TableCellEditor;

/**
 * 拡張関係表テーブルパネル
 *
 */
public class ExtendTablePanel extends PropertyPanel {
    /**
     * 拡張関係表
     */
    public JTable table = null;

    /**
     * 拡張関係表のテーブルモデル
     */
    public DefaultTableModel tableModel = null;

    /**
     * オブザーバとの依存関係を破棄するために保持しておく
     */
    private List observedElements = new ArrayList();

    /**
     * テーブルに記述された拡張関係の集合
     */
    private List extendElements = new ArrayList();

    /**
     * テーブルの値変更を反映するためのリスナ
     */
    private ModelUpdateHandler updateListener =
        new ModelUpdateHandler("ModelUpdate");

    /**
     * UExtend クラスのキャッシュ
     */
    public static Class extendClass;

    /**
     * Columns are found by their localized header labels, not by position; the model lets only the
     * column whose header is the name label be edited.
     */
    public void initComponents() {
        JPanel panel = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                String columnName = getColumnName(column);
                if (columnName.equals(getLocalizedString(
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
            getLocalizedString("projectview.table.header.to_end_class.label"));
        tableModel.addColumn(
            getLocalizedString("projectview.table.header.extend_type.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        //名前カラムにエディタと編集イベントリスナを登録
        int column = IconLoader.findColumnIndex(table,
            getLocalizedString("projectview.table.header.name.label"));

        // JTable picks this editor by column class, not by row, so row 0 stands for every row and
        // one listener covers edits in any name cell.
        TableCellEditor editor = table.getCellEditor(0, column);
        editor.addCellEditorListener(updateListener);

        JPanel controlPanel = new JPanel();
        JButton deleteButton = new JButton(
            getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(
            new ToolAction("DeleteExtendFromPropView"));
        controlPanel.add(deleteButton);

        panel.add(BorderLayout.CENTER, new JScrollPane(table));

        panel.add(BorderLayout.SOUTH, controlPanel);
        add(panel);
    }

    /**
     * Detaches the observer from the elements the last refresh recorded; the list is cleared only
     * by the next refreshContent.
     */
    public void removeObserver() {
        super.removeObserver();

        //このパネルが表示しているモデル要素とその参照先モデル要素から
        //observer を外す
        for (int i = 0; i < observedElements.size(); i++) {
            UModelElement mElement = (UModelElement) observedElements.get(i);
            mElement.deleteObserver(observer);
        }
    }

    /**
     * 拡張関係の表を作成する
     */
    public void refreshContent() {
        // Any element that is not a use case returns before anything changes, so the previous rows
        // stay.
        ensureInitialized();
        if ((modelElement instanceof UUseCase) == false) {
            return;
        }
        // Controls stay disabled while the rows are rebuilt and are enabled again only at the end.
        setAllEnabled(false);

        UUseCase usecase = (UUseCase) modelElement;
        //このパネルが表示しているモデル要素とその参照先モデル要素から
        //observer を外す
        for (int i = 0; i < observedElements.size(); i++) {
            UModelElement mElement = (UModelElement) observedElements.get(i);
            mElement.deleteObserver(observer);
        }
        observedElements.clear();

        extendElements.clear();

        //拡張関係のリストを得る
        List extendList = usecase.getExtend();
        int extendCount = extendList.size();

        //拡張基底関係のリストを得る
        List extendBaseInvList = usecase.getExtendBaseInv();
        int extendBaseInvCount = extendBaseInvList.size();

        int column = IconLoader.findColumnIndex(table,
            getLocalizedString("projectview.table.header.name.label"));
        int from_end_column = IconLoader.findColumnIndex(table,
            getLocalizedString("projectview.table.header.to_end_class.label"));
        int order_column = IconLoader.findColumnIndex(table,
            getLocalizedString("projectview.table.header.extend_type.label"));
        // Base-inverse rows fill indexes 0 to extendBaseInvCount - 1 and own extends follow; 2 and
        // 3 give 5 rows, own extends at rows 2 to 4.
        tableModel.setNumRows(extendCount + extendBaseInvCount);
        for (int i = 0; i < extendBaseInvCount; i++) {
            UExtend extend = (UExtend) extendBaseInvList.get(i);
            UUseCase base = extend.getExtension();
            tableModel.setValueAt(extend, i, column);
            tableModel.setValueAt(base, i, from_end_column);
            // In these rows the second column shows the extension use case.
            tableModel.setValueAt("Base", i, order_column);

            //オブザーバを登録する
            observedElements.add(extend);
            observedElements.add(base);
            extend.addObserver(observer);
            base.addObserver(observer);

            extendElements.add(extend);
        }

        for (int i = extendBaseInvCount;
                i < extendBaseInvCount + extendCount;
                i++) {
            // i continues from extendBaseInvCount, so subtracting it indexes extendList: with 2
            // base rows, row 3 reads element 1.
            UExtend extend = (UExtend) extendList.get(i - extendBaseInvCount);
            UUseCase base = extend.getBase();
            tableModel.setValueAt(extend, i, column);
            tableModel.setValueAt(base, i, from_end_column);
            tableModel.setValueAt("Addition", i, order_column);

            //オブザーバを登録する
            observedElements.add(extend);
            observedElements.add(base);
            extend.addObserver(observer);
            base.addObserver(observer);

            extendElements.add(extend);
        }

        // removeEditor drops a running edit without storing it, so an old edit value is not
        // written into the new rows.
        table.removeEditor();
        table.clearSelection();
        repaint();
        setAllEnabled(true);
    }

    /**
     * 表の値をモデルに反映する。
     * @return 拡張関係を生成するために必要なModelParametersのリスト
     */
    public List getElements() {
        List retList = new ArrayList();

        //セルエディタの生存コントロールをコミット（反映）してから
        //値を読み取る。
        int editingRow = table.getEditingRow();
        int editingColumn = table.getEditingColumn();

        //拡張基底関係として格納されている拡張関係も
        //拡張関係として一括して処理を行う。
        for (int row = 0; row < extendElements.size(); row++) {

            UExtend extend = (UExtend) extendElements.get(row);

            // extendClass is loaded by name on the first call and kept in the static field after
            // that.
            ModelParameters retParam = new ModelParameters(extend,
                1,
                extendClass == null
                    ? extendClass = loadClass(
                        "JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend")
                    : extendClass);

            //name
            int nameColumn = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.table.header.name.label"));

            // 現在編集中であれば、反映を行う
            if ((row == editingRow) && (nameColumn == editingColumn)) {
                // The cast relies on the name column using a DefaultCellEditor, which is what
                // JTable's default editors are.
                DefaultCellEditor editor =
                    (DefaultCellEditor) table.getCellEditor(row, nameColumn);
                editor.stopCellEditing();
            }
            String name = null;
            Object nameObject = table.getValueAt(row, nameColumn);
            // 名前が取得できていなければリターン
            if (nameObject == null) {
                return null;
            }
            // Until edited, the cell holds the UExtend set by refreshContent, so its toString is
            // used; after an edit it holds the typed text.
            name = nameObject.toString();
            retParam.put("n0", name);   //名前を反映

            retList.add(retParam);

        }
        return retList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.extend.label");
    }

    /**
     * プロパティキットで選択された拡張関係を返す
     */
    public Iterator getSelectedExtends() {
        int rows[] = table.getSelectedRows();
        List selected = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            selected.add(extendElements.get(rows[i]));
        }
        return selected.iterator();
    }

    /**
     * A missing class becomes NoClassDefFoundError with the same message, so callers need no
     * checked-exception handling.
     */
    public static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
