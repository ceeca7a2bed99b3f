/*
 * Common table for a package's class list; it only passes its model on to CommonTable.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;

import javax.swing.table.TableModel;

public class PackageClassListTable extends CommonTable {

    public PackageClassListTable(TableModel aModel) {
        super(aModel);
    }

}
