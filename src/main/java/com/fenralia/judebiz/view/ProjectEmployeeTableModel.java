/*
 * Lists every employee the collector returns as a one-cell row, but only while a current project
 * is open. With no project, no employees are read and the table stays empty. Each collected item
 * must be an Employee.
 */
package com.fenralia.judebiz.view;

import com.fenralia.judebiz.model.Employee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.EmployeeCollector;

public class ProjectEmployeeTableModel extends ModelElementCommonTableModel {

    public void fillRows(List aRows) {
        if (AppContext.recentHistory.getCurrentProject() == null) {
            return;
        }
        List elements = EmployeeCollector.getEmployees();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Employee employee = (Employee) i.next();
            List row = new ArrayList();
            row.add(employee);
            aRows.add(row);
        }
    }
}
