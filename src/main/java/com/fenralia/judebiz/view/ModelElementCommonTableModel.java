/*
 * Base table model that shows property-map elements as rows and writes edits back through a
 * dispatched command. Subclasses supply rows through fillRows, each row usually a list of cells.
 * The columns come from a resource bundle and give each column a list index, a property key and a
 * value type. Reads convert a cell's value by that type. Writes skip unchanged values and
 * otherwise dispatch a command holding the element, the value and the column.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.commontable.CommonTableModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.control.SetModelElementCommonTableCellValueCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import unnamed.ColumnInfoSet;
import unnamed.CommandDispatcher;
import unnamed.CommandEvent;
import unnamed.PropertyMap;

public abstract class ModelElementCommonTableModel extends CommonTableModel {

    /**
     * fillRows reads this element. The bundle constructor sets it before filling rows, and
     * refreshCells reads it again on each refill.
     */
    public UModelElement modelElement;

    public ModelElementCommonTableModel() {
        super();
    }

    /**
     * The table of the element with the columns the bundle defines, as the common table view
     * (CommonTableView) makes it.
     */
    public ModelElementCommonTableModel(ResourceBundle bundle, UModelElement element) {
        super();
        this.bundle = bundle;
        modelElement = element;
        // Rows are filled before the column set is built, so fillRows must not depend on the
        // columns.
        rows = getRows();
        columnInfo = new ColumnInfoSet(bundle);
        initColumns();
    }
    
    public List getRows() {
        List result = new ArrayList();
        fillRows(result);
        return result;
    }
    
    public abstract void fillRows(List aRows);
        
    public Object getValueAt(int rowIndex, int columnIndex) {
        // With a line-number column, view columns shift left by one, so view column 0 becomes -1
        // and shows the 1-based row number. For example, row index 4 shows 5.
        if (columnInfo.hasLineNumberColumn()) {
            columnIndex = columnIndex - 1;
        }
        if (columnIndex == -1) {
            return new Integer(rowIndex + 1);
        }
        CommonTable.ColumnInfo column = columnInfo.getColumnInfo(columnIndex);
        Object row = rows.get(rowIndex);
        // List rows are read at the column's list index. A cell that is neither a model element
        // nor a property map gives null.
        if (row instanceof List) {
            int index = column.getListIndex();
            Object cell = ((List)row).get(index);
            if (cell instanceof UModelElement) {
                return getCellValue((UModelElement)cell, column);
            }
            if (cell instanceof PropertyMap) {
                return ((PropertyMap)cell).getObject(column.getKey());
            }
        } else if (row instanceof UModelElement) {
            return getCellValue((UModelElement)row, column);
        }else if (row instanceof PropertyMap) {
            return ((PropertyMap)row).getObject(column.getKey());
        }
        return null;
    }

    private Object getCellValue(UModelElement cell, CommonTable.ColumnInfo column) {
        // Only the types string, boolean, int and object are read; any other type shows null. The
        // cell is cast to PropertyMap, so each model element shown must also be one.
        String classType = column.getValueType();
        
        // 表示値をクラス型に従って設定
        if (classType.equals("string")) {
            return ((PropertyMap)cell).getString(column.getKey());
        } else if (classType.equals("boolean")) {
            return ((PropertyMap)cell).getBoolean(column.getKey()) ? Boolean.TRUE : Boolean.FALSE;
        } else if (classType.equals("int")) {
            return new Integer(((PropertyMap)cell).getInt(column.getKey()));
        } else if (classType.equals("object")) {
            return ((PropertyMap)cell).getObject(column.getKey());
        }
        return null;
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnInfo.hasLineNumberColumn()) {
            columnIndex = columnIndex - 1;
        }
        if (columnIndex == -1) {
            return; // 表示番号の列は無視
        }
        CommonTable.ColumnInfo column = columnInfo.getColumnInfo(columnIndex);
        Object row = rows.get(rowIndex);
        int index = column.getListIndex();
        // Writes treat every row as a list. A cell that is not a property map is left unedited.
        Object object = ((List)row).get(index);
        if (!(object instanceof PropertyMap)) {
        	return;
        }
        PropertyMap cell = (PropertyMap)object; 
        
        String classType = column.getValueType();
        
        // 値が更新された場合のみ実行
        if (classType.equals("string")) {
            // Each type compares the stored value with the new one and returns on a match, so no
            // command is sent for an unchanged cell. Object values compare by identity, and an
            // unknown type always goes on to dispatch.
            if (cell.getString(column.getKey()).equals(value.toString())) return;
        } else if (classType.equals("boolean")) {
            if (cell.getBoolean(column.getKey()) == ((Boolean)value).booleanValue()) return;
        } else if (classType.equals("int")) {
            if (cell.getInt(column.getKey()) == ((Integer)value).intValue()) return;
        } else if (classType.equals("object")) {
            if (cell.getObject(column.getKey()) == value) return;
        }
        
        setCellValue(cell, value, column);
    }
    
    /**
     * 指定のセルの値を設定します。
     * @param cell 値を設定するモデル要素
     * @param value 設定値（クラスタイプに従う）
     * @param column 設定対象のカラム
     */
    private void setCellValue(UModelElement cell, Object value, CommonTable.ColumnInfo column) {
        // コマンド生成
        SetModelElementCommonTableCellValueCommand cmd = new SetModelElementCommonTableCellValueCommand();
        cmd.setTargetElement(cell);
        cmd.setValue(value);
        cmd.setColumn(column);
        
        // コマンド実行
        CommandEvent ev;
        // With no dispatcher, the edit is dropped without any error.
        if (CommandDispatcher.getInstance() != null) {
        	ev = new CommandEvent(this, 0, "", cmd, 0, 1);
        	CommandDispatcher.getInstance().dispatch(ev);
        }
    }
    
    public void refreshCells() {
        // Clearing and refilling keeps the same list object in the rows field.
        rows.clear();
        fillRows(rows);
        super.refreshCells();
    }
    
    public void setModelElement(UModelElement aModelElement) {
        modelElement = aModelElement;
    }    
}
