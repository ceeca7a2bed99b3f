package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays out the components of a table cell (an icon and a text) in one row, in the order they
 * were added, each at its preferred size. The first kind places the row across the cell, the
 * second places each component down the cell: Kind.KIND_SEVEN puts it at the start (left, top),
 * Kind.KIND_FIVE centres it, and any other kind puts it at the end (right, bottom).
 */
public class CellLayout implements LayoutManager, Serializable {

    /** 横方向の配置 */
    private Kind horizontalKind;

    /** 縦方向の配置 */
    private Kind verticalKind;

    /**
     * コンストラクタ
     * @param horizontalKind 行の横方向の配置
     * @param verticalKind 各コンポーネントの縦方向の配置
     */
    public CellLayout(Kind horizontalKind, Kind verticalKind) {
        this.horizontalKind = horizontalKind;
        this.verticalKind = verticalKind;
    }

    /**
     * The components are read from the parent on every layout, so nothing is tracked here.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Nothing is tracked, so nothing has to be removed.
     */
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * The width is the sum of the preferred widths, the height the tallest preferred height,
     * both with the container's insets.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        Component[] components = parent.getComponents();
        for (int i = 0; i < components.length; i++) {
            Dimension size = components[i].getPreferredSize();
            width += size.width;
            height = Math.max(height, size.height);
        }
        return new Dimension(width + insets.left + insets.right,
                height + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        // The minimum equals the preferred size: the cell asks for no less room than its contents
        // want.
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        // Negative when the insets are larger than the cell; the offsets below then turn negative
        // too.
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        Component[] components = parent.getComponents();

        int rowWidth = 0;
        for (int i = 0; i < components.length; i++) {
            rowWidth += components[i].getPreferredSize().width;
        }

        // For a cell 100 wide and a row 60 wide the row starts at 0 (start), 20 (centre) or 40
        // (end). A row wider than the cell gets a negative offset when centred or at the end, so
        // it runs past the start.
        int x = insets.left + offset(horizontalKind, width, rowWidth);
        for (int i = 0; i < components.length; i++) {
            Dimension size = components[i].getPreferredSize();
            // A component taller than the cell is cut to the cell's height.
            int h = Math.min(size.height, height);
            // Each component is placed on its own, so components of different heights are not
            // lined up on one baseline.
            int y = insets.top + offset(verticalKind, height, h);
            components[i].setBounds(x, y, size.width, h);
            x += size.width;
        }
    }

    /**
     * Returns where a part of the given length starts in the given space.
     */
    private static int offset(Kind kind, int space, int length) {
        if (kind == Kind.KIND_SEVEN) {
            return 0;
        }
        if (kind == Kind.KIND_FIVE) {
            // Integer division: with space 11 and length 4 the part starts at 3, leaving 4 pixels
            // after it and 3 before.
            return (space - length) / 2;
        }
        return space - length;
    }
}
