package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Multi-line cell renderer: the cell text is word-wrapped at the column width.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

    public TextAreaRenderer() {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
        // Opaque so the background set for each cell is actually painted.
        setOpaque(true);
    }

    /**
     * One instance draws every cell, so colors, font and text are all set on each call; skipping
     * one would carry over the previous cell's value.
     */
    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        // A null cell value shows as empty text.
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
