/*
 * Lists each IT system of the organization in modelElement as a one-cell row, in the order
 * getItSystems returns them. modelElement must be an Organization, or the cast fails.
 */
package com.fenralia.judebiz.view;

import com.fenralia.judebiz.model.Organization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrganizationITSystemTableModel extends ModelElementCommonTableModel {

    public void fillRows(List aRows) {
        List elements = ((Organization)modelElement).getItSystems();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            List row = new ArrayList();
            row.add(obj);
            aRows.add(row);
        }
    }

}
