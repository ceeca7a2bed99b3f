/*
 * Property tab that lists a use case's include relationships in a three-column table: name, the
 * use case at the other end, and which side this use case is on. refreshContent fills rows first
 * with includes where the use case is the base, then with those where it is the addition. It keeps
 * includeRows in the same order as the table rows, so a row index maps to its UInclude.
 * getElements turns each row's name into a ModelParameters entry, while getIncludes and addInclude
 * translate between the table selection and includes.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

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

public class IncludePropView extends PropertyPanel implements IncludeHolder {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * includeList and includeRows receive the same entries in refreshContent; the other methods
     * read includeRows by row index.
     */
    private List includeList = new ArrayList();
    private List includeRows = new ArrayList();
    /**
     * Listener attached to the cell editor of the name column.
     */
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 包含テーブル
        tableModel = new DefaultTableModel() {
            // Only the column whose header equals the localized name label is editable, so this
            // check depends on the header text.
            public boolean isCellEditable(int row, int column) {

                String columnName = getColumnName(column);

                //「名前」のみ編集可
                String str =
                        getLocalizedString("projectview.table.header.name.label");
                if (columnName.equals(str)) {
                    return true;
                }
                return false;
            }
        };

        // The order of these calls fixes the columns that later lookups find by header text.
        String str = getLocalizedString("projectview.table.header.name.label");
        tableModel.addColumn(str);
        str = getLocalizedString("projectview.table.header.to_end_class.label");
        tableModel.addColumn(str);
        str =
                getLocalizedString("projectview.table.header.include_type.label");
        tableModel.addColumn(str);

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        //名前列にモデル更新の編集ハンドラを登録
        int nameIndex =
                IconLoader.findColumnIndex(
                table,
                getLocalizedString("projectview.table.header.name.label"));
        // Row 0 only serves to obtain the editor of the name column. JTable hands out this editor
        // for every row, so the listener covers each row's name cell.
        table.getCellEditor(0, nameIndex).addCellEditorListener(
                modelUpdateNotifier);

        // ボタンパネルの生成
        JPanel buttonPanel = null;
        JButton deleteButton = null;
        JButton upButton = null;
        JButton downButton = null;

        // With the reorder preference on, the delete, up and down buttons share a one-row grid.
        // Otherwise only the delete button is shown.
        if (AppContext.viewPreferences.
                getBooleanWithDefault("uml.model_element.include.change_order.support")) {
            deleteButton =
                    new JButton(
                    getLocalizedString("projectview.button.delete.label"));
            deleteButton.addActionListener(new ToolAction(
                    "DeleteIncludeFromPropView"));

            upButton =
                    new JButton(
                    getLocalizedString("projectview.button.up.label"));
            downButton =
                    new JButton(
                    getLocalizedString("projectview.button.down.label"));
            upButton.addActionListener(new ToolAction("UpIncludeFromPropView"));
            downButton.addActionListener(new ToolAction(
                    "DownIncludeFromPropView"));
            buttonPanel = new JPanel(new GridLayout(1, 0));
            buttonPanel.add(deleteButton);
            buttonPanel.add(upButton);
            buttonPanel.add(downButton);
        } else {
            buttonPanel = new JPanel();
            deleteButton =
                    new JButton(
                    getLocalizedString("projectview.button.delete.label"));
            deleteButton.addActionListener(new ToolAction(
                    "DeleteIncludeFromPropView"));
            buttonPanel.add(deleteButton);
        }

        // パネルの配置
        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    /**
     * このビューの表示の更新をします。
     */
    public void refreshContent() {

        // ensureInitialized builds the components on first use. For anything other than a use
        // case, the table keeps its previous rows.
        ensureInitialized();
        if (!(modelElement instanceof UUseCase)) {
            return;
        }
        setAllEnabled(false);
        UUseCase useCase = (UUseCase) modelElement;

        includeList.clear();
        includeRows.clear();
        List additionInvList = useCase.getAdditionInvs();

        int additionInvCount = additionInvList.size();

        // This local list hides the includeList field, which is filled separately in the loops
        // below.
        List includeList = useCase.getInclude();
        int includeCount = includeList.size();

        // テーブル列を取得
        String str = getLocalizedString("projectview.table.header.name.label");
        int nameIndex = IconLoader.findColumnIndex(table, str);

        str =
                getLocalizedString(
                "projectview.table.header.to_end_class.label");
        int toEndClassIndex = IconLoader.findColumnIndex(table, str);

        str =
                getLocalizedString(
                "projectview.table.header.include_type.label");
        int additionalFromIndex = IconLoader.findColumnIndex(table, str);

        // The row count is set before filling. For example, 2 includes and 1 inverse include give
        // rows 0 and 1 marked "Base" and row 2 marked "Addition".
        tableModel.setNumRows(includeCount + additionInvCount);
        /* 包含関係の情報を設定 */
        for (int i = 0; i < includeCount; i++) {
            UInclude include = (UInclude) includeList.get(i);
            UUseCase end = include.getAddition();

            tableModel.setValueAt(include, i, nameIndex);
            tableModel.setValueAt(end, i, toEndClassIndex);
            tableModel.setValueAt("Base", i, additionalFromIndex);
            this.includeList.add(include);
            include.addObserver(observer);
            includeRows.add(include);
        }

        /* 包含(Inv)関係の情報を設定 */
        for (int i = includeCount; i < includeCount + additionInvCount; i++) {
            UInclude include = (UInclude) additionInvList.get(i - includeCount);
            // For an inverse include the other end is the base use case, whereas the first loop
            // shows the addition.
            UUseCase end = include.getBase();

            tableModel.setValueAt(include, i, nameIndex);
            tableModel.setValueAt(end, i, toEndClassIndex);
            tableModel.setValueAt("Addition", i, additionalFromIndex);
            this.includeList.add(include);
            include.addObserver(observer);
            includeRows.add(include);
        }

        // Any open cell edit is discarded and the selection is cleared, since the same row indices
        // may now refer to different includes.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * プロパティ・ビューより編集した情報をモデルエレメントに適用します。
     * 
     * @return 変更されたモデルエレメントのパラメータリスト
     */
    public List getElements() {
        List paramList = new ArrayList();

        // テーブルで編集しているセルをストップ
        int row = table.getEditingRow();
        int col = table.getEditingColumn();

        int nameIndex = 0;
        for (int i = 0; i < includeRows.size(); i++) {
            UInclude include = (UInclude) includeRows.get(i);

            // パラメータ生成
            ModelParameters param = null;

            // Each include gets its own parameter object. The UInclude class is loaded on first
            // use and then kept in the static includeClass field.
            param = new ModelParameters(
                    include,
                    1,
                    includeClass == null
                    ? (includeClass =
                    loadClassByName(
                    "JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude"))
                    : includeClass);
            // 包含名を更新
            nameIndex =
                    IconLoader.findColumnIndex(
                    table,
                    getLocalizedString("projectview.table.header.name.label"));
            // A pending edit in this row's name cell is committed first, so the text the user
            // typed is read instead of the old value.
            if (i == row && nameIndex == col) {
                DefaultCellEditor editor =
                        (DefaultCellEditor) table.getCellEditor(i, nameIndex);
                editor.stopCellEditing();
            }
            Object obj = table.getValueAt(i, nameIndex);
            // A null name makes the whole method return null rather than a partial list.
            if (obj == null) {
                return null;
            }
            String s = obj.toString();
            // The name goes under key "n0". The cell value's toString is used, so an unedited cell
            // gives the include object's string form.
            param.put("n0", s);
            paramList.add(param);
        }

        return paramList;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.include.label");
    }

    /**
     * テーブルで選択されている行の包含関係を取得します
     * 
     * @return 包含関係のイテレータ
     */
    public Iterator getIncludes() {
        ArrayList includes = new ArrayList();

        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Selected row indices map directly into includeRows, because refreshContent filled
            // both in the same order.
            Object include = includeRows.get(row);
            includes.add(include);
        }

        return includes.iterator();
    }

    /**
     * 包含関係を選択状態にします
     */
    public void addInclude(UInclude include) {
        for (int i = 0; i < includeRows.size(); i++) {
            // Matching is by identity. If the include is not listed, the current selection is left
            // unchanged.
            if ((UInclude) includeRows.get(i) == include) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    /*
     *  static method
     */
    public static Class includeClass;

    public static Class loadClassByName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException ex) {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers
            // need no handler.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
