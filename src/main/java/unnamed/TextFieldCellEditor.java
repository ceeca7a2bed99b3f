/*
 * Provides a table cell editor built on a combo box. Each edit starts from the text that the
 * cell's renderer displays rather than from the raw cell value.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class TextFieldCellEditor extends DefaultCellEditor {

    public TextFieldCellEditor(JComboBox comboBox) {
        super(comboBox);
    }

    public java.awt.Component getTableCellEditorComponent
            (JTable table, Object value,
             boolean isSelected, int row, int column) {
        TableCellRenderer renderer =
                table.getCellRenderer(row, column);
        // The renderer is asked for an unselected, unfocused component and must return a
        // JTextField for this cast to succeed.
        JTextField tfCellRendererCom = (JTextField)renderer.
                getTableCellRendererComponent(
                        table, value, false, false, row, column);

        // The delegate's value is set to the rendered text, so the combo box shows exactly what
        // the cell displayed.
        delegate.setValue(tfCellRendererCom.getText());
        return editorComponent;
    }
}
