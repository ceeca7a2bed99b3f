/*
 * Property tab that lists a classifier's ports and association ends in a four-column table of
 * name, type, association and kind icon. refreshContent rebuilds the items list from the
 * classifier and writes row i from items.get(i). getSelectedItems, getElements and removeObserver
 * all rely on rows and items keeping the same order. Only the name column is editable, and
 * ModelUpdateHandler listens to the cell editors. The delete button hands off to a ToolAction.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PropertyTab extends PropertyPanel{
	
	public JTable propertyTable = null;
	public DefaultTableModel tableModel = null;
	//両端点を含んだ属性リスト
	public List items =new ArrayList();
    public String[] columnNames = null;
    public static final String nameColumn =
        getLocalizedString("projectview.table.header.name.label");
    public static final String classNameColumn =
        getLocalizedString("projectview.table.header.class_name.label");
    public static final String associationNameColumn =
        getLocalizedString("projectview.table.header.association_name.label");
    public static final String dependTypeColumn =
        getLocalizedString("projectview.table.header.depend_type.label");
    /**
     * A single handler instance is attached to the editors of the name, type and association
     * columns.
     */
    private ModelUpdateHandler updateListener = new ModelUpdateHandler("ModelUpdate");
    
    public PropertyTab(){}
    
	public void initComponents() {
		        
		JPanel panel = new JPanel(new BorderLayout());
		

        // Editability is decided by header text rather than position, so only the name column
        // accepts edits wherever the columns sit.
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                if (getColumnName(column).equals(dependTypeColumn)
                    || getColumnName(column).equals(classNameColumn)
                    || getColumnName(column).equals(associationNameColumn)) {
                return false;
                } else {
                    return true;
                }
            }
        };

		// カラム登録
        tableModel.addColumn(nameColumn);
        tableModel.addColumn(classNameColumn);
        tableModel.addColumn(associationNameColumn);
        tableModel.addColumn(dependTypeColumn);
        propertyTable = IconLoader.createToolTipTable();
        propertyTable.setModel(tableModel);
        propertyTable.setShowGrid(false);
        propertyTable.setRowHeight(22);
        propertyTable.setSurrendersFocusOnKeystroke(true);
        
        // DefaultTableModel reports Object.class for every column, so this renderer becomes the
        // default for all cells, not only the icon column.
        propertyTable.setDefaultRenderer(
                propertyTable.getColumnClass(3), new PropertyTableCellRenderer());
        
        int row = 0;
        int column =
            IconLoader.findColumnIndex(propertyTable, nameColumn);
        // JTable's default editor lookup depends on the column class and not on the row, so row 0
        // serves to reach each column's editor.
        propertyTable.getCellEditor(
                row, column).addCellEditorListener(updateListener);

        column =
            IconLoader.findColumnIndex(propertyTable, classNameColumn);
        propertyTable.getCellEditor(
                row, column).addCellEditorListener(updateListener);

        column =
            IconLoader.findColumnIndex(propertyTable, associationNameColumn);
        propertyTable.getCellEditor(
                row, column).addCellEditorListener(updateListener);

        // 属性エリア下部にパネルを追加し、ボタンを追加
        JPanel buttonPanel = new JPanel();
        JButton deleteButton = new JButton(
                getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(
                        new ToolAction("DeletePropertyFromPropView"));
        buttonPanel.add(deleteButton );

        panel.add(BorderLayout.CENTER, new JScrollPane(propertyTable));
        panel.add(BorderLayout.SOUTH, buttonPanel);
        this.add(panel);
        
	}
	
	
	public void removeObserver() {
		// Detaches the shared observer from every element currently listed, after the superclass
		// removes its own registration.
		super.removeObserver();
		for(int i=0; i<items.size(); i++){
			((UModelElement)items.get(i)).deleteObserver(observer);
		}
	}	
		
	
	public void refreshContent(){
    	// Controls stay disabled while the table is rebuilt. For a non-classifier element the
    	// method returns with them still disabled and the previous items untouched.
    	ensureInitialized();
        setAllEnabled(false);
        
		if(!(modelElement instanceof UClassifier)){
			return;
		}

		// The observer is removed from the old items before the list is cleared, so elements no
		// longer shown stop notifying this panel.
		for(int i=0; i<items.size(); i++){
			((UModelElement)items.get(i)).deleteObserver(observer);
		}
		items.clear();		

        int nameColumnIndex =
            IconLoader.findColumnIndex(propertyTable, nameColumn);
        int classNameColumnIndex =
            IconLoader.findColumnIndex(propertyTable, classNameColumn);
        int associationNameColumnIndex =
            IconLoader.findColumnIndex(propertyTable, associationNameColumn);
        int typeColumnIndex =
            IconLoader.findColumnIndex(propertyTable, dependTypeColumn);
        
        loadAttributes();
		// Every entry that is also a structural feature of the classifier is removed. Only owned
		// attributes outside that list remain, and ports are then appended, so ports always fill
		// the last rows.
		items.removeAll(((UClassifier)modelElement).getStructuralFeatures());
		items.addAll(((UClassifier)modelElement).getOwnedPorts());
        
		// setNumRows trims or pads the table to exactly one row per item before cells are written
		// by index.
		tableModel.setNumRows(items.size());
        for(int i=0; i<items.size(); i++){
        	// Items that are neither ports nor association ends get no values written to their
        	// row.
        	if(items.get(i) instanceof UPort){
	        	UPort port = ((UPort)items.get(i));
	        	//型
	        	UClassifier uc = port.getType();
	        	// A port's type column shows its type together with its multiplicity.
	        	TypeExpression te = new TypeExpression
	        	(
	        			uc,
    					port.getMultiplicity()
	        	);
	        	//属性名
	        	this.propertyTable.setValueAt
	        	(
	        			port,
	        			i, nameColumnIndex
	        	);
	        	//型
	        	this.propertyTable.setValueAt
	        	(
	        			te,
	        			i, classNameColumnIndex
	        	);
	        	//関連名
	        	this.propertyTable.setValueAt
	        	(
	        			"",
	        			i, associationNameColumnIndex
	        	);
	        	//種別アイコン
	        	this.propertyTable.setValueAt
	        	(
	        			getIcon(port),
	        			i, typeColumnIndex
	        	);
        		
        	}else if(items.get(i) instanceof UAssociationEnd){
	        	UAssociationEnd ae = ((UAssociationEnd)items.get(i));
	        	//属性名
	        	this.propertyTable.setValueAt
	        	(
	        			ae,
	        			i, nameColumnIndex
	        	);
	        	//型
	        	this.propertyTable.setValueAt
	        	(
	        			getTypeLabel(ae),
	        			i, classNameColumnIndex
	        	);
	        	//関連名
	        	this.propertyTable.setValueAt
	        	(
	        			((UAssociationEnd)items.get(i)).getAssociation(),
	        			i, associationNameColumnIndex
	        	);
	        	//種別アイコン
	        	this.propertyTable.setValueAt
	        	(
	        			getIcon((UProperty)items.get(i)),
	        			i, typeColumnIndex
	        	);
        	}
        }
        // Any editor still open is discarded so that its value is not applied to the rebuilt rows.
        propertyTable.removeEditor();
        propertyTable.clearSelection();
        propertyTable.repaint();

        setAllEnabled(true);		

	}

    public List getElements() {
        int editingRow = propertyTable.getEditingRow();
        int editingColumn = propertyTable.getEditingColumn();
        // Builds one ModelParameters entry per item, in row order, with key "n0" holding the text
        // currently in that row's name cell.
        List result = new ArrayList();
        ModelParameters elementModelParameters;
        Object elem;
        Class propertyClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UProperty");
        for(int i=0; i<items.size(); i++){
	        String propertyName = "";
        	elem = (UProperty)items.get(i);
	        elementModelParameters =
	            new ModelParameters((UProperty)elem, 1, propertyClass);
	
	        int nameColumnIndex =
	            IconLoader.findColumnIndex(propertyTable, nameColumn);
	
	        if (i == editingRow && nameColumnIndex == editingColumn) {
	        	DefaultCellEditor tableCellEditor = (DefaultCellEditor) propertyTable.getCellEditor(i, nameColumnIndex);
	                // Stopping the editor on the row being edited commits the typed text to the
	                // table before the cell is read.
	                tableCellEditor.stopCellEditing();
	        }
	
	        Object value;
	
	        value = propertyTable.getValueAt(i, nameColumnIndex);
	        if (value == null) {
	            // A single empty name cell makes the whole result null, discarding the entries
	            // already built.
	            return null;
	        }
	        // An unedited cell still holds the port or association-end object, so its toString()
	        // is used. After an edit, the cell holds the typed string.
	        propertyName = value.toString();
	
	        elementModelParameters.put("n0", propertyName);
	
	        result.add(elementModelParameters);
        }
        return result;
    }
    

    public String getTitle() {
        return getLocalizedString("projectview.tab.property.label");
    }

    public Iterator getSelectedItems() {
        int[] rows = propertyTable.getSelectedRows();
        List elements = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            // Selected row indices are valid positions in items because refreshContent fills rows
            // in the same order.
            elements.add(items.get(rows[i]));
        }
        return elements.iterator();
    }
    
    
    
    
    public ImageIcon getIcon(UProperty property){
    	String fileName = null;
    	
    	// For an association end, the other end is connection 0 unless that is this end, in which
    	// case it is connection 1.
    	if(property instanceof UAssociationEnd){
    		UAssociationEnd ae = (UAssociationEnd)property;
    		UAssociationEnd other  = ae.getAssociation().getConnection(0);
    		if(other == ae){
    			other = ae.getAssociation().getConnection(1);
    		}
    		
    		// Checks run in order, and the first match wins. Aggregation on this end gives
    		// composite.gif. Otherwise, aggregation on the other end gives compositeRev.gif. The
    		// navigability of this end and then of the other end is checked next, and assoc.gif is
    		// the fallback.
    		if(ae.getAggregation() != UAggregationKind.NONE){
    			fileName = "composite.gif";
    		}else if(other.getAggregation() != UAggregationKind.NONE){
    			fileName = "compositeRev.gif";
    		}else if(ae.getNavigableType() != "unspecified navigable"){
    			fileName = "assoWithNav.gif";
    		}else if(other.getNavigableType() != "unspecified navigable"){
    			fileName = "assoWithNavRev.gif";
    		}else{
    			fileName = "assoc.gif";
    		}
    		
    	}else if(property instanceof UPort){
    		fileName = "rect.gif";
    	}else{
    		// Properties that are neither association ends nor ports get no icon.
    		return null;
    	}
    	
    	return IconLoader.loadImageIcon(fileName);
    }
    

	private void loadAttributes(){
		// The list from ColorParser.copyList is pruned of opposite ends before being appended to
		// items.
		List listAll = ColorParser.copyList(((UClassifier)modelElement).getOwnedAttributes());
		removeUndefinedEnds(listAll);
		items.addAll(listAll);

	}
	
    //端点クラスが未定義の場合は、関連の相方の端点をリストから除去する。
    private void removeUndefinedEnds(List list){
    	// The loop iterates over an array snapshot because removeOppositeEnd removes entries from
    	// the list while the loop runs.
    	Object[] array = list.toArray();
    	for( int i=0; i<array.length; i++){
    		if(array[i] instanceof UAssociationEnd){
    			UAssociationEnd ae = (UAssociationEnd)array[i];
    			if(SimpleConnector.isUndefinedClass(ae)){
	    			removeOppositeEnd(ae, list);
    			}
    		}
    	}
    }
    
    
    private void removeOppositeEnd(UAssociationEnd fromEnd, List list){
    	UAssociation assoc = fromEnd.getAssociation();
    	// Connection 0 is checked first. If it is undefined, connection 1 is removed, and
    	// otherwise connection 0 is removed. For example, an undefined end at position 0 causes
    	// end 1 to be dropped, while an undefined end at position 1 with a defined end 0 causes
    	// end 0 to be dropped.
    	UAssociationEnd toEnd = (UAssociationEnd)assoc.getConnections().get(0);
    	if(SimpleConnector.isUndefinedClass(toEnd)){
    		list.remove(assoc.getConnections().get(1));
    	}else{
    		list.remove(toEnd);
    	}
    }
    
    /**
     * 
     * 端点の型として表示する値を決定する（クラスが未定義なら"UnknownType"）
     * @param end 対象となる端点
     * @return 表示する値
     */
    private Object getTypeLabel(UAssociationEnd end){
    	if(SimpleConnector.isUndefinedClass(end)){
    		// An end whose class is undefined shows the fixed label "UnknownType" instead of a
    		// type object.
    		return "UnknownType";
    	}

    	return end.getType();
    }
    
    public static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is reported as an Error carrying the original message, so callers
            // need no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
