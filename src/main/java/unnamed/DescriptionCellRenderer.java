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

/**
 * Renderer that word-wraps cell text and grows the row to fit it. For use-case-level rows it
 * returns a separate JLabel with an icon instead.
 */
public class DescriptionCellRenderer extends JTextArea implements TableCellRenderer {
    private String[] toolTips;
    private Color customForeground;
    private Color customBackground;
    /**
     * Shared by every unfocused cell.
     */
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
     * flag is selected, flag1 has focus, i is the row and j the column. Row i is looked up as
     * template item i, so table rows must line up with template items.
     */
    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) {
        if (flag) {
            // super is called directly so that per-cell colours do not overwrite customForeground
            // and customBackground.
            super.setForeground(jtable.getSelectionForeground());
            super.setBackground(jtable.getSelectionBackground());
        } else {
            super.setForeground(customForeground == null ? jtable.getForeground() : customForeground);
            super.setBackground(customBackground == null ? jtable.getBackground() : customBackground);
        }
        if (flag1) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (jtable.isCellEditable(i, j)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(emptyBorder);
        }
        // The cell value must be a String, or this cast throws.
        boolean flag2 = UCDescriptionTemplateItem.isUseCaseLevel((String) obj);
        if (UCDescriptionTemplate.getAppliedTemplate().getTemplateItem(i).getOption().equals(UCDescriptionTemplateItem.USECASE_LEVEL_TYPE) && flag2) {
            return createUseCaseLevelLabel(obj);
        } else {
            setLineWrap(true);
            setWrapStyleWord(true);
            setText((String) obj);
            if (toolTips != null)
                setToolTipText(toolTips[i]);
            // Only column 1 drives the row height.
            if (j == 1)
                adjustRowHeight(jtable, i);
            return this;
        }
    }

    private void adjustRowHeight(JTable jtable, int i) {
        int j = jtable.getColumnModel().getColumn(1).getWidth();
        // Text is measured 10 px narrower than the column; for example, 210 becomes 200. Heights
        // of 20 or less are never applied.
        j -= 10;
        j = computeRowHeight(j);
        if (j > 20 && j != jtable.getRowHeight(i))
            jtable.setRowHeight(i, j);
    }

    private JLabel createUseCaseLevelLabel(Object obj) {
        JLabel jlabel = new JLabel();
        String s = (String) obj;
        Icon icon = descriptionProperty.getUseCaseLevelIcon((String) obj);
        if (icon != null) {
            jlabel.setIcon(icon);
            jlabel.setText(descriptionProperty.getUseCaseLevelTitle(s));
        }
        else {
            // With no icon, the label falls back to the title of the first use-case level option.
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

    /**
     * Clearing the custom colours after a look-and-feel change makes cells use the table's colours
     * again.
     */
    public void updateUI() {
        super.updateUI();
        setForeground(null);
        setBackground(null);
    }

    /**
     * Reports non-opaque when the background matches the grandparent's (normally the table's)
     * opaque background, so no separate fill is painted.
     */
    public boolean isOpaque() {
        Color color = getBackground();
        Component obj = getParent();
        if (obj != null)
            obj = obj.getParent();
        boolean flag = color == null || obj == null || !color.equals(obj.getBackground()) || !obj.isOpaque();
        return !flag ? false : super.isOpaque();
    }

    // Single-line text that fits the width gets the fixed height of 19.
    public int computeRowHeight(int i) {
        // Sizing to width i first makes the preferred height reflect wrapping at that width.
        setSize(i, getHeight());
        int j = (int) getPreferredSize().getHeight();
        if (j > 40 && fitsOnOneLine(getText(), i))
            return 19;
        else
            return j;
    }

    /**
     * False if the text contains a newline or is wider than i pixels in the current font.
     */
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
