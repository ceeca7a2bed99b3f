package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Column header renderer of the common table: centred text on the given background, drawn like
 * the table header (foreground, font and cell border).
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

    /**
     * Whether the table has a line-number column.
     */
    public boolean hasLineNumber;

    /**
     * @param hasLineNumber whether the table has a line-number column
     * @param background the header background; null keeps the header's own
     */
    public HeaderRenderer(boolean hasLineNumber, Color background) {
        super();
        this.hasLineNumber = hasLineNumber;
        setHorizontalAlignment(CENTER);
        setBackground(background);
    }

    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column) {
        // A table can have no header. Then the foreground and font stay as set on the last call.
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            setForeground(header.getForeground());
            setFont(header.getFont());
        }
        // A null value shows as empty text, not "null".
        setText((value == null) ? "" : value.toString());
        // The border is read again on every call, so a look-and-feel change shows up.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // The one renderer is returned for every header cell, so all of its state is set above on
        // each call.
        return this;
    }
}
