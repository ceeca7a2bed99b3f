/*
 * Table cell editor that creates a new JTextArea each time editing starts, filled from the cell,
 * and returns its text as the edited value.
 */
package unnamed;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class TextAreaCellEditor
        extends AbstractCellEditor
        implements TableCellEditor {

    private JTextArea editor;

    public TextAreaCellEditor() {
        super();
    }

    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
        editor = new JTextArea();
        // View indices are converted to model indices so that sorting or moved columns still read
        // the right cell; the value must be a String or null for the cast.
        editor.setText((String) table.getModel().getValueAt(
                table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)));
        return editor;
    }

    public Object getCellEditorValue() {
        return editor.getText();
    }
}
