/*
 * Combo box renderer that paints each item's text in the list's selection or normal colors. It
 * also sets the list's tooltip to the entry of tooltips at the highlighted item's index.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class TooltipComboBoxRenderer extends BasicComboBoxRenderer {
    private String[] tooltips;

    public TooltipComboBoxRenderer(String[] paramTooltips) {
        // The array must be non-null, because it is read whenever a row is drawn as selected.
        tooltips = paramTooltips;
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());

            // Index -1 is used for the combo's own display area; it and indexes past the array
            // leave the previous tooltip in place.
            if ((-1 < index) && (index < tooltips.length)) {
                list.setToolTipText(tooltips[index]);
            }
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setFont(list.getFont());
        setText((value == null) ? "" : value.toString());

        return this;
    }

    public void setTooltips(String[] paramTooltips) {
        tooltips = paramTooltips;
    }
}
