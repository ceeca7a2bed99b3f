/*
 * Shows the current project's diagrams that pass the filter manager in a table inside a scroll
 * pane, and reports which of them the user picked. The constructor picks one of two layouts: a
 * name, icon and parent table, or a plain table that starts with a tick column "C" and then has
 * name, label and parent. buildRows turns each diagram into one row in whichever layout is asked
 * for. refresh rebuilds those rows and writes them into the existing model by header name.
 * getSelectedDiagram and getSelectedDiagrams read the UDiagram objects stored in the name column.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * コンテンツビューの実装。<br>
 * 
 * 
 */
public class ContentPanel extends TablePanelBase {

    /**
     * Read from resources once, when the class loads; cells under this header hold an icon in the
     * header layout and a text label in the plain layout.
     */
    public static final String kindHeader = getResourceString(
            "projectview.table.header.kind.label");

    public static final String parentHeader = getResourceString(
            "projectview.table.header.parent.label");

    /**
     * インスタンスを作成します。<br>
     * 
     * @param withHeader
     *            表の形式の指定
     */
    public ContentPanel(boolean withHeader) {
        // コンポーネント作成
        setLayout(new BorderLayout());
        // The flag picks the column layout and is passed on, so buildRows fills each row in the
        // matching column order.
        if (withHeader) {
            buildTable(withHeader);
        } else {
            buildPlainTable(withHeader);
        }
        // Both builders leave the finished table in the table field, which is then wrapped here.
        scrollPane = new JScrollPane(table);
        add("Center", scrollPane);
    }

    private void buildTable(boolean withHeader) {
        // Three columns; the kind column is capped at 40 pixels because its cells hold only a
        // diagram icon.
        columnNames = new String[] { nameHeader, kindHeader, parentHeader };
        Object[][] rowData = buildRows(columnNames.length, withHeader);
        tableModel = new HistoryTableModel(rowData, columnNames);
        table = IconLoader.createToolTipTable();
        table.setModel(tableModel);
        table.setShowGrid(true);
        table.getColumnModel().setColumnMargin(0);
        table.getColumn(kindHeader).setPreferredWidth(40);
        table.getColumn(kindHeader).setMaxWidth(40);
        table.setRowSelectionAllowed(true);
        // The key column is the name column, whose cells hold the UDiagram objects themselves
        // rather than their names.
        tableModel.setKeyColumn(
                getColumnIndex(table, nameHeader));
        table.getTableHeader().addMouseListener(this);
    }

