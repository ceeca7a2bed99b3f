/*
 * Lays out a container's children in a fixed grid, filling row by row, with fixed gaps between
 * cells. Each column is as wide as its widest preferred width, and each row is as tall as its
 * tallest preferred height. Both layoutContainer and minimumLayoutSize first copy the container's
 * children into cells, indexed [column][row], and the preferred size is the same as the minimum.
 * Right-to-left containers place the first column at the right edge.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class ComponentGridLayout
implements LayoutManager, Serializable
{
    public int rowCount = 2;
    public int columnCount = 2;
    public int horizontalGap = 2;
    public int verticalGap = 2;
    public int reserved = 0;
    /**
     * Indexed [column][row]; each assign pass overwrites slots and never clears them.
     */
    public Component[][] cells;

    /**
     * コンストラクタ
     * @param width 列数
     * @param height 行数
     */
    public ComponentGridLayout(int width, int height)
    {
        rowCount = height;
        columnCount = width;
        // width is the column count and height the row count, so cells is [columns][rows]; these
        // replace the field defaults of 2.
        cells = new Component[width][height];
        return;
    }

    /**
     * コンポーネント配置処理メソッド
     * @param comp コンテナ
     */
    @Override
    public void layoutContainer(Container comp)
    {
        assignComponents(comp);
        // Sizes are computed once per pass, so every cell in a row shares one height and every
        // cell in a column shares one width.
        int[] heights = new int[rowCount];
        int[] widths = new int[columnCount];
        for(int i = 0; i < rowCount; i++)
            heights[i] = getRowHeight(i);

        for(int i = 0; i < columnCount; i++)
            widths[i] = getColumnWidth(i);

        Insets insets = comp.getInsets();
        if(comp.getComponentOrientation().isLeftToRight())
        {
            int x = insets.left;
            for(int i = 0; i < columnCount; i++)
            {
                int y = insets.top;
                for(int j = 0; j < rowCount; j++)
                {
                    // Left to right: x advances by the column width plus horizontalGap, and y
                    // restarts at the top inset for every column.
                    cells[i][j].setBounds(x, y, widths[i], heights[j]);
                    y += heights[j] + verticalGap;
                }

                x += widths[i] + horizontalGap;
            }
        } else
        {
            // Right to left: columns are placed leftwards from the right inset, so column 0 ends
            // at the container's width minus insets.right.
            int x = comp.getWidth() - insets.right;
            for(int i = 0; i < columnCount; i++)
            {
                int y = insets.top;
                int nx = x - widths[i];
                for(int j = 0; j < rowCount; j++)
                {
                    cells[i][j].setBounds(nx, y, widths[i], heights[j]);
                    y += heights[j] + verticalGap;
                }

                x = nx - horizontalGap;
            }

        }
    }

    /**
     * 最小サイズ取得メソッド
     * @param target コンテナ
     * @return 最小サイズ
     */
    @Override
    public Dimension minimumLayoutSize(Container target)
    {
        assignComponents(target);
        Insets insets = target.getInsets();
        int height = 0;
        int width = 0;
        for(int i = 0; i < rowCount; i++)
            height += getRowHeight(i);

        for(int j = 0; j < columnCount; j++)
            width += getColumnWidth(j);

        // Gaps fall only between cells: 3 rows of height 20 with verticalGap 2 give 60+4, plus the
        // top and bottom insets.
        height += verticalGap * (rowCount - 1) + insets.top + insets.bottom;
        width += horizontalGap * (columnCount - 1) + insets.right + insets.left;
        return new Dimension(width, height);
    }

    /**
     * 推奨サイズ取得メソッド
     * @param parent コンテナ
     * @return 推奨サイズ
     */
    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        return minimumLayoutSize(parent);
    }

    // コンポーネント追加時の処理（何もしない）
    @Override
    public void addLayoutComponent(String name, Component comp)
    {
        // Nothing is tracked here, because assignComponents takes the children from the container
        // on each pass.
        return;
    }

    // コンポーネント削除時の処理（何もしない）
    @Override
    public void removeLayoutComponent(Component comp)
    {
        return;
    }

    /**
     * コンポーネント割り当てメソッド
     * @param target コンテナ
     */
    private void assignComponents(Container target)
    {
        Component[] comps = target.getComponents();
        for(int i = 0; i < comps.length; i++)
        {
            int ix = 0;
            int iy = 0;
            if(i != 0)
            {
                // Row-major fill: with 3 columns, child 4 gets ix=4%3=1 and iy=(4-1)/3=1, so
                // column 1, row 1. The i==0 case gives the same (0,0).
                ix = i % columnCount;
                iy = (i - ix) / columnCount;
            }
            cells[ix][iy] = comps[i];
        }
    }

    private int getColumnWidth(int column)
    {
        // Starts at 1, so a column whose cells all prefer width 0 still gets width 1.
        int maxWidth = 1;
        int width = 0;
        for(int i = 0; i < rowCount; i++)
        {
            width = cells[column][i].getPreferredSize().width;
            if(width > maxWidth)
                maxWidth = width;
        }

        return maxWidth;
    }

    private int getRowHeight(int row)
    {
        int maxHeight = 1;
        int height = 0;
        for(int i = 0; i < columnCount; i++)
        {
            height = cells[i][row].getPreferredSize().height;
            if(height > maxHeight)
                maxHeight = height;
        }

        return maxHeight;
    }
}
