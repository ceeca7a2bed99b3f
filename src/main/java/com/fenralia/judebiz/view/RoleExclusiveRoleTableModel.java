/*
 * Lists the exclusive roles of the Role model element as single-entry rows, one per role, in the
 * order getExclusiveRoles returns them.
 */
package com.fenralia.judebiz.view;

import com.fenralia.judebiz.model.Role;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoleExclusiveRoleTableModel extends ModelElementCommonTableModel{
	public void fillRows(List rows){
		for(Iterator iter = ((Role)modelElement).getExclusiveRoles().iterator(); iter.hasNext();){
			Object each = iter.next();
			
			List row = new ArrayList();
			row.add(each);
			
			rows.add(row);
		}
	}
}
