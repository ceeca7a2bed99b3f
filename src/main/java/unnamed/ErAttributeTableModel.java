/*
 * Table model for the panel's entity attributes. It locks the domain and type columns on
 * foreign-key rows, and it locks the type column once a domain is chosen. Column classes come from
 * the values in the first row.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ErAttributeTableModel extends DefaultTableModel {
    private final ErAttributeTablePanel outer;

    public ErAttributeTableModel(ErAttributeTablePanel outer, Object[][] aobj, Object[] aobj1) { super(aobj, aobj1); this.outer = outer; }

	public boolean isCellEditable(int r, int c) {
		// Column indices are looked up by localized header text on every call.
		int domidx = IconLoader.findColumnIndex(outer.table,
				PropertyPanel.getLocalizedString(
				"projectview.table.header.er_domain.label"));
		int typeidx = IconLoader.findColumnIndex(outer.table,
				PropertyPanel.getLocalizedString(
				"projectview.table.header.er_type.label"));
		if (((ERAttribute) outer.attributes.get(r)).isForeignKey() && (c == domidx || c == typeidx)) {
			return false;
		} else if (!"<<Unspecified>>".equals(outer.table.getValueAt(r, domidx)) && c == typeidx) {
			return false;
		} else {
			return true;
		}
	}

	public Class getColumnClass(int c) {
		if (!dataVector.isEmpty()) {
			return ((Vector)dataVector.elementAt(0)).elementAt(c).getClass();
		}
		// With no rows there is no value to inspect, so the superclass default applies.
		return super.getColumnClass(c);

	}

}
