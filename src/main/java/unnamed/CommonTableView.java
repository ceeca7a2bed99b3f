/*
 * Shows a UML model element as a Swing table inside an internal frame and prints that table. The
 * table model and table classes are named in the resource bundle and built by reflection, so
 * setResourceBundle must run before initialize. Once initialized, model changes repaint the table,
 * and column width changes commit any open cell edit. Printing takes one of two paths:
 * getPrintable shrinks the whole table onto a single page, while getPreviewPrintable scales only
 * horizontally and splits rows across pages using computePageBreaks together with offsets from the
 * diagram entry. getPageCount counts pages by the same row-stacking rule, through getPageCountFor.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.commontable.CommonTableModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Constructor;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * JOMTの図表を表すクラス
 *
 */
public class CommonTableView  extends AbstractInternalFrameView implements
        DiagramPrintable, TableModelListener, TableColumnModelListener {

    /**
     * <p>
     * CommonTableModelのフィールド
     * </p>
     */
    private CommonTableModel tableModel;

    /**
     * <p>
     * 図表の要素
     * </p>
     *
     */
    private UModelElement model;

    /**
     * <p>
     * CommonTableのフィールド
     * </p>
     */
    private CommonTable table;

    /**
     * Read by createTableModel and createTable and passed to the table model's constructor; it has
     * to be set before initialize, or the first getString call fails.
     */
    private ResourceBundle resourceBundle;

    /**
     * Class objects used as constructor parameter types in the reflective lookups are cached in
     * these static fields, shared by all instances, and loaded through loadClass on first use.
     */
    public static Class resourceBundleClass;
    public static Class modelElementClass;
    public static Class tableModelClass;

    /**
     * 初期化する
     */
    public void initialize(UModelElement modoal, UseCaseContext context) {
        model = modoal;
        // The controller inherited from the base view is cast to DetachableEntry, so this view
        // works only under a controller of that type.
        DetachableEntry info = getEntry();

        FrameView frameView = this.createFrame(context);
        // createFrame is expected to return an InternalFrameAdapter that wraps a JInternalFrame;
        // initFrame and every later frame access use the field set here.
        frame = (JInternalFrame) ((InternalFrameAdapter) frameView).getComponent();
        initFrame();

        info.setContext(frameView);
        info.setDiagramType(1);

        // 図表をセットする
        frame.getContentPane().setLayout(new BorderLayout());
        // The cast relies on getSelection returning an IconHolder.
        frame.setFrameIcon(((IconHolder)getSelection()).getIcon());
        // The model has to exist before the table, because createTable passes tableModel to the
        // table's constructor.
        tableModel = createTableModel();
        table = createTable();
        // With auto-resize off, columns keep their own widths and may exceed the frame, and the
        // scroll pane then scrolls horizontally; the print code reads these widths.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // From here every model change repaints the table through tableChanged; cleanUp removes
        // this registration.
        tableModel.addTableModelListener(this);
        table.getTableHeader().setReorderingAllowed(false);
        ((GroupableHeader) table.getTableHeader()).setBackground(Color.YELLOW);
        JScrollPane scrollPane = new JScrollPane(table);
        frame.getContentPane().add(BorderLayout.CENTER, scrollPane);
        frame.pack();
        // The frame takes the full size of the context's component, which must be a
        // ComponentWrapper holding a JComponent.
        frame.setSize(((JComponent) ((ComponentWrapper) context).getComponent()).getSize());
        frame.setVisible(true);
        // From here any column margin change, such as the user resizing a column, reaches
        // columnMarginChanged and commits an open cell edit.
        table.getTableHeader().getColumnModel().addColumnModelListener(this);
        table.revalidate();
        table.invalidate();
        // 図表名を設定する
        setTitle(modoal.getNameString());

        // 新規追加を通知する
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // The new entry is reported only when a project document exists and AppContext.headlessMode is
        // false.
        if (doc != null && !AppContext.headlessMode) {
            doc.addStoreListener(info);
        }
    }

    /**
     * 図表の名前を設定する
     * @param name 図表の名前
     */
    public void setTitle(String name) {
        // For example, the name "Login" gives the frame title "Login / CommonTable".
        StringBuffer buffer = new StringBuffer(name);
        buffer.append(" / ");
        buffer.append("CommonTable");
        setFrameTitle(buffer.toString());
    }

    /**
     * フレームのタイトルを設定する
     * @param title 図表のタイトル
     */
    private void setFrameTitle(String title) {
        frame.setTitle(title);
    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // Whichever rows or columns changed, the whole table is repainted.
        table.repaint();
    }

    /**
     * 選択時アイコンを取得
     */
    public ImageData getSelection() {
        // A new holder is built on each call; initialize takes the frame icon from it.
        return new IconHolder(IconLoader.loadImageIcon("uc_description.gif"));
    }

    public void columnAdded(TableColumnModelEvent anEvent) {
    }

    public void columnMarginChanged(ChangeEvent anEvent) {
        // A change in column width commits any cell edit in progress.
        dispose();
    }

    public void columnMoved(TableColumnModelEvent anEvent) {
    }

    public void columnRemoved(TableColumnModelEvent anEvent) {
    }

    public void columnSelectionChanged(ListSelectionEvent anEvent) {
    }

    /**
     * このViewと対になっているDiagramInfoを返す
     */
    private DetachableEntry getEntry() {
        return (DetachableEntry) controller;
    }

    public void preparePrint() {
        // preparePrint, reload and reset all refresh the cells from the model, so a printout
        // starts from current values.
        tableModel.refreshCells();
    }

    /**
     * The table shows the model element's current values.
     */
    public void reload() {
        tableModel.refreshCells();
    }

    public void reset() {
        tableModel.refreshCells();
    }

    public void refreshLookAndFeel() {
        // Reapplies the current look and feel to the frame and to every component inside it, the
        // table and its header included.
        SwingUtilities.updateComponentTreeUI(frame);
    }

    public void dispose() {
        // getEditingRow returns -1 when no cell is being edited; only an edit in progress is
        // stopped, and stopCellEditing keeps the edited value if the editor accepts it.
        if (table.getEditingRow() != -1) {
            table.getCellEditor().stopCellEditing();
        }
    }

    public void cleanUp() {
        // Removes the model listener added in initialize; the column model listener stays
        // registered.
        tableModel.removeTableModelListener(this);
    }

    /**
     * Shrinks the table, header and body together, so that it fits on a single page in both
     * directions.
     */
    public Printable getPrintable() {
        return new Printable() {
            public int print(Graphics graphics, PageFormat  pageFormat, int pageIndex) {
                // The selection highlight and any open editor are removed so that neither appears
                // on paper.
                table.clearSelection();
                table.removeEditor();

                // 印刷シーツレイアウト設定
                HeaderFooter.setDiagramName(model.getNameString());
                // HeaderFooter keeps this text in shared static state, so these setters must run
                // before printHeader and printFooter below.
                HeaderFooter.setDiagramType("UseCase Description");
                // pageIndex counts from zero, while the printed page number counts from one.
                HeaderFooter.setPageNumber(pageIndex + 1);
                try {
                    Graphics2D g2d = (Graphics2D) graphics;
                    g2d.setColor(Color.black);
                    double left = Math.round(pageFormat.getImageableX());
                    double top = Math.round(pageFormat.getImageableY());
                    double height = pageFormat.getImageableHeight();
                    double width = pageFormat.getImageableWidth();
                    // Sum of the column widths in table units, used to choose the horizontal
                    // scale.
                    double tableWidth = table.getColumnModel().getTotalColumnWidth();
                    double tableHeight = table.getHeight();
                    double scale = 1;
                    // scale is still 1 at this point, so this is simply the header component's
                    // height.
                    double headerHeight = table.getTableHeader().getHeight() * scale;

                    // 左、上の余白を補正
                    if (left < 24) {
                        // Margins under 24 are raised to 24, and the area shrinks on both sides:
                        // an imageable x of 10 becomes 24, and the width loses 2 × 14 = 28.
                        width -= 2 * (24 - left);
                        left = 24;
                    }
                    if (top < 24) {
                        height -= 2 * (24 - top);
                        top = 24;
                    }

                    // ヘッダー、フッター出力
                    Font font = new Font("Serif", Font.PLAIN, 8);
                    g2d.setFont(font);
                    HeaderFooter.printHeader(
                            new GraphicsAdapter(g2d),
                            left,
                            width,
                            font,
                            (double) left + 5,
                            (double) top + 10
                     		);
                    HeaderFooter.printFooter(
                            new GraphicsAdapter(g2d),
                            left,
                            top,
                            width,
                            height,
                            font,
                            HeaderFooter.getFooterHeight());

                    // 以下ヘッダーを除いた印刷可能領域を求めている
                    width = width - 5 - 5;
                    // The body area excludes the header and footer heights and a gap of 6; the
                    // width lost 5 on each side, matching the 5 added to xLeft below.
                    height = height
                            - HeaderFooter.getHeaderHeight()
                            - HeaderFooter.getFooterHeight()
                            - 0
                            - 0 - 6;

                    // Jomtの図表が左上にくるように、各座標を変換
                    double xLeft = (double) left + 5;
                    // yTop is the first point below the page header, where the table's
                    // column-header row begins.
                    double yTop = 	   (double) top
                            + 0
                            + HeaderFooter.getHeaderHeight();

                    // 用紙に合わせて縮小する
                    if (tableWidth >= width) {
                        // Fits to the width: for example, 400 available for an 800-wide table
                        // gives a scale of 0.5.
                        scale = width / tableWidth;
                    }

                    // Tested with the width scale: height 300 against table plus header 1000 gives
                    // 0.5 × 1000 = 500 ≥ 300, so scale becomes 0.3; scale always ends as the
                    // smaller of the two ratios.
                    if ((tableHeight + headerHeight) * scale >= height) {
                        scale = height / (tableHeight + headerHeight);
                    }
                    // From here headerHeight and tableWidth are in page units, while the table
                    // paints in its own units under g2d.scale.
                    headerHeight = scale * headerHeight;
                    tableWidth = scale * tableWidth;
                    // Moves the origin below the header row, so the body is painted first and the
                    // header is then drawn in the strip above it.
                    g2d.translate(xLeft, yTop);
                    g2d.translate(0, headerHeight);

                    g2d.setClip(
                            0,
                            0,
                            (int) Math.ceil(tableWidth),
                            (int) Math.ceil(table.getHeight() * scale));
                    g2d.scale(scale, scale);
                    // JTable.paint draws only the body rows, because the column header is a
                    // separate component; the loop below draws the header cells by hand.
                    table.paint(g2d);
                    // Removes the scale again so that the following translate and clip work in
                    // page units.
                    g2d.scale(1 / scale, 1 / scale);

                    g2d.translate(0, -headerHeight);
                    g2d.setClip(
                            0,
                            0,
                            (int) Math.ceil(tableWidth),
                            (int) Math.ceil(headerHeight / scale));
                    // Inside the loop all coordinates are in table units, and headerHeight / scale
                    // is the header's original height.
                    g2d.scale(scale, scale);
                    int x = 0;
                    int columnWidth = 0;
                    Font oldFont = g2d.getFont();
                    Font newFont = table.getTableHeader().getFont();
                    FontMetrics fm = table.getTableHeader().getFontMetrics(newFont);
                    g2d.setFont(newFont);
                    int count = table.getColumnModel().getColumnCount();
                    for (int i = 0; i < count; i++) {
                        columnWidth = table.getColumnModel().getColumn(i).getWidth();
                        // Each cell is filled light gray by clearRect with a temporarily swapped
                        // background, and the previous background is then restored.
                        Color background = g2d.getBackground();
                        g2d.setBackground(Color.LIGHT_GRAY);
                        g2d.clearRect(
                                x,
                                0,
                                columnWidth,
                                (int) Math.ceil(headerHeight / scale));
                        g2d.setBackground(background);
                        String columnName = table.getColumnName(i);
                        // Centers the name in its column: with x 0, width 101 and a text width of
                        // 30, the integer columnWidth / 2 is 50, so textX = round(50 − 15) = 35.
                        int textX = (int) Math.round(
                                x
                                + columnWidth / 2
                                - (double) TextMetrics.stringWidth(newFont, columnName)
                                / 2.0);
                        // The baseline sits one font descent above the bottom of the cell, so
                        // descenders stay inside it.
                        int textY = (int) Math.ceil((double) headerHeight / scale - fm.getDescent());
                        g2d.drawString(columnName, textX, textY);
                        g2d.drawRect(x,
                                     0,
                                     columnWidth,
                                     (int) Math.ceil(headerHeight / scale));
                        // x moves right through the columns in their current model order and
                        // widths.
                        x += columnWidth;
                    }
                    g2d.scale(1 / scale, 1 / scale);
                    g2d.setFont(oldFont);
                    // The clip is widened to cover header and body together for the outer border.
                    g2d.setClip(0,
                                0,
                                (int) Math.ceil(tableWidth),
                                (int) Math.ceil(table.getHeight() * scale + headerHeight));

                    g2d.drawRect(0,
                                 0,
                                 (int) Math.ceil(tableWidth),
                                 (int) Math.ceil(table.getHeight() * scale + headerHeight));
                    } catch (Exception exception) {
                    // A drawing error is printed, and the page is still reported as existing.
                    exception.printStackTrace();
                }

                // Every call reports PAGE_EXISTS whatever pageIndex is, so this printable never
                // ends a print job on its own.
                return Printable.PAGE_EXISTS;
                }
            };
        }

    /**
     * Splits the rows across pages while scaling only horizontally, and repeats the column header
     * at the top of every page.
     */
    public Printable getPreviewPrintable() {
        return new Printable() {
            public int print(Graphics graphics, PageFormat  pageFormat, int pageIndex) {
                DetachableEntry info = getEntry();
                table.clearSelection();
                table.removeEditor();

                // 印刷シーツレイアウト設定
                HeaderFooter.setDiagramName(model.getNameString());
                HeaderFooter.setDiagramType("UseCase Description");
                HeaderFooter.setPageNumber(pageIndex + 1);
                // computePageBreaks fills at most this many page heights, and the last page takes
                // whatever is left of the table.
                int totalPages = info.getTotalPages();
                HeaderFooter.setTotalPages(totalPages);

                try {
                    Graphics2D g2d = (Graphics2D) graphics;
                    g2d.setColor(Color.black);

                    int[] breaks = new int[table.getRowCount()];
                    int[] rowHeights = getRowHeights();

                    double left = Math.round(pageFormat.getImageableX());
                    double top = Math.round(pageFormat.getImageableY());
                    double height = pageFormat.getImageableHeight();
                    double width = pageFormat.getImageableWidth();
                    // Unlike getPrintable, this uses the table component's current width rather
                    // than the sum of its column widths.
                    double tableWidth = table.getWidth();
                    double scale = 1;
                    double headerHeight = table.getTableHeader().getHeight() * scale;

                    // 左、上の余白を補正
                    if (left < 24) {
                        width -= 2 * (24 - left);
                        left = 24;
                    }
                    if (top < 24) {
                        height -= 2 * (24 - top);
                        top = 24;
                    }

                    // ヘッダー、フッター出力
                    Font font = new Font("Serif", Font.PLAIN, 8);
                    g2d.setFont(font);
                    HeaderFooter.printHeader(
                            new GraphicsAdapter(g2d),
                            left,
                            width,
                            font,
                            (double) left + 5,
                            (double) top + 10
                     		);
                    HeaderFooter.printFooter(
                            new GraphicsAdapter(g2d),
                            left,
                            top,
                            width,
                            height,
                            font,
                            HeaderFooter.getFooterHeight());

                    // 以下ヘッダーを除いた印刷可能領域を求めている
                    width = width - 5 - 5;
                    height = height
                            - HeaderFooter.getHeaderHeight()
                            - HeaderFooter.getFooterHeight()
                            - 0
                            - 0 - 6;

                    // Jomtの図表が左上にくるように、各座標を変換
                    double xLeft = (double) left + 5;
                    double yTop = 	   (double) top
                            + 0
                            + HeaderFooter.getHeaderHeight();

                    // 用紙に合わせて横方向のみ縮小する
                    if (tableWidth >= width) {
                        scale = width / tableWidth;
                    }
                    tableWidth = scale * tableWidth;
                    headerHeight = scale * headerHeight;
                    // Each page's body height loses the header row, because the header is drawn
                    // again on every page.
                    height -= headerHeight;

                    double[] distributions = new double[totalPages];
                    double[] offsets = new double[totalPages];
                    // Body height per page in page units: a page height of 100 with rows of 40, 50
                    // and 30 gives 90 and 30.
                    distributions = computePageBreaks(height,distributions, scale, rowHeights);
                    // The entry derives offsets and currentOffset from these heights; together
                    // they select this page's slice of the table.
                    offsets = info.computeOffsets(offsets, distributions);
                    double currentOffset = info.sumLengths(pageIndex, distributions);

                    g2d.translate(xLeft, yTop);
                    g2d.translate(0, headerHeight);
                    // Shifts the table up so that this page's slice starts directly under the
                    // header.
                    g2d.translate(0, -currentOffset);
                    // The clip is set in shifted coordinates, starts at this page's offset and
                    // spans its distributed height, which hides rows that belong to other pages.
                    g2d.setClip(
                            0,
                        	(int)Math.round(offsets[pageIndex]),
                            (int) Math.ceil(tableWidth),
                            (int) Math.ceil(distributions[pageIndex]));
                    g2d.scale(scale, scale);
                    table.paint(g2d);
                    g2d.scale(1 / scale, 1 / scale);
                    // Undoes both shifts, so the header strip is drawn at the top of the page.
                    g2d.translate(0, currentOffset);
                    g2d.translate(0, -headerHeight);

                    g2d.setClip(
                            0,
                            0,
                            (int) Math.ceil(tableWidth),
                            (int) Math.ceil(headerHeight));
                    g2d.scale(scale, scale);
                    int x = 0;
                    int columnWidth = 0;
                    Font oldFont = g2d.getFont();
                    Font newFont = table.getTableHeader().getFont();
                    FontMetrics fm = table.getTableHeader().getFontMetrics(newFont);
                    g2d.setFont(newFont);
                    int count = table.getColumnModel().getColumnCount();
                    for (int i = 0; i < count; i++) {
                        columnWidth = table.getColumnModel().getColumn(i).getWidth();
                        Color background = g2d.getBackground();
                        g2d.setBackground(Color.LIGHT_GRAY);
                        g2d.clearRect(
                                x,
                                0,
                                columnWidth,
                                (int) Math.ceil(headerHeight / scale));
                        g2d.setBackground(background);
                        String columnName = table.getColumnName(i);
                        int textX = (int) Math.round(
                                x
                                + columnWidth / 2
                                - (double) TextMetrics.stringWidth(newFont, columnName)
                                / 2.0);
                        int textY;
                        textY = (int) Math.ceil((double) headerHeight / scale - fm.getDescent());
                        g2d.drawString(columnName, textX, textY);
                        g2d.drawRect(x,
                                     0,
                                     columnWidth,
                                     (int) Math.ceil(headerHeight / scale));
                        x += columnWidth;
                    }
                    g2d.scale(1 / scale, 1 / scale);
                    g2d.setFont(oldFont);
                    g2d.setClip(0,
                                0,
                                (int) Math.ceil(tableWidth),
                                (int) Math.ceil(distributions[pageIndex] + headerHeight));

                    // The border encloses the header and this page's slice only.
                    g2d.drawRect(0,
                                 0,
                                 (int) Math.ceil(tableWidth),
                                 (int) Math.ceil(distributions[pageIndex] + headerHeight));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return Printable.PAGE_EXISTS;
            }
        };
    }

    /**
     * One height per row in table units, read from the JTable so that rows with their own heights
     * are respected.
     */
    public int[] getRowHeights() {
        int[] h = new int[table.getRowCount()];
        for (int i = 0; i < h.length; i++) {
            h[i] = table.getRowHeight(i);
        }
        return h;
    }

    /**
     * Rows that fit are stacked into remainder until the next one would reach pageHeight; the
     * stacked total then closes the page and that row opens the next one. The given array is
     * filled from index 0 and returned.
     */
    public double[] computePageBreaks(double pageHeight,
                                       double[] heights,
                                       double scale,
                                       int[] rowHeights) {
        int currentRow = 0;
        double remainder = 0;
        for (int row = 0; row < rowHeights.length; row++) {
            double rowHeight = rowHeights[row] * scale;
            // A row taller than a page is cut into full pages: with pageHeight 100, a row of 250
            // and nothing stacked, toAdd is 150, two pages of 100 are written, and 50 carries on
            // as remainder.
            if (rowHeight > pageHeight) {
                double toAdd = rowHeight + remainder - pageHeight;
                int pageCount = ceilDiv(toAdd, pageHeight);
                remainder = remainder(toAdd, pageHeight);
                for (int i = 0; i < pageCount; i++) {
                    // The last slot receives everything not yet assigned, the scaled table height
                    // minus the earlier pages, and splitting stops there.
                    if (currentRow == heights.length - 1) {
                        heights[currentRow] = table.getHeight() * scale -
                                sumHeightsBefore(currentRow, heights);
                        return heights;
                    }
                    heights[currentRow++] = pageHeight;
                }
            }
            else if (remainder + rowHeight < pageHeight) {
                remainder += rowHeight;
            }
            else {
                // Closing a page stores its stacked height, and the current row becomes the first
                // one on the next page.
                heights[currentRow++] = remainder;
                remainder = rowHeight;
            }
        }
        // The final partial page is stored only if a slot is still free; the unused slots keep
        // their previous values.
        if (currentRow < heights.length) {
            heights[currentRow] = remainder;
        }
        return heights;
    }

    /**
     * 指定された行までの、ページの高さの配分を返す
     */
    private double sumHeightsBefore(int row, double[] heights) {
        // Sums heights[0] to heights[row − 1], and returns 0 for row 0.
        if (0 == row) {
            return 0;
        }

        double sum = 0;
        for (int i = 0; i < row; i++) {
            sum += heights[i];
        }

        return sum;
    }

    /**
     * 印刷時のページ数を計算して返すメソッド
     *
     * @param pg JTableのインスタンス
     * @param pageHeight ページの高さ
     * @param scale 縮小倍率
     * @param rowHeights 各行の高さ
     * @return 印刷時のページ数
     */
    public int getPageCountFor(JTable pg, double pageHeight, double scale, int[] rowHeights) {
        // Counting starts at page 1 from row 0.
        return countPagesFrom(0, rowHeights, pageHeight, 0, scale);
    }

    /**
     * Stacks rows the same way computePageBreaks does, but an overflowing row restarts the count
     * from that row with one more page: for a page height of 100 and rows 40, 50 and 30, row 2
     * recurses with count 1 and returns 2.
     */
    private int countPagesFrom(int start,
                                      int[] rowHeights,
                                      double pageHeight,
                                      int pageCount,
                                      double scale) {
        int currentPage = pageCount + 1;
        double remainder = 0;
        double thisRowHeight = 0;
        for (int row = start; row < rowHeights.length; row++) {
            double adjust = rowHeights[row] * scale;
            if (adjust > pageHeight) {
                // Only this subtraction truncates pageHeight to an int.
                double toAdd = adjust + remainder - (int) pageHeight;
                int pageNo = ceilDiv(toAdd, pageHeight);
                // A tall row adds ceil(toAdd / pageHeight) pages: with toAdd 150 and page height
                // 100, that is 2.
                currentPage += pageNo;
                remainder = remainder(toAdd, pageHeight);
            }
            else if (remainder + adjust < pageHeight) {
                remainder += adjust;
            }
            else {
                // Call recursively this method.
                return countPagesFrom(row, rowHeights, pageHeight, currentPage, scale);
            }
        }
        return currentPage;
    }

    private int ceilDiv(double d1, double d2) {
        return (int) Math.ceil(d1 / d2);
    }

    private double remainder(double d1, double d2) {
        // The amount left after whole multiples, truncated toward zero: remainder(150, 100) is 50.
        return d1 - (int) (d1 / d2) * d2;
    }

    /**
     * 印刷時のページ数を計算して返すメソッド
     * @param pageFormat 用紙設定のインスタンス
     */
    public int getPageCount(PageFormat pageFormat) {
        // Reduces the area as the preview printable does, except that left and top are not moved
        // and the gap of 6 is not subtracted.
        double left = Math.round(pageFormat.getImageableX());
        double top = Math.round(pageFormat.getImageableY());
        double height = pageFormat.getImageableHeight();
        double width = pageFormat.getImageableWidth();
        double tableWidth = table.getColumnModel().getTotalColumnWidth();
        double scale = 1;
        double headerHeight = scale * table.getTableHeader().getHeight();
        // 左、上の余白を補正
        if (left < 24) {
            width -= 2 * (24 - left);
        }
        if (top < 24) {
            height -= 2 * (24 - top);
        }
        // (高さ、横幅の余裕がなくなるが余白はとるようにして計算していく(数値分短くなる方へ))
        width = width - 5 - 5;
        height = height
                - HeaderFooter.getHeaderHeight()
                - HeaderFooter.getFooterHeight()
                - 0
                - 0;
        // 横の場合はUseCaseDescriptionViewの幅に合わせて縮小する
        if (tableWidth >= width) {
            // For example, 490 available for a 980-wide table gives a scale of 0.5; the height is
            // never shrunk, so a tall table runs over more pages.
            scale = width / tableWidth;
        }
        // (高さの場合は別)
        height -= headerHeight * scale;
        // JTableのオリジナル
        int[] rowHeights = new int[table.getRowCount()];
        for (int i = 0; i < rowHeights.length; i++) {
            rowHeights[i] = table.getRowHeight(i);
        }
        return getPageCountFor(table, height, scale, rowHeights);
    }

    private CommonTableModel createTableModel() {
        // The class is named by the bundle key tablemodel.class and needs a public constructor
        // taking a ResourceBundle and a UModelElement; getString throws MissingResourceException
        // when the key is absent.
        String className = resourceBundle.getString("tablemodel.class");
        CommonTableModel model = null;
        Class argsType[] = null;
        Constructor constructor = null;
        try {
            argsType =  new Class[] {
                    resourceBundleClass == null ? (resourceBundleClass = loadClass("java.util.ResourceBundle")) : resourceBundleClass,
                    modelElementClass == null ?(modelElementClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement")) : modelElementClass};
            constructor = Class.forName(className).
                    getConstructor(argsType);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        Object[] args = {resourceBundle, this.model};
        try {
            // Any failure here, including constructor still being null after a failed lookup, is
            // caught and leaves the result null.
            model = (CommonTableModel) constructor.newInstance(args);
        } catch (Exception e) {
        }
        return model;
    }

    private CommonTable createTable() {
        // The class is named by the bundle key table.class and needs a public constructor taking a
        // single TableModel; tableModel must already be set.
        String className = resourceBundle.getString("table.class");
        CommonTable table = null;
        Class argsType[] = null;
        Constructor constructor = null;
        try {
            argsType = new Class[] {
                    tableModelClass == null ? (tableModelClass = loadClass("javax.swing.table.TableModel")) : tableModelClass};
            constructor = Class.forName(className).
                    getConstructor(argsType);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        Object[] args = {tableModel};
        try {
            table = (CommonTable) constructor.newInstance(args);
        } catch (Exception e) {
        }
        return table;
    }

    /**
     * @param resourceBundle
     *            リソースバンドルを設定します。
     */
    public void setResourceBundle(final ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * These static accessors let other code reach the view's private table, model element and
     * entry.
     */
    public static CommonTable getTable(CommonTableView view) {
        return view.table;
    }

    public static UModelElement getModelElement(CommonTableView view) {
        return view.model;
    }

    public static DetachableEntry getDiagramInfo(CommonTableView view) {
        return view.getEntry();
    }

    public static Class loadClass(String name) {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class surfaces as an unchecked NoClassDefFoundError that carries the
            // message of the original exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
