/*
 * Renders table cells so that ImageIcon values appear as a centered icon in a new JLabel, while
 * every other value uses the default text rendering.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * typeが アイコン定数だったら つまり ImageIconだったら ImageIconを入れたJLabelをセルにします。　
	 */

	public Component getTableCellRendererComponent(JTable table, Object obj,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component valuecomponent = null;
		// A new label is made for each icon cell and isSelected and hasFocus are ignored for it,
		// so icon cells get no selection colors; other values keep them through the superclass.
		if (obj instanceof ImageIcon) {
			ImageIcon icon = (ImageIcon) obj;
			JLabel pl = new JLabel();
			pl.setIcon(icon);
			pl.setHorizontalAlignment(JLabel.CENTER);

			valuecomponent = pl;

		} else {
			valuecomponent = super.getTableCellRendererComponent(table, obj,
					isSelected, hasFocus, row, column);
		}
		return valuecomponent;

	}

}
