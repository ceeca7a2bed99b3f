/*
 * Fills the table with one single-cell row for each role of the business in modelElement, in list
 * order. modelElement must be a Business, or the cast fails.
 */
package com.fenralia.judebiz.view;

import com.fenralia.judebiz.model.Business;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BusinessRoleTableModel extends ModelElementCommonTableModel {

    public void fillRows(List aRows) {
        List elements = ((Business)modelElement).getRoles();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            List row = new ArrayList();
            row.add(obj);
            aRows.add(row);
        }
    }

}
