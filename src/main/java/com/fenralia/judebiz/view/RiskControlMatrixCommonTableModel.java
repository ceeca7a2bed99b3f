/*
 * Presents a risk control matrix as table rows and routes cell edits through commands. fillRows
 * walks the activity diagram of the matrix's business behavior and adds one row per risk, each row
 * a list holding the diagram state and the risk. getValueAt and setValueAt map a view column to a
 * ColumnInfo and pick the row entry named by that column's list index. Values are read by the
 * column's value type. Writes are not applied here: they are wrapped in a
 * SetRiskControlMatrixCellValueCommand and handed to the shared CommandDispatcher.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.golf.commontable.CommonTable.ColumnInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;

import com.fenralia.judebiz.control.SetRiskControlMatrixCellValueCommand;
import com.fenralia.judebiz.model.Risk;
import com.fenralia.judebiz.model.RiskControlMatrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import unnamed.CommandDispatcher;
import unnamed.CommandEvent;
import unnamed.PropertyMap;

public class RiskControlMatrixCommonTableModel extends ModelElementCommonTableModel{

	public RiskControlMatrixCommonTableModel(ResourceBundle bundle, UModelElement matrix) {
		super(bundle, matrix);
	}

	public Object getValueAt(int rowIndex, int columnIdx){
		// When a line number column is shown, view columns shift left by one, so view column 3
		// reads ColumnInfo 2 and view column 0 becomes the row number.
		if(columnInfo.hasLineNumberColumn()) columnIdx--;
		// -1 is the row number column
		if(columnIdx == -1) return new Integer(rowIndex+1);
		
		ColumnInfo column = columnInfo.getColumnInfo(columnIdx);
		
		Object rowData = rows.get(rowIndex);
		// A list row holds several objects, and the column's list index chooses which one the cell
		// shows. For rows built by fillRows, index 0 is the state and index 1 is the risk.
		if(rowData instanceof List){
			int dataIndex = column.getListIndex();
			Object dataObject = ((List)rowData).get(dataIndex);
			// Model elements are checked before PropertyMap, so an object that is both is read
			// through readValue according to its value type.
			if(dataObject instanceof UModelElement){
				return readValue((UModelElement)dataObject, column);
			}else if(dataObject instanceof PropertyMap){
				return ((PropertyMap)dataObject).getObject(column.getKey());
			}
		}else{
			if(rowData instanceof UModelElement){
				return readValue((UModelElement)rowData, column);
			}else if(rowData instanceof PropertyMap){
				return ((PropertyMap)rowData).getObject(column.getKey());
			}
		}
		return null;
	}
	
	/**
	 * Reads the column's key with the getter that matches its value type. The element must also be
	 * a PropertyMap or the cast fails, and an unrecognised value type yields null.
	 */
	private Object readValue(UModelElement target, ColumnInfo column){
		String valueType = column.getValueType();
		if(valueType.equals("string")){
			return ((PropertyMap)target).getString(column.getKey());
		}else if(valueType.equals("boolean")){
			return ((PropertyMap)target).getBoolean(column.getKey());
		}else if(valueType.equals("int")){
			return new Integer(((PropertyMap)target).getInt(column.getKey()));
		}else if(valueType.equals("object")){
			return ((PropertyMap)target).getObject(column.getKey());
		}
		return null;
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIdx){
		if(columnInfo.hasLineNumberColumn()) columnIdx--;
		// The row number column is computed rather than stored, so edits to it are ignored.
		if(columnIdx == -1) return;
		
		ColumnInfo column = columnInfo.getColumnInfo(columnIdx);
		
		Object rowData = rows.get(rowIndex);
		if(rowData instanceof List){
			int dataIndex = column.getListIndex();
			rowData = ((List)rowData).get(dataIndex);
			// Only PropertyMap entries can be written; any other row object leaves the cell
			// unchanged.
			if(! (rowData instanceof PropertyMap)) return;
			writeValue((PropertyMap)rowData, aValue, column);
		}else if(rowData instanceof PropertyMap){
			writeValue((PropertyMap)rowData, aValue, column);
		}
	}
	
	/**
	 * Returns early when the new value equals the stored one, so no command is dispatched for an
	 * edit that changes nothing. Strings are compared with equals and objects by identity.
	 */
	private void writeValue(PropertyMap target, Object aValue, ColumnInfo column){
		String valueType = column.getValueType();
		if(valueType.equals("string")){
			if(target.getString(column.getKey()).equals(aValue.toString()))
				return;
		}else if(valueType.equals("boolean")){
			if(target.getBoolean(column.getKey()) == ((Boolean)aValue).booleanValue())
				return;
		}else if(valueType.equals("int")){
			if(target.getInt(column.getKey()) == ((Integer)aValue).intValue())
				return;
		}else if(valueType.equals("object")){
			if(target.getObject(column.getKey()) == aValue)
				return;
		}
		
		SetRiskControlMatrixCellValueCommand command = new SetRiskControlMatrixCellValueCommand();
		command.setTarget(target);
		command.setValue(aValue);
		command.setColumn(column);
		// With no dispatcher instance the edit is dropped. The value changes only when the
		// dispatched command runs.
		if(CommandDispatcher.getInstance() != null){
			CommandEvent commandEvent = new CommandEvent(this, 0, "", command, 0, 1);
			CommandDispatcher.getInstance().dispatch(commandEvent);
		}
	}
	
	public void fillRows(List rows){
		// Only the first behavior of the matrix's business is used; if there is none, no rows are
		// added.
		List behaviors = ((RiskControlMatrix)modelElement).getBusiness().getBehavior();
		if(behaviors.size() == 0) return;
		
		UActivityGraph behavior = (UActivityGraph)behaviors.get(0);
		UDiagram diagram = behavior.getDiagram();
		if(!(diagram instanceof UActivityDiagram)) return;
		
		List presentations = ((UActivityDiagram)diagram).getPresentations();
		List modelElements = new ArrayList();
		// Collects the models of action-state and object-flow presentations in diagram order and
		// skips every other kind of presentation.
		for(Iterator iter = presentations.iterator(); iter.hasNext();){
			IUPresentation pres = (IUPresentation) iter.next();
			if(pres instanceof IActionStatePresentation){
				modelElements.add(pres.getModel());
			}else if(pres instanceof IObjectFlowStatePresentation){
				modelElements.add(pres.getModel());
			}
		}
		
		for(Iterator iter = modelElements.iterator(); iter.hasNext();){
			List risks = new ArrayList();
			UActionState simpleState = null;
			UObjectFlowState objectFlow = null;
			
			Object element = iter.next();
			if(element instanceof UActionState){
				simpleState = (UActionState) element;
				risks = SimpleRisk.getRisksFromSimpleState(simpleState);
			}else if(element instanceof UObjectFlowState){
				objectFlow = (UObjectFlowState) element;
				risks = SimpleRisk.getRisksFromSimpleState(objectFlow);
			}
			// States without risks add no rows. An element of neither type keeps the empty list
			// and is skipped as well.
			if(risks.size() == 0) continue;
				
			// Adds one row per risk. For example, an action state with two risks gives [state,
			// risk1] and [state, risk2].
			for(Iterator iterator = risks.iterator(); iterator.hasNext();){
				Risk risk = (Risk) iterator.next();
				
				List row = new ArrayList();
				if(element instanceof UActionState){
					row.add(simpleState);
				}else if(element instanceof UObjectFlowState){
					row.add(objectFlow);
				}
				row.add(risk);
				
				rows.add(row);
			}
		}
	}
	
}
