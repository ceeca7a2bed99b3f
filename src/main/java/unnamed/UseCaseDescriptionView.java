/*
 * Shows a use case's description as a two-column Swing table inside an internal frame, and prints
 * it. initialize builds the table from the applied description template: column 0 shows each
 * template item's description as escaped HTML, and column 1 holds the use case's values with a
 * template-aware editor. Row heights are measured again from the rendered value text when column
 * widths change or the view is reset. getPrintable scales the whole table onto one page, while
 * getPageCount and getPreviewPrintable scale only by width and split rows across pages. initialize
 * sets the fields that most other methods read, so it must run first.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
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
import javax.swing.table.TableCellRenderer;

/**
 * Listens to its own table model so any model change repaints the table, and to the header's
 * column model so a width change re-measures the rows; the added, removed, moved and selection
 * column events are ignored.
 */
public class UseCaseDescriptionView
    extends AbstractInternalFrameView
    implements UseCasePrintView, TableModelListener, TableColumnModelListener {

    /**
     * Built by the template from the use case; row i matches template item i, which
     * updateRowHeights and getSettings both rely on when they index the template by row.
     */
    private UseCaseDescriptionModel tableModel;
    private UUseCase useCase;
    private JTable table;
    /**
     * Holds the template applied when initialize ran; columnMarginChanged and reset instead fetch
     * the currently applied template again.
     */
    public UCDescriptionTemplate template = null;

    public void initialize(UUseCase ucModel, UseCaseContext context) {
        useCase = ucModel;
        UseCasePresenter controller = findController();
        FrameView frame = createFrame(context);
        // The frame from createFrame is cast to InternalFrameAdapter and its component to
        // JInternalFrame; any other frame type fails here with a ClassCastException.
        dialog = (JInternalFrame) ((InternalFrameAdapter) frame).getComponent();
        initFrame();
        controller.setContext(frame);
        // The controller starts with a page count of one; getPreviewPrintable later sizes its page
        // arrays from the controller's page count.
        controller.setPageCount(1);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.setFrameIcon(((IconHolder) createFrameIcon()).getIcon());

        template = UCDescriptionTemplate.getAppliedTemplate();
        tableModel = template.createTableModel(ucModel);
        table = new JTable();
        // With auto-resize off, columns keep the widths set below instead of stretching to the
        // viewport, so the table can scroll sideways and its total column width can exceed the
        // frame.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setModel(tableModel);
        tableModel.addTableModelListener(this);
        // Column order is fixed because the renderers, the editor, getSettings and row measuring
        // all address the description column as 0 and the value column as 1 by position.
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setCellEditor(new UseCaseDescriptionCellEditor(template));

        // The descriptions are in template order, so the column 0 renderer can pick entry i for
        // row i.
        String[] array = buildDescriptions(template);
        table.getColumnModel().getColumn(0).setCellRenderer(new DescriptionCellRenderer(array));
        table.getColumnModel().getColumn(1).setCellRenderer(new DescriptionCellRenderer());

        // The controller gets a second view wrapping this same JTable, not a copy.
        controller.addView(new UseCaseDescriptionTableView(new TableEditingContext(table)));

        JScrollPane scrollPane = new JScrollPane(table);

        dialog.getContentPane().add("Center", scrollPane);
        dialog.pack();
        // The context is cast to ComponentWrapper, and the frame takes the size of the component
        // it was opened from.
        JComponent originComponent = (JComponent) ((ComponentWrapper)context).getComponent();
        Dimension size = originComponent.getSize();
        dialog.setSize(size);
        dialog.setVisible(true);
        // The column listener is added only after the frame is packed, sized and shown; the widths
        // come from the template, and updateRowHeights then runs once explicitly so rows fit those
        // widths.
        table.getTableHeader().getColumnModel().addColumnModelListener(this);
        table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(template.getItemWidth());
        table.getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(template.getValueWidth());
        table.revalidate();
        table.invalidate();
        updateRowHeights(template);
        setName(ucModel.getNameString());

        Project store = AppContext.recentHistory.getCurrentProject();
        EntityStore document = store.doc;
        // The controller listens for store changes only when the current project has a document
        // and the application is not headless.
        if (document != null && ! AppContext.headlessMode) {
            document.addStoreListener(controller);
        }
    }


    /**
     * The array is sized by template.size(), so the iterator must yield no more items than that;
     * an item with a null or empty description leaves a null entry.
     */
    private String[] buildDescriptions(UCDescriptionTemplate template) {
        String[] array = new String[template.size()];
        int i = 0;
        for (Iterator it = template.getAllTemplateItems(); it.hasNext(); ) {
            UCDescriptionTemplateItem item = (UCDescriptionTemplateItem)it.next();
            array[i++] = toHtml(item.getDescription());
        }
        return array;
    }

    private String toHtml(String nonHtml) {
        // A missing or empty description becomes null rather than an empty HTML string.
        if (nonHtml == null || nonHtml.equals("")) {
            return null;
        }
        // & must be escaped first, or the & of &lt; and &gt; would be escaped again. For example,
        // "a<b" becomes "<html><pre>a&lt;b</pre></html>".
        String str = nonHtml.replaceAll("&", "&amp;");
        str = str.replaceAll("<", "&lt;");
        str = str.replaceAll(">", "&gt;");
        // Wrapping in a pre element inside html makes the Swing renderer keep line breaks and runs
        // of spaces from the plain text.
        StringBuffer html = new StringBuffer("<html><pre>");
        html.append(str);
        html.append("</pre></html>");
        return html.toString();
    }


    /**
     * The title joins the use case name and the resource bundle's label with " / "; for a use case
     * named Login it reads "Login / " followed by that label.
     */
    public void setName(String name) {
        StringBuffer title = new StringBuffer(name);
        title.append(" / ");
        title.append(ResourceManager.getProjectViewMessages().getString("uml.usecase_description.label"));
        setTitleText(title.toString());
    }
    private void setTitleText(String title) {
        dialog.setTitle(title);
    }

    /**
     * Re-measures every row with the template stored at initialize time.
     */
    public void releaseResources() {
        updateRowHeights(template);
    }

    /**
     * Rows are walked by template index. The first row whose measured height is negative stops the
     * loop, so rows after it keep their current heights. Each height is compared with the table's
     * default row height, not the row's own height, so a row measuring exactly the default is not
     * set.
     */
    private void updateRowHeights(Template template) {
        for (int row = 0; row < template.size(); row++) {
            UCDescriptionTemplateItem item = (UCDescriptionTemplateItem)template.getTemplateItem(row);
            int rowHeight = computeRowHeight(row, item);
            if (rowHeight < 0) {
                return;
            }
            if (table.getRowHeight() != rowHeight) {
                table.setRowHeight(row, rowHeight);
            }
        }
    }

    /**
     * An empty value is not measured and keeps height 0, so the item's initial line height wins.
     * For example, a measured 37.6 rounds to 38 and beats an initial height of 20, while a
     * measured 12.2 rounds to 12 and gives 20.
     */
    private int computeRowHeight(int row, UCDescriptionTemplateItem item) {
        double height = 0;
        String value = tableModel.getValue(useCase, item);
        if (value.length() != 0) {
            height = measureCellHeight(row, value, table);
        }
        // A negative measurement is reported as -1, which makes updateRowHeights stop.
        if (height < 0) {
            return -1;
        }
        height = Math.max(Math.round((float)height), item.getInitialLineHeight());
        return (int)height;
    }

    /**
     * Renders the value as an unselected, unfocused cell of column 1 in that row. A
     * DescriptionCellRenderer computes its own height from its current width, which follows the
     * wrapped text; any other renderer falls back to its preferred height.
     */
    private double measureCellHeight(int row, String value, JTable table) {
        TableCellRenderer renderer = table.getCellRenderer(row, 1);
        Component component = renderer.getTableCellRendererComponent(table,
                                                                    value,
                                                                    false,
                                                                    false,
                                                                    row,
                                                                    1);
        Dimension dim = component.getPreferredSize();
        double res;

        if (component instanceof DescriptionCellRenderer) {
            res = ((DescriptionCellRenderer)component).computeRowHeight(component.getWidth());
        } else {
            res = dim.height;
        }

        return res;
    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // Any model change, of any row or column, repaints the whole table.
        table.repaint();
    }

    /**
     * Reads the values of the table again from the use case.
     */
    public void reload() {
        tableModel.updateValues();
    }

    /**
     * Updates the look and feel of the frame.
     */
    public void refreshLookAndFeel() {
        SwingUtilities.updateComponentTreeUI(dialog);
    }

    public TreeViewInterface getPrintSettings() {
        // Each call wraps the same table in a new TableEditingContext.
        return new TableEditingContext(table);
    }

    public ImageData createFrameIcon() {
        Icon icon = IconLoader.loadImageIcon("uc_description.gif");
        return new IconHolder(icon);
    }

    public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {}
    public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {}
    public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {}
    /**
     * An active edit is committed first, so the measured text includes what the user typed. The
     * rows are then measured again, because text wraps differently at the new column width.
     */
    public void columnMarginChanged(ChangeEvent changeEvent) {
        updateView();
        updateRowHeights(UCDescriptionTemplate.getAppliedTemplate());
    }
    public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {}
    private UseCasePresenter findController() {
        // Casts the inherited controller field, so it must hold a UseCasePresenter.
        return (UseCasePresenter)controller;
    }

    public void reset() {
        // Row heights are measured from the values the model holds before updateValues reads them
        // again from the use case.
        updateRowHeights(UCDescriptionTemplate.getAppliedTemplate());
        tableModel.updateValues();
    }

    /**
     * Maps each template item's tag to the value in column 1, for editable rows only. Rows are
     * matched to template items by index, and if two items share a tag, the later row's value
     * replaces the earlier one.
     */
    public Map getSettings() {
        Map map = new HashMap();

        UCDescriptionTemplateItem ucdi;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.isCellEditable(i, 1)) {
                ucdi = (UCDescriptionTemplateItem)template.getTemplateItem(i);
                map.put(ucdi.getTag(), tableModel.getValueAt(i, 1));
            }
        }
        return map;
    }

    public void updateView() {
        // getEditingRow is -1 when no cell is being edited; in that case nothing is written.
        int row = table.getEditingRow();
        if (row != -1) {
            // The editor's value is written to column 1 of the editing row. Listeners are notified
            // before editing stops, and the editor is cast to UseCaseDescriptionCellEditor each
            // time.
            Object obj = ((UseCaseDescriptionCellEditor) table.getCellEditor()).getCellEditorValue();
            tableModel.setValueAt(obj, row, 1);
            ((UseCaseDescriptionCellEditor) table.getCellEditor()).notifyUpdate();
            ((UseCaseDescriptionCellEditor) table.getCellEditor()).stopCellEditing();
        }
    }

    public void updateLayout() {
        // Detaches this view from the model, so later model changes no longer repaint the table
        // through tableChanged.
        tableModel.removeTableModelListener(this);
    }


    /**
     * Prints the whole table on one page, shrunk to fit. For every iPage it returns PAGE_EXISTS,
     * so how many pages are printed depends on the print job, not on this method.
     */
    public Printable getPrintable() {
        return new Printable(){

            @Override
            public int print(Graphics graphics, PageFormat pageFormat,
                             int iPage) {

                //remove selection of table and remove editor of table.

                getTable(UseCaseDescriptionView.this).clearSelection();
                getTable(UseCaseDescriptionView.this).removeEditor();

                /**
                 * set parameters of HeaderFooter for header and footer
                 *
                 */

                HeaderFooter.setDiagramName(getUseCase(UseCaseDescriptionView.this).getNameString());
                HeaderFooter.setDiagramType("UseCase Description");
                // Printable page indexes start at 0, while the header and footer show pages from
                // 1.
                HeaderFooter.setPageNumber(iPage+1);

                try {

                    // The table's full width and height, each page's header and footer, and all
                    // layout values are in page units; scale starts at 1 and only ever shrinks the
                    // table.
                    Graphics2D g2D = (Graphics2D)graphics;
                    g2D.setColor(Color.black);

                    /*
                    Get parameters for the header
                    */
                    double leftMargin =
                        Math.round(pageFormat.getImageableX());
                    double topMargin =
                        Math.round(pageFormat.getImageableY());
                    double paperHeight = pageFormat.getImageableHeight();
                    double paperWidth = pageFormat.getImageableWidth();

                    double drawWidth = getTable(UseCaseDescriptionView.this).getColumnModel().getTotalColumnWidth();
                    double drawHeight = getTable(UseCaseDescriptionView.this).getHeight();
                    double scale = 1.0d;

                    double tableHeaderHeight = getTable(UseCaseDescriptionView.this).getTableHeader().getHeight() * scale;


                    // Margins are held to at least 24 units. The shortfall is taken off both
                    // sides, so an imageable x of 10 cuts the width by 28 and moves the left edge
                    // to 24.
                    if (leftMargin < 24) {
                        paperWidth -= (24 - leftMargin)*2;
                        leftMargin = 24;
                    }
                    if (topMargin < 24) {
                        paperHeight -= (24 - topMargin)*2;
                        topMargin = 24;
                    }

                    // print header and footer

                    Font smallFont = new Font("Serif",Font.PLAIN,8);

                    g2D.setFont(smallFont);

                    double left = leftMargin;
                    double top = topMargin;

                    double headerWidth = paperWidth;
                    double headerOriginX = leftMargin + 5;
                    double headerOriginY = topMargin + 10;

                    HeaderFooter.printHeader(new GraphicsAdapter(g2D), left, headerWidth, smallFont, headerOriginX,
                                             headerOriginY);

                    HeaderFooter.printFooter(new GraphicsAdapter(g2D),left,top,paperWidth,paperHeight,
                                             smallFont,HeaderFooter.getFooterHeight());

                    // contentBottom is used as the available height, not a y coordinate: the paper
                    // height minus header, footer and 6 units of padding. The content is inset by
                    // 5 units on each side.
                    double contentTop = 0 + top + HeaderFooter.getHeaderHeight();
                    double contentBottom = paperHeight - HeaderFooter.getHeaderHeight() - HeaderFooter.getFooterHeight()
                                           - 0 - 0 - 6;
                    double contentLeft = left + 5;
                    double contentWidth = paperWidth - 5 - 5;

                    /*
                    ============================================
                    Re-scaling UseCase Description Table Diagram
                    ============================================
                    */

                    if (drawWidth >= contentWidth) {
                        scale = contentWidth / drawWidth;
                    }
                    if ((drawHeight + tableHeaderHeight) * scale >= contentBottom) {
                        scale = contentBottom / (drawHeight + tableHeaderHeight);
                    }

                    // The header height and width are scaled here, but drawHeight is not; the
                    // table's height is scaled where the clip is set.
                    tableHeaderHeight = tableHeaderHeight * scale;
                    drawWidth = drawWidth * scale;

                    /*
                    Transiting to (contentLeft, contentTop).
                    */
                    g2D.translate(contentLeft, contentTop);
                    g2D.translate(0, tableHeaderHeight);

                    /*
                    set clip first, and then scale, paint
                    */

                    g2D.setClip(0,
                                0,
                                (int)Math.ceil(drawWidth),
                                (int)Math.ceil(getTable(UseCaseDescriptionView.this).getHeight()*scale));
                    g2D.scale(scale, scale);
                    getTable(UseCaseDescriptionView.this).paint(g2D);
                    // The scale is undone and the origin moved back up into the header slot.
                    // tableHeaderHeight / scale gives the header height in table units, because
                    // tableHeaderHeight was already scaled.
                    g2D.scale(1d / scale, 1d / scale);
                    g2D.translate(0, -tableHeaderHeight);
                    g2D.setClip(0,0,(int)Math.ceil(drawWidth),(int)Math.ceil(tableHeaderHeight / scale));
                    g2D.scale(scale, scale);

                    int x = 0;

                    /*
                    Print Table Header
                    */

                    Font oldFont = g2D.getFont();
                    Font headerFont = getTable(UseCaseDescriptionView.this).getTableHeader().getFont();
                    FontMetrics fm = getTable(UseCaseDescriptionView.this).getTableHeader().getFontMetrics(headerFont);
                    g2D.setFont(headerFont);

                    int iColCount = getTable(UseCaseDescriptionView.this).getColumnModel().getColumnCount();
                    // Each column header is drawn by hand in table units: a light gray fill, the
                    // name centered, then an outline. With a column width of 200 and a text width
                    // of 60, the text starts at x + 100 - 30 = x + 70. The baseline sits at the
                    // header's bottom minus the font descent.
                    for (int i = 0; i < iColCount; i++) {
                        int iColWidth = getTable(UseCaseDescriptionView.this).getColumnModel().getColumn(i).
                                        getWidth();

                        Color oldColor = g2D.getBackground();
                        g2D.setBackground(Color.LIGHT_GRAY);
                        g2D.clearRect(x,
                                      0,
                                      iColWidth,
                                      (int)Math.ceil(tableHeaderHeight / scale));
                        g2D.setBackground(oldColor);

                        String strColumnName = getTable(UseCaseDescriptionView.this).getColumnName(i);
                        g2D.drawString(strColumnName,
                                       (int)Math.round(x + iColWidth / 2 -
                                                       TextMetrics.getStringWidth(headerFont,
                                strColumnName) / 2.0),
                                       (int)Math.ceil(tableHeaderHeight / scale - fm.getDescent()));

                        g2D.drawRect(x,
                                     0,
                                     iColWidth,
                                     (int)Math.ceil(tableHeaderHeight / scale));
                        x += iColWidth;
                    }

                    g2D.scale(1d / scale, 1d / scale);
                    /*
                    Print End Of Table Header
                    */

                    g2D.setFont(oldFont);

                    // After the scale is undone, the clip and a frame rectangle cover the scaled
                    // body plus the header, outlining the whole printed table.
                    g2D.setClip(0,
                                0,
                                (int)Math.ceil(drawWidth),
                                (int)Math.ceil(getTable(UseCaseDescriptionView.this).getHeight()*scale + tableHeaderHeight));
                    g2D.drawRect(0, 0, (int)Math.ceil(drawWidth), (int)Math.ceil(getTable(UseCaseDescriptionView.this).getHeight()*scale + tableHeaderHeight));

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return Printable.PAGE_EXISTS;
            }
        };
    }

    /**
     * Prints one page of a multi-page split. The table is scaled only to fit the width, the header
     * is repeated on every page, and the rows are cut into bands whose heights come from
     * splitIntoPages.
     */
    public Printable getPreviewPrintable() {
        return new Printable(){
            @Override
            public int print(Graphics graphics, PageFormat pageFormat,
                             int iPage) {

                UseCasePresenter controller = getController(UseCaseDescriptionView.this);

                //remove selection of table and remove editor of table.

                getTable(UseCaseDescriptionView.this).clearSelection();
                getTable(UseCaseDescriptionView.this).removeEditor();

                HeaderFooter.setDiagramName(getUseCase(UseCaseDescriptionView.this).getNameString());
                HeaderFooter.setDiagramType("UseCase Description");

                int pgcount;

                // The page arrays below are sized by the controller's page count, so iPage must be
                // below it or the indexing throws.
                pgcount = controller.getPageCount();
                try {

                    Graphics2D g2D = (Graphics2D)graphics;
                    g2D.setColor(Color.black);

                    /*
                    Row heights used to split the table into pages.
                    */
                    int[] rowHeights = new int[getTable(UseCaseDescriptionView.this).getRowCount()];
                    rowHeights = getRowHeights();

                    /*
                    Get parameters for the header
                    */
                    double leftMargin =
                        Math.round(pageFormat.getImageableX());
                    double topMargin =
                        Math.round(pageFormat.getImageableY());
                    double paperHeight = pageFormat.getImageableHeight();
                    double paperWidth = pageFormat.getImageableWidth();

                    double drawWidth = getTable(UseCaseDescriptionView.this).getWidth();
                    double scale = 1.0d;
                    double tableHeaderHeight = getTable(UseCaseDescriptionView.this).getTableHeader().getHeight() * scale;


                    if (leftMargin < 24) {
                        paperWidth -= (24 - leftMargin)*2;
                        leftMargin = 24;
                    }
                    if (topMargin < 24) {
                        paperHeight -= (24 - topMargin)*2;
                        topMargin = 24;
                    }

                    // print header and footer

                    Font smallFont = new Font("Serif",Font.PLAIN,8);

                    g2D.setFont(smallFont);
                    double left = leftMargin;
                    double top = topMargin;

                    double headerWidth = paperWidth;
                    double headerOriginX = leftMargin + 5;
                    double headerOriginY = topMargin + 10;

                    HeaderFooter.printHeader(new GraphicsAdapter(g2D), left, headerWidth, smallFont, headerOriginX,
                                             headerOriginY);

                    HeaderFooter.printFooter(new GraphicsAdapter(g2D),left,top,paperWidth,paperHeight,
                                             smallFont,HeaderFooter.getFooterHeight());

                    double contentTop = 0 + top + HeaderFooter.getHeaderHeight();
                    double contentBottom = paperHeight - HeaderFooter.getHeaderHeight() - HeaderFooter.getFooterHeight()
                                           - 0 - 0 - 6;
                    double contentLeft = left + 5;
                    double contentWidth = paperWidth - 5 - 5;

                    /*
                    ============================================
                    Re-scaling UseCase Description Table Diagram
                    ============================================
                    */

                    if (drawWidth >= contentWidth) {
                        scale = contentWidth / drawWidth;
                    }

                    drawWidth *= scale;
                    tableHeaderHeight *= scale;

                    // Each page's body height is what remains after the scaled header, because the
                    // header is drawn again on every page.
                    double page_height = contentBottom - tableHeaderHeight;
                    double[] start_y = new double[pgcount];
                    double[] page_heights = new double[pgcount];

                    page_heights = splitIntoPages(page_height, page_heights,
                                                  scale, rowHeights);

                    // start_y and offset_y come from the controller. The table is shifted up by
                    // offset_y and clipped to a band that starts at start_y[iPage] and is
                    // page_heights[iPage] high.
                    start_y = controller.computePositions(start_y,
                            page_heights);

                    double offset_y = controller.sumPrefix(iPage,
                            page_heights);
                    /*
                    Transiting to (contentLeft, contentTop).
                    Then shifting down by the table header height and up by the offset of the page.
                    */
                    g2D.translate(contentLeft, contentTop);
                    g2D.translate(0, tableHeaderHeight);
                    g2D.translate(0, -offset_y);

                    /*
                    set clip first, and then scale, paint
                    */

                    g2D.setClip(0, (int)Math.round(start_y[iPage]),
                                (int)Math.ceil(drawWidth),
                                (int)Math.ceil(page_heights[iPage]));
                    g2D.scale(scale, scale);
                    getTable(UseCaseDescriptionView.this).paint(g2D);
                    g2D.scale(1d / scale, 1d / scale);
                    // The shifts are undone in reverse order, so the header is drawn at the top of
                    // the content area as in getPrintable.
                    g2D.translate(0, offset_y);
                    g2D.translate(0,-tableHeaderHeight);

                    g2D.setClip(0, 0, (int)Math.ceil(drawWidth),
                                (int)Math.ceil(tableHeaderHeight));
                    g2D.scale(scale, scale);

                    int x = 0;

                    //************************************
                    // Print Table Header
                    //************************************

                    Font oldFont = g2D.getFont();
                    Font headerFont = getTable(UseCaseDescriptionView.this).getTableHeader().getFont();
                    FontMetrics fm = getTable(UseCaseDescriptionView.this).getTableHeader().getFontMetrics(headerFont);
                    g2D.setFont(headerFont);

                    int iColCount = getTable(UseCaseDescriptionView.this).getColumnModel().getColumnCount();
                    for (int i = 0; i < iColCount; i++) {
                        int iColWidth = getTable(UseCaseDescriptionView.this).getColumnModel().getColumn(i).
                                        getWidth();
                        Color oldColor = g2D.getBackground();
                        g2D.setBackground(Color.LIGHT_GRAY);
                        g2D.clearRect(x, 0, iColWidth,
                                      (int)Math.ceil(tableHeaderHeight / scale));
                        g2D.setBackground(oldColor);
                        String strColumnName = getTable(UseCaseDescriptionView.this).getColumnName(i);
                        g2D.drawString(strColumnName,
                                       (int)Math.round(x + iColWidth / 2 -
                                                       TextMetrics.getStringWidth(headerFont,
                                strColumnName) / 2.0),
                                       (int)Math.ceil(tableHeaderHeight / scale
                                                      - fm.getDescent()));
                        g2D.drawRect(x, 0, iColWidth,
                                     (int)Math.ceil(tableHeaderHeight / scale));
                        x += iColWidth;
                    }
                    //************************************
                    // End of Print Table Header
                    //************************************

                    g2D.scale(1d / scale, 1d / scale);
                    g2D.setFont(oldFont);
                    // The outline covers this page's band height plus the header, not the whole
                    // table.
                    g2D.setClip(0, 0, (int)Math.ceil(drawWidth),
                                (int)Math.ceil(page_heights[iPage]
                                               + tableHeaderHeight));
                    g2D.drawRect(0, 0, (int)Math.ceil(drawWidth),
                                 (int)Math.ceil(page_heights[iPage]
                                                + tableHeaderHeight));

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return Printable.PAGE_EXISTS;
            }
        };
    }

    /**
     * get row heights of use case description
     *
     * @return array of int
     */
    public int[] getRowHeights() {
        // Reads each row's current height in pixels, before any print scaling.
        int[] rowHeights = new int[table.getRowCount()];
        for (int i = 0; i < rowHeights.length; i++) {
            rowHeights[i] = table.getRowHeight(i);
        }
        return rowHeights;
    }

    /*
    split use-case description into page_heights
    */

    public double[] splitIntoPages(
        double page_height, double[] page_heights, double scale, int[] rowHeights) {

        int page = 0;
        double remain_px = 0;
        int quotient = 0;
        double remainder = 0;

        for (int i = 0; i < rowHeights.length; i++) {
            double current_height = (rowHeights[i] * scale);
            // A row taller than a page emits whole pages. With page height 100, carry 30 and a 250
            // row: 250 + 30 - 100 = 180, two pages of 100 are written and 80 is carried.
            if (current_height > page_height) {
                current_height = current_height + remain_px - page_height;
                quotient = ceilDivide(current_height, page_height);
                remainder = remainderOf(current_height, page_height);
                for (int j = 0; j < quotient; j++) {
                    // When the last slot is reached, it receives whatever of the scaled table
                    // height the earlier pages have not covered, and the split ends early.
                    if (j == page_heights.length - 1) {
                        page_heights[page] = table.getHeight() * scale -
                                             sumHeightsBefore(page, page_heights);
                        return page_heights;
                    }
                    page_heights[page++] = page_height;
                }

                remain_px = remainder;
            }

            else if (remain_px + current_height < page_height) {
                remain_px += current_height;
            }

            else if (remain_px + current_height >= page_height) {
                page_heights[page++] = remain_px;
                remain_px = current_height;
            }
        }

        // The leftover height fills the next slot only if the array has room for it.
        if (page < page_heights.length) {
            page_heights[page] = remain_px;
        }
        return page_heights;
    }

    /**
     * Adds up the heights of pages 0 to page - 1; the result is 0 for the first page.
     */
    private double sumHeightsBefore(int page, double[] page_heights) {
        if (page == 0) {
            return 0;
        }
        double position = 0;
        for (int i = 0; i < page; i++) {
            position += page_heights[i];
        }
        return position;
    }


    /**
     * Returns a number of pages, counting from row 0 with the same row-gathering rule as
     * splitIntoPages.
     */
    public int countRowsPerPage(JTable table, double page_height, double scale, int[] rowHeights) {
        int pageCount = 0;
        pageCount =  countRowsFrom(0, rowHeights, page_height, pageCount, scale);
        return pageCount;
    }

    /**
     * Counts the current page, then gathers rows. When a row would fill the page, it calls itself
     * again from that same row with an empty page, which counts the next page. With page height
     * 100 and rows 40, 50, 30, the call from row 2 makes the count 2.
     */
    private int countRowsFrom(int row, int[] rowHeights, double page_height, int pageCount, double scale) {
        int quotient;
        double current_height;
        double remain_px;
        double remainder;pageCount++;
        remain_px = 0;
        quotient = 0;
        remainder = 0;

        int i;

        for (i = row; i < rowHeights.length; i++) {
            current_height = (rowHeights[i] * scale);

            if (current_height > page_height) {
                // Here the page height is cut to an int before subtracting, then whole pages are
                // added by rounding up, as in splitIntoPages.
                current_height = current_height + remain_px - (int)page_height;
                quotient = ceilDivide(current_height,page_height);
                pageCount += quotient;
                remainder = remainderOf(current_height,page_height);
                remain_px = remainder;
            }
            else if (remain_px + current_height < page_height) {
                remain_px += current_height;
            }
            else if (remain_px + current_height >= page_height) {
                return countRowsFrom(i, rowHeights, page_height, pageCount, scale);
            }
        }

        return pageCount;
    }

    /**
     * Rounds the quotient up; 180 over 100 gives 2.
     */
    private int ceilDivide(double current_height, double page_height) {
        return (int)Math.ceil(current_height / page_height);
    }

    /**
     * Takes away whole multiples of page_height: 180 and 100 give 80, and an exact multiple such
     * as 200 gives 0.
     */
    private double remainderOf(double current_height, double page_height) {
        return current_height - (page_height * (int)(current_height/page_height));
    }

    /**
     * Repeats the print layout of getPreviewPrintable without drawing: the same 24-unit margin
     * rule, header and footer heights, 6 units of padding and width-only scaling, with the scale
     * based on total column width. Only the sizes are reduced by the margin rule, since no origin
     * is needed here.
     */
    public int getPageCount(PageFormat pageFormat) {
        int pageCount = 0;

        /*
        Get parameters for the header
        */
        double leftMargin =
            Math.round(pageFormat.getImageableX());
        double topMargin =
            Math.round(pageFormat.getImageableY());
        double paperHeight = pageFormat.getImageableHeight();
        double paperWidth = pageFormat.getImageableWidth();

        double drawWidth = table.getColumnModel().getTotalColumnWidth();
        double scale = 1.0d;
        double tableHeaderHeight = table.getTableHeader().getHeight() * scale;

        if (leftMargin < 24) {
            paperWidth -= (24 - leftMargin)*2;
        }
        if (topMargin < 24) {
            paperHeight -= (24 - topMargin)*2;
        }

        double contentBottom = paperHeight - HeaderFooter.getHeaderHeight() - HeaderFooter.getFooterHeight()
                               - 0 - 0 - 6;
        double contentWidth = paperWidth - 5 - 5;

        /*
        ============================================
        Re-scaling UseCase Description Table Diagram
        ============================================
        */

        if (drawWidth >= contentWidth) {
            scale = contentWidth / drawWidth;
        }

        tableHeaderHeight = tableHeaderHeight * scale;

        double page_height = contentBottom - tableHeaderHeight;

        int[] rowHeights = new int[table.getRowCount()];

        for (int i = 0; i < rowHeights.length; i++) {
            rowHeights[i] = table.getRowHeight(i);
        }
        pageCount = countRowsPerPage(table, page_height, scale, rowHeights);
        return pageCount;

    }

    /**
     * @return table
     */
    public static JTable getTable(UseCaseDescriptionView view) {
        // The anonymous Printable classes reach the outer view's fields through these static
        // readers, passing UseCaseDescriptionView.this.
        return view.table;
    }

    /** @return useCase */
    public static UUseCase getUseCase(UseCaseDescriptionView view) {
        return view.useCase;
    }

    /** @return controller */
    public static UseCasePresenter getController(UseCaseDescriptionView view) {
        return view.findController();
    }
}
