package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 独自のテーブルカラムを生成するクラス
 *
 */
public class ColumnNode {

    /**
     * Headerのノードの名前
     */
    public String name;

    /**
     * 子の葉
     */
    public Vector children;

    /**
     * implementation of <code>TableCellRenderer<code>  class. Used to render this node.
     */
    public TableCellRenderer renderer;

    /**
     * カラムの種類
     */
    public int depth = 0;

    /**
     * レンダラの色
     */
    public Color color;

    /**
     * コンストラクタ
     * 名前はテキストとして表示される
     * @param name 名前
     * @param color ノードの色
     */
    public ColumnNode(String name, Color color) {
        // A null renderer makes the other constructor install a centered header-style renderer in
        // this color.
        this(null, name, color);
    }

    /**
     * コンストラクタ
     * 名前はテキストとして表示される
     * @param renderer ノードのレンダラ
     * @param name ノードの名前
     * @param color レンダラの色
     */
    public ColumnNode(
        TableCellRenderer renderer,
        String name,
        Color color) {
        this.color = color;
        if (renderer == null) {
            // This renderer copies the header foreground on every call, but its background is set
            // only once, just below.
            this.renderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(
                    JTable table, Object value, 
                    boolean isSelected, boolean hasFocus, 
                    int row, int col) {
                    JTableHeader header = table.getTableHeader();
                    if (header != null) {
                        setForeground(header.getForeground());
                    }
                    setHorizontalAlignment(CENTER);
                    setText(( value ==null ) ? "" : value.toString());
                    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                    return this;
                }
            };
            ((DefaultTableCellRenderer)this.renderer).setBackground(color);
        } else {
            this.renderer = renderer;
        }
        this.name = name;
        children = new Vector();
    }

    /**
     * 子を追加する
     * @param obj 子オブジェクト
     */
    public void addChild(Object obj) {
        // Null children are silently ignored.
        if (obj == null) {
            return;
        }
        children.addElement(obj);
    }

    /**
     * カラムまでのノードの経路を求める
     * @param col カラムのノード
     * @param track トレース
     * @return 経路。見つからなければnull
     */
    public Vector findPath(TableColumn col, Vector track) {
        // Depth-first search. Each branch gets its own copy of the track, so a failed branch
        // leaves no entries. For root → group → col the result is [root, group], and null if col
        // is not found.
        track.addElement(this);
        if (children.contains(col)) {
            return track;
        }
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof ColumnNode) {
                ColumnNode node = (ColumnNode) obj;
                Vector try_track = node.findPath(col, (Vector) track.clone());
                if (try_track != null) {
                    return try_track;
                }
            }
        }
        return null;
    }

    /**
     * レンダラを取得する
     * @return TableCellRenderer
     */
    public TableCellRenderer getRenderer() {
        return renderer;
    }

    /**
     * Value of the node.
     *
     * @return - reference to the same object as name.
     */
    public Object getValue() {
        return name;
    }

    /**
     * カラム領域の大きさ
     * @return Dimension
     */
    public Dimension computeSize(JTable table) {
        // The height comes from this node alone. The width is the sum of the leaf column widths
        // below it, each with the table's column margin, e.g. columns of 80 and 120 with margin 1
        // give 202.
        final Component comp = renderer.getTableCellRendererComponent(
                                       table, getValue(), false, false, -1, -1);
        int height = comp.getPreferredSize().height;
        int width = 0;

        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof TableColumn) {
                width += ((TableColumn)obj).getWidth() + table.getColumnModel().getColumnMargin();
            } else {
                // Children must be TableColumn or ColumnNode. Anything else throws
                // ClassCastException here.
                ColumnNode node = (ColumnNode)obj;
                Dimension dim = node.computeSize(table);
                width += dim.width;
            }
        }
        return new Dimension(width, height);
    }

    /**
     * 入れ子のノードとして、自分と子孫の深さを一つ増やす
     */
    public void markNested() {
        // Called once on each sub group as it is added to its parent, so a node ends one deeper
        // than its parent: e.g. root 0, group 1, subgroup 2.
        this.depth++;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof ColumnNode) {
                ((ColumnNode)obj).markNested();
            }
        }
    }

    /**
     * 深さを設定する
     * @param depth カラムの種類
     */
    public void setDepth(int depth) {
        // The same depth is copied unchanged to every descendant node, not incremented per level.
        this.depth = depth;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof ColumnNode) {
                ((ColumnNode)obj).setDepth(depth);
            }
        }
    }
}
