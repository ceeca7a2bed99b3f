package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Checkbox cell renderer. The cells of its column hold Boolean values; null shows unchecked.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxRenderer() {
        super();
        setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column) {
        // Null or any non-Boolean value shows unchecked without an exception.
        setSelected(Boolean.TRUE.equals(value));
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // One instance paints every cell, so each call sets the checked state and both colours
        // afresh.
        return this;
    }
}
