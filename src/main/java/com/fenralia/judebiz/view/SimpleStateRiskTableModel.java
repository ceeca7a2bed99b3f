/*
 * Base table model that lists the risks of a simple state. The model element is cast to
 * USimpleState, and each risk that SimpleRisk returns becomes a single-entry row.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SimpleStateRiskTableModel extends ModelElementCommonTableModel{
	public void fillRows(List rows){
		for(Iterator iter = SimpleRisk.getRisksFromSimpleState((USimpleState)modelElement).iterator(); iter.hasNext();){
			Object each = iter.next();
			
			List row = new ArrayList();
			row.add(each);
			
			rows.add(row);
		}
	}
}
