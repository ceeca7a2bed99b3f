/*
 * Lists the classifiers among all elements owned by the package in modelElement, one single-cell
 * row each, in owned-element order. Owned elements of any other kind are left out. modelElement
 * must be a UPackage.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageClassListTableModel extends ModelElementCommonTableModel {

    public void fillRows(List aRows) {
        List elements = ((UPackage)modelElement).getAllOwnedElements();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (obj instanceof UClassifier) {
                List row = new ArrayList();
                row.add(obj);
                aRows.add(row);
            }
        }
    }

}
