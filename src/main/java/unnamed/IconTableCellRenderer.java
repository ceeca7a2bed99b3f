/*
 * Shows ImageIcon values as a centered icon in a fresh JLabel and hands every other value to the
 * default text renderer.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IconTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean isFocus,
        int row, int column) {

        // 値がアイコンの場合
        if (value instanceof ImageIcon) {
            // A new label is made per call, so icon cells ignore the selection and focus colors
            // the superclass would apply.
            JLabel label = new JLabel();
            label.setIcon((ImageIcon) value);
            label.setHorizontalAlignment(JLabel.CENTER);
            return label;

        // 値がアイコンでない場合（文字列ラベル）
        } else {
            // 親クラスの実装を使う
            return super.getTableCellRendererComponent(
                table, value, isSelected, isFocus, row, column);
        }
    }
}
