/*
 * Lays out and paints a table header whose columns can sit under stacked group cells, on top of
 * the Swing basic header UI. The header must be a GroupableHeader, because both height calculation
 * and painting cast to it and ask it, per column, for the group nodes above that column.
 * calculateHeaderHeight finds the tallest stack of groups plus leaf cell, and getPreferredSize
 * pairs it with the summed column widths. paint walks the columns left to right and draws each
 * column's groups from the top down, then its leaf header in the space left below.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A UI implementation for multi-level table headers.
 */
public class ColumnHeaderUI extends BasicTableHeaderUI {
 
    /**
     * Floor for calculateHeaderHeight; the computed height is never returned smaller than this
     * value.
     */
    private int minHeaderHeight;
 
    /**
     * Adds one column margin per column to the summed width and clamps to Integer.MAX_VALUE before
     * narrowing to int; e.g. three 100-pixel columns with margin 1 give width 303.
     */
    private Dimension computeSize(long width) {
        TableColumnModel columnModel = header.getColumnModel();
 
        width += columnModel.getColumnMargin() * columnModel.getColumnCount();
        if (width > Integer.MAX_VALUE) {
            width = Integer.MAX_VALUE;
        }
 
        return new Dimension((int) width, calculateHeaderHeight());
    }
 
    /**
     * Counts leaves under node depth-first, adding to the running count i: ColumnNode children are
     * descended into, and anything else counts as one; a node holding column A and a subnode with
     * B and C gives 3 when started at 0.
     */
    private int countLeaves(final ColumnNode node, int i) {
        Vector vector = node.children;
 
        for (int j = 0; j < vector.size(); j++) {
            Object object = vector.elementAt(j);
 
            if (object instanceof ColumnNode) {
                i = countLeaves((ColumnNode) object, i);
            } else {
                ++i;
            }
        }
 
        return i;
    }
 