    private void buildPlainTable(boolean withHeader) {
        // The leading "C" column holds a Boolean tick per row, which getSelectedDiagrams reads;
        // only this layout also listens for row selection changes.
        columnNames = new String[] { "C", nameHeader, kindHeader, parentHeader };
        Object[][] rowData = buildRows(columnNames.length, withHeader);
        tableModel = new HistoryTableModel(rowData, columnNames);
        table = new JTable(tableModel);
        table.setShowGrid(true);
        table.getColumnModel().setColumnMargin(0);
        table.getColumn("C").setMaxWidth(30);
        table.getColumn(kindHeader).setPreferredWidth(130);
        table.getColumn(kindHeader).setMaxWidth(130);
        table.setRowSelectionAllowed(true);
        tableModel.setKeyColumn(getColumnIndex(table, nameHeader));
        table.getTableHeader().addMouseListener(this);
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Returns null, not an empty array, when no diagram passes the filter. Each row is {diagram,
     * icon, parent name} in the header layout and {false, diagram, label, parent name} in the
     * plain layout, so the parent always lands in the last cell.
     */
    private Object[][] buildRows(int columnNum, boolean withHeader) {
        List diagrams = collectDiagrams();
        if (diagrams == null || diagrams.size() == 0) {
            return null;
        }
        Object[][] rowData = new Object[diagrams.size()][columnNum];
        int rowIndex = 0;
        for (Iterator it = diagrams.iterator(); it.hasNext();) {
            int columnIndex = 0;
            UDiagram dg = (UDiagram) it.next();
            if (withHeader) {
                rowData[rowIndex][columnIndex++] = dg;
                rowData[rowIndex][columnIndex++] = IconLoader
                        .getDiagramIcon(dg);
            } else {
                rowData[rowIndex][columnIndex++] = Boolean.valueOf(false);
                rowData[rowIndex][columnIndex++] = dg;
                rowData[rowIndex][columnIndex++] = ModelLabels
                        .getDiagramLabel(dg, false);
            }
            // The parent name comes from the diagram's simple-UML wrapper in both layouts.
            SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(dg);
            rowData[rowIndex][columnIndex] = getParentName(sd
                    .getParent());
            rowIndex++;
        }
        return rowData;
    }

    /**
     * Walks every entity of the current project's document and keeps the UDiagram instances that
     * the filter manager accepts; the list may be empty but is never null.
     */
    private List collectDiagrams() {
        List result = new java.util.ArrayList();
        for (Iterator it = AppContext.recentHistory.getCurrentProject().doc.entityIterator(); it.hasNext();) {
            Object next = it.next();
            if (next instanceof UDiagram
                    && FilterManagerProvider.getFilterManager().accept(next)) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Writes fresh rows cell by cell into the existing model instead of replacing it; with no
     * diagrams the model is simply cut to zero rows.
     */
    public void refresh(boolean withHeader) {
        String[] refColumnNames = withHeader ? new String[] { nameHeader, kindHeader,
                parentHeader } : new String[] { "C", nameHeader, kindHeader, parentHeader };
        Object[][] rowData = buildRows(refColumnNames.length, withHeader);
        if (rowData == null) {
            tableModel.setNumRows(0);
            return;
        }
        tableModel.setNumRows(rowData.length);
        int nameColumn = getColumnIndex(table, nameHeader);
        int kindColumn = getColumnIndex(table, kindHeader);
        int parentColumn = getColumnIndex(table, parentHeader);
        int checkColumn = getColumnIndex(table, "C");
        // offset is 0 for the three-column layout and 1 for the plain one, so rowData[i][offset]
        // is always the diagram; plain rows {false, dg, label, parent} send indices 1, 2 and 3 to
        // name, kind and parent.
        int offset = refColumnNames.length - 3;
        for (int i = 0; i < rowData.length; i++) {
            // Copying index 0 writes false, so every tick is cleared on each refresh of the plain
            // layout.
            if (offset > 0 && checkColumn != -1) {
                table.setValueAt(rowData[i][0], i, checkColumn);
            }
            table.setValueAt(rowData[i][offset], i, nameColumn);
            table.setValueAt(rowData[i][offset + 1], i, kindColumn);
            table.setValueAt(rowData[i][offset + 2], i, parentColumn);
        }
        table.clearSelection();
        tableModel.setKeyColumn(getColumnIndex(table, nameHeader));
    }

    /**
     * @return 図の一覧の表
     */
    public JTable getJTable() {
        return table;
    }

    /**
     * 指定のY座標の行を選択します。<br>
     * 
     * @param y
     *            Y座標
     */
    public void selectRow(int y) {
        int index = rowIndexAt(y);
        if (index >= 0 && index < table.getRowCount()) {
            table.setRowSelectionInterval(index, index);
        }
    }

    /**
     * 指定のY座標に対応するインデックスを返します。<br>
     * 
     * @param y
     *            Y座標
     * @return インデックス
     */
    private int rowIndexAt(int y) {
        // Integer division by the row height, so y = 40 with 16-pixel rows gives row 2; selectRow
        // checks the result against the row count.
        return y / table.getRowHeight();
    }

    /**
     * 選択した図を返します。<br>
     * 
     * @return 選択した図、選択がない場合 null
     */
    public Object getSelectedDiagram() {
        // Takes the name-column cell of the lead selected row, which is the UDiagram object that
        // buildRows placed there.
        int row = table.getSelectedRow();
        int col = getColumnIndex(table, nameHeader);
        if (row != -1 && col != -1) {
            return table.getValueAt(row, col);
        } else {
            return null;
        }
    }

    /**
     * 選択した図のリストを返します。<br>
     * 
     * @return 選択した図のリスト
     */
    public List getSelectedDiagrams() {
        List result = new ArrayList();
        int col = getColumnIndex(table, nameHeader);
        // The plain table chooses its diagrams by their tick in the "C" column.
        int checkColumn = getColumnIndex(table, "C");
        if (checkColumn != -1) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (Boolean.TRUE.equals(table.getValueAt(row, checkColumn))) {
                    result.add(table.getValueAt(row, col));
                }
            }
            return result;
        }
        // The header layout has no "C" column, so the highlighted rows decide instead; the list
        // may be empty but never null.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            result.add(table.getValueAt(rows[i], col));
        }
        return result;
    }
}
