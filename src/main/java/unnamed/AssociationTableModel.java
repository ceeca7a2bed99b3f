/*
 * Builds a read-only four-column table with one row per UProperty in list order: name, type name,
 * association, and the icon the owning PropertyChooserDialog picks for that property.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class AssociationTableModel extends DefaultTableModel {

  public AssociationTableModel(PropertyChooserDialog dialog, List list) {
    owner = dialog;
    addColumn(PropertyChooserDialog.getNameHeader());
    addColumn(PropertyChooserDialog.getClassNameHeader());
    addColumn(PropertyChooserDialog.getAssociationHeader());
    addColumn(PropertyChooserDialog.getDependTypeHeader());
    int i = 0;
    for(int j = list.size(); i < j; i++){
      // Every element must be a UProperty whose type is set, otherwise the cast or getType() call
      // fails.
      UProperty uproperty = (UProperty)list.get(i);
      Object aobj[] = {
        uproperty.getNameString(),
        uproperty.getType().getNameString(),
        uproperty.getAssociation(),
        dialog.getIconFor(uproperty)
      };
      addRow(aobj);
    }

  }

  public boolean isCellEditable(int i, int j)
  {
    // No cell can be edited in any row or column.
    return false;
  }

  private final PropertyChooserDialog owner;
}