    /**
     * Takes the tallest column stack: for each column, the preferred height of its header renderer
     * component plus the height of every group above it. E.g. a 20-pixel leaf under two 18-pixel
     * groups gives 56, even if every other column is only 20 high.
     */
    public int calculateHeaderHeight() {
        int headerHeight = 0;
 
        TableColumnModel columnModel = header.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            
            TableColumn tableColumn = columnModel.getColumn(i);
    
            
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            // Columns without their own renderer are measured with a centered label in the
            // header's colors and font, using the same default renderer paintColumn draws with, so
            // measured and painted heights match.
            if ( headerRenderer == null ) {
                headerRenderer = new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected , boolean hasFocus , int row , int column ) {
                        JTableHeader th = table.getTableHeader( );
                        if (th != null) {
                            setForeground( th.getForeground( ) );
                            setBackground( th.getBackground( ) );
                            setFont( th.getFont( ) );
                        }
                        setHorizontalAlignment( SwingConstants.CENTER );
                        setText( value == null ? "" : value.toString( ) );
                        setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
                        return this;
                    }
                };
            }
            Object headerValue = tableColumn.getHeaderValue();
            Component component = headerRenderer.getTableCellRendererComponent(header.getTable(), headerValue, false,
                    false, -1, i);
 
            int cellHeaderHeight = component.getPreferredSize().height;
            
            // Determine if we have groups of this column
            GroupableHeader groupableHeader = (GroupableHeader)header;
            // A null enumeration means the column is in no group and only its leaf height counts;
            // the cast above throws ClassCastException for a plain JTableHeader.
            Enumeration enumeration=groupableHeader.getRenderersFor(tableColumn);
 
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    ColumnNode node = (ColumnNode) enumeration.nextElement();
 
                    Dimension nodeDimension = node.computeSize(header.getTable());
                    cellHeaderHeight += nodeDimension.height;
                }
            }
            
            headerHeight = Math.max( headerHeight, cellHeaderHeight );
        }
        return Math.max(headerHeight, minHeaderHeight);
    }
 
    /**
     * Widths are summed as a long so that many wide columns cannot overflow before computeSize
     * clamps the total; the jComponent argument is not consulted.
     */
    public Dimension getPreferredSize(JComponent jComponent) {
        long width = 0;
 
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn tableColumn = (TableColumn) enumeration.nextElement();
 
            width += tableColumn.getWidth();
        }
        return computeSize(width);
    }

    @Override
    public void paint(final Graphics g, final JComponent jComponent) {
        // Find out what the specified clipping region is.
        Rectangle clip = g.getClipBounds();
 
        if (header.getColumnModel() == null) { 
            return; 
        }
        
        ( ( GroupableHeader ) header ).prepareGroups();
 
        // Model index handed to paintColumn; it advances once per column in the enumeration order.
        int columnNum = 0;
 
        Dimension header2dim = header.getSize();
       
        // Area of the current column header, moved to the right column by column
        Rectangle h = new Rectangle(0, 0, header2dim.width, header2dim.height);
 
        // Maps each group node to the rectangle built when it was first met, so a group spanning
        // several columns keeps the position taken at its leftmost column.
        Hashtable processed = new Hashtable();
 
        int margin = header.getColumnModel().getColumnMargin();
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
 
            // Reset the height of the rectangle
            h.height = header2dim.height;
            h.y = 0;
            
            TableColumn column = (TableColumn) enumeration.nextElement();
 
            GroupableHeader groupableHeader = (GroupableHeader)header;
            Enumeration enumeration2 = groupableHeader.getRenderersFor(column);
            
            if (enumeration2 != null) {
                int i = 0;
                while (enumeration2.hasMoreElements()) {
                    ColumnNode node = (ColumnNode) enumeration2.nextElement();
 
                    Rectangle rectangle = (Rectangle) processed.get(node);
                    if (rectangle == null) {
                        rectangle = new Rectangle(h);
                        
                        Dimension nodeDimension = node.computeSize(header.getTable());
                        
                        // Not a 1.2 VM...
                        if( !System.getProperty("java.vm.version").startsWith("1.2") ) {
                            // subtract the margin of each leaf column
                            int leafCount = countLeaves(node, 0);
                            // On VMs whose version does not start with 1.2, one column margin per
                            // leaf under the node is removed; e.g. node width 303 over three
                            // leaves with margin 1 gives 300.
                            rectangle.width = nodeDimension.width - (leafCount * margin);
                        }
                        // On a 1.2 VM...
                        else {
                            // the group width is used as is
                            rectangle.width = nodeDimension.width;
                        }
                        rectangle.height = nodeDimension.height;
                        
                        processed.put(node, rectangle);
                    }
                    
                    // Groups are painted whether or not they meet the clip; only the leaf cell is
                    // clip-tested.
                    paintGroup(g, rectangle, node);
                    // i totals the heights of the groups drawn so far for this column, so the next
                    // group and then the leaf start at y = i with the remaining height; e.g. a
                    // 60-pixel header under two 20-pixel groups leaves the leaf at y 40, height
                    // 20.
                    i += rectangle.height;
                    h.height = header2dim.height - i;
                    h.y = i;
                } // while more enumerations
            }
            
            // Not a 1.2 VM...
            if( !System.getProperty("java.vm.version").startsWith("1.2") ) {
                // the column width is used as is
                h.width = column.getWidth();
            }
            // On a 1.2 VM...
            else {
                // the column margin is added
                h.width = column.getWidth() + margin;
            }
            
            // A skipped leaf still moves h.x on below, so later columns keep their positions.
            if( h.intersects( clip )) {
                paintColumn(g, h, columnNum);
            }
 
            h.x += h.width;
 
            columnNum++;
 
        } // while more enumerations
    }
 
    /**
     * Paints the leaf header at model index column through the renderer pane, passing the header
     * value as a string to the column's renderer or to a centered default.
     */
    private void paintColumn(final Graphics g, final Rectangle rectangle, final int column) {
        TableColumn tableColumn = header.getColumnModel().getColumn(column);
 
        TableCellRenderer defaultHeaderRenderer = tableColumn.getHeaderRenderer();
        if ( defaultHeaderRenderer == null ) {
            defaultHeaderRenderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected , boolean hasFocus , int row , int column ) {
                    JTableHeader th = table.getTableHeader( );
                    if (th != null) {
                        setForeground( th.getForeground( ) );
                        setBackground( th.getBackground( ) );
                        setFont( th.getFont( ) );
                    }
                    setHorizontalAlignment( SwingConstants.CENTER );
                    setText( value == null ? "" : value.toString( ) );
                    setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
                    return this;
                }
            };
        }
        String value = tableColumn.getHeaderValue().toString();
 
        Component component = defaultHeaderRenderer.getTableCellRendererComponent(header.getTable(), value, false,
                false, -1, column);
        // The component is added to the pane before paintComponent draws it there, and the final
        // true has it validated at the rectangle's size first.
        rendererPane.add(component);
        rendererPane.paintComponent(g, component, header, rectangle.x, rectangle.y, rectangle.width, rectangle.height,
                true);
    }
 
    /**
     * Paints a group cell with the node's renderer or the centered default; row and column are
     * both -1 because a group belongs to no single column.
     */
    private void paintGroup(final Graphics g, final Rectangle rectangle, final ColumnNode node) {
        TableCellRenderer defaultTableCellRenderer = node.getRenderer();
 
        if ( defaultTableCellRenderer == null ) {
            defaultTableCellRenderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected , boolean hasFocus , int row , int column ) {
                    JTableHeader th = table.getTableHeader( );
                    if (th != null) {
                        setForeground( th.getForeground( ) );
                        setBackground( th.getBackground( ) );
                        setFont( th.getFont( ) );
                    }
                    setHorizontalAlignment( SwingConstants.CENTER );
                    setText( value == null ? "" : value.toString( ) );
                    setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
                    return this;
                }
            };
        }
 
        String value = node.getValue().toString();
 
        Component component = defaultTableCellRenderer.getTableCellRendererComponent(header.getTable(), value, false,
                false, -1, -1);
        rendererPane.add(component);
    
        rendererPane.paintComponent(g, component, header, rectangle.x, rectangle.y, rectangle.width, rectangle.height,
                true);
    }
}
