package unnamed;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * ステレオタイプ定義の一覧を表示するテーブルです。列はアイコン、名前、メタモデル、定義で、
 * セルは編集できません。ダブルクリックで選択中の定義を編集します。
 */
public class StereotypeTable extends JTable {

    /** 行の順に並んだステレオタイプ定義 */
    private List definitions = new ArrayList();

    private StereotypeTableModel tableModel;

    public StereotypeTable() {
        tableModel = new StereotypeTableModel(this);
        tableModel.addColumn(PropertyPanel.getLocalizedString("projectview.table.header.icon.label"));
        tableModel.addColumn(PropertyPanel.getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(PropertyPanel.getLocalizedString("projectview.table.header.type.label"));
        tableModel.addColumn(PropertyPanel.getLocalizedString("projectview.table.header.description.label"));
        setModel(tableModel);
        setShowGrid(false);
        // The rows are 22 high to fit the thumbnails.
        setRowHeight(22);
        // One selected row at most, so getSelectedDefinition has a single answer.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The thumbnails are ImageIcons; the renderer shows them as icons and other values as text.
        getColumnModel().getColumn(0).setCellRenderer(new IconTableCellRenderer());
        addMouseListener(new StereotypeTableMouseHandler(this));
    }

    /**
     * 表示するステレオタイプ定義を設定します。
     *
     * @param list ステレオタイプ定義のリスト
     */
    public void setDefinitions(List list) {
        // The list is copied, so the rows stay aligned with definitions even if the caller's list
        // changes.
        definitions = new ArrayList(list);
        // This grows or truncates the rows to the new count, and the loop then overwrites every
        // cell.
        tableModel.setNumRows(definitions.size());
        for (int i = 0; i < definitions.size(); i++) {
            StereotypeDefinition definition = (StereotypeDefinition) definitions.get(i);
            tableModel.setValueAt(definition.getThumbnail(), i, 0);
            tableModel.setValueAt(definition.getStereotype(), i, 1);
            tableModel.setValueAt(getMetaModelTitle(definition.getMetaModel()), i, 2);
            tableModel.setValueAt(definition.getDefinition(), i, 3);
        }
        // The old row index could now point at a different definition.
        clearSelection();
        repaint();
    }

    /**
     * 選択中のステレオタイプ定義を返します。
     *
     * @return 選択中の定義。選択がない場合は null
     */
    public StereotypeDefinition getSelectedDefinition() {
        int row = getSelectedRow();
        if (row < 0) {
            return null;
        }
        // The row index is used directly as the index into definitions, so rows must stay in the
        // order of the list.
        return (StereotypeDefinition) definitions.get(row);
    }

    /**
     * メタモデルの表示名です。typeValues にない値は空文字列になります。
     */
    private static String getMetaModelTitle(int metaModel) {
        for (int i = 0; i < StereotypeDefinition.typeValues.length; i++) {
            if (StereotypeDefinition.typeValues[i] == metaModel) {
                return StereotypeDefinition.typeStrings[i];
            }
        }
        return "";
    }
}
