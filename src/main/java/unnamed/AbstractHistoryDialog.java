/*
 * A Swing panel around a JTable whose column headed "C" holds Boolean check marks and whose name
 * column is found by a localized header text. checkAll and uncheckAll write to the check column of
 * every row, and getCheckedNames returns the name-column values of the checked rows. When
 * registered on a table header, a single click sorts the HistoryTableModel by the clicked column.
 * The public table field starts null and must be assigned before any of these methods run.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class AbstractHistoryDialog extends JPanel
							implements MouseListener,
							ChildrenHolder{
	public HistoryTableModel model = null;
	public JTable table = null;
	public JScrollPane scrollPane = null;
	public String[] columnNames = null;

	public final String checkColumnName = "C";
	/**
	 * Must equal the name column's header text exactly, because findColumn compares with equals.
	 */
	public String nameColumn = "";

	public AbstractHistoryDialog(){
		super();
		nameColumn = localize("projectview.table.header.name.label");
	}

	public AbstractHistoryDialog(boolean isAttribute){
		super();
		nameColumn = localize(
				"projectview.table.header.attribute_name.label");
	}

	/**
	 * Falls back to the key itself when the resource is missing, so a header still gets text.
	 */
	public static String localize(String key){
		try{
			return ResourceManager.getInstance().getString(key);
		}catch(MissingResourceException e){
			return key;
		}
	}

	public void uncheckAll(){
		int col = findColumn(table,checkColumnName);
		for(int row=0;row<table.getRowCount();row++){
			table.setValueAt(false,row,col);
		}
	}

	public void checkAll(){
		int col = findColumn(table,checkColumnName);
		for(int row=0;row<table.getRowCount();row++){
			table.setValueAt(true,row,col);
		}
	}

	/**
	 * Returns the first view column whose header equals name, or -1 if none does; with headers "C"
	 * and "Name", asking for "Name" gives 1.
	 */
	public static int findColumn(JTable table,String name){
		int ret = -1;
		for(int col=0;col<table.getColumnCount();col++){
			if(table.getColumnName(col).equals(name)){
				ret = col;
				break;
			}
		}
		return ret;
	}

	public List getCheckedNames(){
		List ret = new ArrayList();
		int checkIndex = findColumn(table,checkColumnName);
		int nameIndex = findColumn(table,nameColumn);
		for(int row=0;row<table.getRowCount();row++){
			// Each cell of the check column must hold a Boolean; a null cell would fail on the
			// cast.
			boolean checked = ((Boolean)table.getValueAt(row,checkIndex)).
					booleanValue();
			if(checked){
				ret.add(table.getValueAt(row,nameIndex));
			}
		}
		return ret;
	}

	public JTable getTable(){
		return table;
	}

	public void mouseClicked(MouseEvent e){
		// double click is not effective
		if (e.getClickCount() > 1) {
			return;
		}
		if (e.getSource() instanceof JTableHeader) {
			JTableHeader header = (JTableHeader)e.getSource();
			int columnIndex = header.getColumnModel().getColumnIndexAtX(e.getX());
			if (columnIndex == -1) {
				return;
			}
			// Turns the view index under the mouse into the model index, so sorting still hits the
			// right data after the user drags columns around.
			int index =
				header.getColumnModel().getColumn(columnIndex).getModelIndex();
			HistoryTableModel tableModel =
				(HistoryTableModel)header.getTable().getModel();

			if (e.getClickCount() == 1 && index != -1) {
				tableModel.sortByColumn(index);
			}
		}
	}
	public void mouseEntered(MouseEvent e){
	}
	public void mousePressed(MouseEvent e){
	}
	public void mouseReleased(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}
}
