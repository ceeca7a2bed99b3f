/*
 * Renders table cells as word-wrapping text areas, except that a row whose applied template item
 * has the use case level option and whose value is a use case level gets a separate icon label.
 * Colors set through setForeground and setBackground are remembered for unselected cells, while
 * selection and focus colors go through the superclass so they don't overwrite them. For column 1
 * the renderer also resizes the row, using computeRowHeight to get the wrapped height at the
 * column width.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionProperty;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class DescriptionCellRenderer extends JTextArea implements TableCellRenderer {
    private String[] toolTips;
    private Color customForeground;
    private Color customBackground;
    public static final Border emptyBorder;
    private UCDescriptionProperty descriptionProperty;

    public DescriptionCellRenderer() {
        this(null);
    }

    public DescriptionCellRenderer(String[] as) {
        descriptionProperty = UCDescriptionProperty.getInstance();
        toolTips = as;
        setOpaque(true);
    }

    /**
     * Each row is looked up as the template item of the same index, so table rows must line up
     * with template items.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            // Selection colors go through super so the remembered custom colors stay untouched for
            // the next unselected cell.
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(customForeground == null ? table.getForeground() : customForeground);
            super.setBackground(customBackground == null ? table.getBackground() : customBackground);
        }
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (table.isCellEditable(row, column)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(emptyBorder);
        }
        // The value is cast to String, so a non-String cell value throws ClassCastException here.
        boolean useCaseLevel = UCDescriptionTemplateItem.isUseCaseLevel((String) value);
        if (UCDescriptionTemplate.getAppliedTemplate().getTemplateItem(row).getOption().equals(UCDescriptionTemplateItem.USECASE_LEVEL_TYPE) && useCaseLevel) {
            return createUseCaseLevelLabel(value);
        } else {
            setLineWrap(true);
            setWrapStyleWord(true);
            setText((String) value);
            // toolTips is indexed by row, so it needs at least as many entries as the table has
            // rows.
            if (toolTips != null)
                setToolTipText(toolTips[row]);
            // Only column 1 drives the row height; other columns paint into whatever height it
            // set.
            if (column == 1)
                adjustRowHeight(table, row);
            return this;
        }
    }

    private void adjustRowHeight(JTable jtable, int i) {
        int j = jtable.getColumnModel().getColumn(1).getWidth();
        // Ten pixels are taken off the column width before measuring, so a 210-pixel column is
        // measured at 200.
        j -= 10;
        j = computeRowHeight(j);
        // Heights of 20 or less, including the 19 from computeRowHeight, are never applied. An
        // unchanged height is skipped because setRowHeight triggers another layout and repaint.
        if (j > 20 && j != jtable.getRowHeight(i))
            jtable.setRowHeight(i, j);
    }

    private JLabel createUseCaseLevelLabel(Object obj) {
        JLabel jlabel = new JLabel();
        String s = (String) obj;
        Icon icon = descriptionProperty.getUseCaseLevelIcon((String) obj);
        // Without an icon the label shows the text for the first use case level option instead of
        // the value, so an empty options array would throw here.
        if (icon != null) {
            jlabel.setIcon(icon);
            jlabel.setText(descriptionProperty.getUseCaseLevelTitle(s));
        }
        else {
            String[] as = UCDescriptionTemplateItem.getUseCaseLevelOptions();
            jlabel.setText(descriptionProperty.getLabelValue((new StringBuffer()).append("uc.description.usecase_level.option.").append(as[0]).toString()));
        }
        return jlabel;
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        customForeground = color;
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        customBackground = color;
    }

    public void updateUI() {
        super.updateUI();
        setForeground(null);
        setBackground(null);
    }

    public boolean isOpaque() {
        Color color = getBackground();
        Component obj = getParent();
        if (obj != null)
            obj = obj.getParent();
        // Returns false only when the background matches an opaque grandparent, so the cell skips
        // painting a background that would look the same.
        boolean flag = color == null || obj == null || !color.equals(obj.getBackground()) || !obj.isOpaque();
        return !flag ? false : super.isOpaque();
    }

    // Single-line text that fits the width gets the fixed height of 19.
    public int computeRowHeight(int i) {
        // Sizing to the target width first makes getPreferredSize report the wrapped height for
        // that width. Text that fits on one line at width 200 but measures 45 high returns 19,
        // while a measured 30 is returned as is.
        setSize(i, getHeight());
        int j = (int) getPreferredSize().getHeight();
        if (j > 40 && fitsOnOneLine(getText(), i))
            return 19;
        else
            return j;
    }

    private boolean fitsOnOneLine(String s, int i) {
        if (s.indexOf("\n") >= 0)
            return false;
        if (TextMetrics.stringWidth(getFont(), s) > i)
            return false;
        else
            return true;
    }

    static {
        emptyBorder = new EmptyBorder(1, 1, 1, 1);
    }
}
