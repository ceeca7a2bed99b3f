/*
 * Lays a diagram out on printer pages. Every page gets a border, a header and a footer via the
 * static HeaderFooter state, and the diagram is drawn into the content area left between them.
 * print() scales the whole diagram's bounds into that area. createPrintables calls
 * computePageCount, which stores the scale and the grid size in fields that each tile printer
 * later reads and copies into HeaderFooter, so the count must be computed before any tile is
 * printed. drawPage temporarily installs a page transform and canvas on the first layer and
 * restores the screen settings afterwards.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a diagram in one of two ways: print() fits it onto a single page, while the tile
 * printers of createPrintables() spread it across a grid of pages.
 */
public class PrintableDiagram extends ViewCanvas implements Printable {

    private DiagramViewPair diagramView;

    /**
     * Columns of the tile grid, set by computePageCount; pagesDown is the number of rows.
     */
    public int pagesAcross = 1;

    public int pagesDown = 1;

    public double scale = 1;

    /**
     * Upper bound on the single-page scale, and the base factor for the user scale in page-matrix
     * mode 1.
     */
    public final double maxScale = 0.6;

    /**
     * An overflow smaller than this fraction of a page does not add a row or column.
     */
    public final double tolerance = 0.001;

    /**
     * Total used in the "page n of m" text; each print copies it into HeaderFooter.
     */
    public int pageCount = 1;

    /**
     * Whether the diagram has the keyboard focus (DiagramFocusListener).
     */
    private boolean focused = false;

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * When positive, the next tile printed shows this number instead of pageIndex + 1; the printer
     * resets it to -1 after drawing its header and footer.
     */
    private int forcedPage = -1;

    /**
     * Stays 0 in this class; all content sizes subtract it twice.
     */
    private static double margin = 0;

    /**
     * Marks a diagram drawn for export whose editor had no presentations of its own.
     */
    private boolean empty = false;

    /**
     * The last DiagramViewPair added becomes the view that the print methods read, so one must be
     * added before printing or calling setViewEnabled.
     */
    public void addLayer(FigureGroup layer) {
        super.addLayer(layer);
        if (layer instanceof DiagramViewPair) {
            diagramView = (DiagramViewPair) layer;
        }
    }

    public void setViewEnabled(boolean enabled) {
        diagramView.setVisible(enabled);
    }

    /**
     * The content drawn does not depend on pageIndex; only the page number given to HeaderFooter
     * changes.
     */
    public int print(Graphics g, PageFormat pageFmt, int pageIndex) {
        DiagramViewInfo viewInfo = diagramView.getViewInfo();
        HeaderFooter.setDiagramName(viewInfo.getDiagramName());
        HeaderFooter.setDiagramType(viewInfo.getDiagramType());

        // The origin is the imageable origin rounded up, but never less than 24 points from the
        // paper edge.
        double ox = getOriginX(pageFmt);
        double oy = getOriginY(pageFmt);
        double pw = getPrintableWidth(pageFmt);
        double ph = getPrintableHeight(pageFmt);
        double pageWidth = pageFmt.getWidth();
        double pageHeight = pageFmt.getHeight();
        Font labelFont = new Font("Serif", Font.PLAIN, 8);
        g.setFont(labelFont);
        double hdrX = ox + 5d;
        double hdrY = oy + 10d;
        if (HeaderFooter.isEnabled()) {
            g.drawRect((int) ox, (int) oy, (int) (pw - 1), (int) (ph - 1));
        }
        HeaderFooter.setTotalPages(pageCount);
        HeaderFooter.setPageNumber(pageIndex + 1);
        HeaderFooter.printHeader(new GraphicsAdapter(g), ox, pw, labelFont,
                hdrX, hdrY);
        HeaderFooter.printFooter(new GraphicsAdapter(g), ox, oy, pw, ph,
                labelFont, HeaderFooter.getFooterHeight());

        // Content starts 5 points inside the border and just below the header.
        double x = ox + 5;
        double y = oy + 0 + HeaderFooter.getHeaderHeight();
        double width = getContentWidth(pageFmt);
        double height = getContentHeight(pageFmt);

        CoordinateMapper trans = createPageTransform(new GraphicsAdapter(g),
                width, height, x, y);
        // The area is in device units; drawPage converts it to model coordinates through the page
        // transform.
        Rectangle2d rect = new Rectangle2d(x, y, pageWidth, pageHeight);
        applyDisplaySettings();
        drawPage(new GraphicsAdapter(g), trans, rect);
        endPresentationPass();

        return Printable.PAGE_EXISTS;
    }

    /**
     * When the imageable x is below 24 points, the width loses twice the shortfall, so the forced
     * 24-point left margin is mirrored on the right; 5 points of padding then come off each side.
     * Example: x 18 and width 559 give 559 - 12 - 10 = 537.
     */
    private double getContentWidth(PageFormat pageFmt) {
        double width = pageFmt.getImageableWidth();
        double ox = Math.round(pageFmt.getImageableX());
        if (ox < 24) {
            width -= 2 * (24 - ox);
        }

        return width - 5 - 5;
    }

    /**
     * Same 24-point rule as the width, with the header and footer heights subtracted instead of
     * side padding.
     */
    private double getContentHeight(PageFormat pageFmt) {
        double height = pageFmt.getImageableHeight();
        double oy = Math.round(pageFmt.getImageableY());
        if (oy < 24) {
            height -= 2 * (24 - oy);
        }
        return height - HeaderFooter.getHeaderHeight()
                - HeaderFooter.getFooterHeight() - 0 - 0;
    }

    /**
     * Grid visibility on every diagram layer follows HeaderFooter.isShowHeader, and it is
     * reapplied before each page is drawn.
     */
    private void applyDisplaySettings() {
        FigureGroup[] layers = getLayerArray();
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] instanceof DiagramViewPair) {
                GridLines g = ((DiagramViewPair) layers[i]).getViewElement()
                        .getGrid();
                if (HeaderFooter.isShowHeader()) {
                    g.setVisible(true);
                } else {
                    g.setVisible(false);
                }
            }
        }
    }

    private void endPresentationPass() {
        FigureGroup[] layers = getLayerArray();
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] instanceof DiagramViewPair) {
                ((DiagramViewPair) layers[i]).getViewElement().endPass();
            }
        }
    }

    /**
     * Saves the first layer's mapper (screen origin, scale, offset) and the graphics canvas,
     * installs the page transform and canvas, redraws, and then restores everything in reverse.
     * Without the restore, the on-screen view would keep the print scale.
     */
    public void drawPage(DiagramGraphics g, CoordinateMapper trans,
            Rectangle2d area) {
        CoordinateMapper dt = getLayers()[0].getCanvas();

        DiagramGraphics tmpGr = graphics.getCanvas();

        int tx = dt.getScreenOriginX();
        int ty = dt.getScreenOriginY();
        double scale = dt.getScale();
        double ox = dt.getOffsetX();
        double oy = dt.getOffsetY();

        DoublePoint mp = new DoublePoint();
        mp.saveState(g.getContext());

        dt.setScale(trans.getScale());
        dt.setScreenOrigin(trans.getScreenOriginX(), trans.getScreenOriginY());
        dt.setOrigin(trans.getOffsetX(), trans.getOffsetY());

        graphics.setCanvas(g);
        // Width and height are found by mapping area.width and area.height as if they were device
        // x and y coordinates, then subtracting the mapped left and top.
        double bleft = trans.toModelX((int) area.x);
        double btop = trans.toModelY((int) area.y);
        double bwidth = trans.toModelX((int) area.width) - bleft;
        double bheight = trans.toModelY((int) area.height) - btop;
        graphics.setBounds(bleft, btop, bwidth, bheight);
        // Redraws with the transform off, clipping on, the context locked and the selection's
        // handles left out, so the page's own transform is kept under the print transform; then
        // restores the four flags.
        setTransformOn(false);
        graphics.setInitialized(true);
        graphics.setLocked(true);
        getLayers()[0].setShowHandles(false);
        redrawTransformed();
        getLayers()[0].setShowHandles(true);
        graphics.setHidden(false);
        graphics.setLocked(false);
        graphics.setInitialized(false);
        setTransformOn(true);

        // Restoring the canvas and mapper here, before the context restore, puts back the values
        // read at the start of the method.
        graphics.setCanvas(tmpGr);
        dt.setScale(scale);
        dt.setScreenOrigin(tx, ty);
        dt.setOrigin(ox, oy);

        mp.restoreState(g.getContext());
    }

    /**
     * The scale is the smallest of maxScale and the two content-to-diagram ratios. Example: a
     * 1000x500 diagram in a 520x700 area gives min(0.6, 0.52, 1.4) = 0.52; centering then gives ox
     * = 0 and oy = (700 - 260) / 2 = 220. A zero-width diagram divides to +Infinity, so maxScale
     * remains.
     */
    private CoordinateMapper createPageTransform(DiagramGraphics gc,
            double width, double height, double x, double y) {
        double ox = 0;
        double oy = 0;
        double scale = maxScale;
        double tx = 0;
        double ty = 0;

        Rectangle2D bounds = getDiagramBounds();
        double dx = bounds.getMinX();
        double dy = bounds.getMinY();
        double dw = bounds.getWidth();
        double dh = bounds.getHeight();
        scale = Math.min(scale, width / dw);
        scale = Math.min(scale, height / dh);

        if (isCentered()) {
            ox = (width - dw * scale) / 2;
            oy = (height - dh * scale) / 2;
        }
        tx = (int) (Math.round(x) + ox);
        ty = (int) (Math.round(y) + oy);
        // Clipping to the content rectangle keeps the drawing off the header and footer.
        gc.setClip((int) x, (int) y, (int) Math.ceil(width), (int) Math
                .ceil(height));
        CoordinateMapper ret = new CoordinateMapper();
        ret.setOrigin(dx, dy);
        ret.setScale(scale);
        ret.setScreenOrigin((int) tx, (int) ty);
        return ret;
    }

    private Rectangle2D getDiagramBounds() {
        List presentations = diagramView.getViewInfo().getDiagram()
                .getPresentations();
        // The bounds are the union of the visible bounds of the diagram's presentations; the page
        // transform, the page count and the tile offsets are all derived from them.
        return PresentationUtils.unionVisibleBounds(presentations, true);
    }

    /**
     * Maps model point (x, y) to screen point (0, 0) at scale 1.
     */
    public static CoordinateMapper createUnscaledTransform(double x, double y,
            double width, double height) {
        CoordinateMapper ret = new CoordinateMapper();
        ret.setOrigin(x, y);
        ret.setScale(1.0);
        ret.setScreenOrigin(0, 0);
        return ret;
    }

    /**
     * Same mapping as createUnscaledTransform, with the given scale.
     */
    public static CoordinateMapper createScaledTransform(double x, double y,
            double width, double height, double scale) {
        CoordinateMapper ret = new CoordinateMapper();
        ret.setOrigin(x, y);
        ret.setScale(scale);
        ret.setScreenOrigin(0, 0);
        return ret;
    }

    /**
     * Creates one tile printer per page in the page-matrix modes 1 and 2; in any other mode ("Fit
     * to one page") the one page is this diagram itself, whose print() fits it onto the page. It
     * also stores pageCount, which the printers pass to HeaderFooter.
     */
    public List createPrintables(PageFormat pageFmt) {
        List result = new ArrayList();
        int pageMatrix = HeaderFooter.getPageMatrix();
        if (pageMatrix != 1 && pageMatrix != 2) {
            pageCount = 1;
            result.add(this);
            return result;
        }
        // This call sets scale, pagesAcross and pagesDown, which every tile printer reads. The
        // printers are identical, and each picks its tile from the pageIndex it is printed with.
        pageCount = computePageCount(pageFmt);
        for (int i = 0; i < pageCount; i++) {
            result.add(createPagePrinter());
        }
        return result;
    }

    /**
     * In modes other than 1 and 2, the fields are left as they are and their product is returned.
     * Example: a 2000-wide diagram at scale 0.6 over 537 points of content gives 1200 / 537 =
     * 2.23, so two columns plus one more because 0.23 exceeds the tolerance; 2.0005 would stay at
     * 2.
     */
    public int computePageCount(PageFormat pageFmt) {
        int pageMatrix = HeaderFooter.getPageMatrix();
        if (pageMatrix == 1 || pageMatrix == 2) {
            double dw = getDiagramBounds().getWidth();
            double dh = getDiagramBounds().getHeight();
            scale = computeScale(pageFmt);
            double ndps = (dw * scale)
                    / (getContentWidth(pageFmt) - 2 * margin);
            double ndpd = (dh * scale)
                    / (getContentHeight(pageFmt) - 2 * margin);
            pagesAcross = (int) Math.floor(ndps);
            pagesDown = (int) Math.floor(ndpd);
            if (ndps - pagesAcross > tolerance) {
                pagesAcross++;
            }
            if (ndpd - pagesDown > tolerance) {
                pagesDown++;
            }
        }
        return pagesAcross * pagesDown;
    }

    /**
     * Mode 1 clamps the getLineSpacing value to [0.1, 4.0] and multiplies it by maxScale, so 1.5
     * gives 0.9. Mode 2 fits the diagram across getPagesPerRow pages and down getLabelWidth pages,
     * capped at 2.4. Any other mode returns 0.
     */
    private double computeScale(PageFormat pageFmt) {
        double scale = 0;
        int pageMatrix = HeaderFooter.getPageMatrix();
        if (pageMatrix == 1) {
            scale = Math.min(Math.max(HeaderFooter.getLineSpacing(),
                    0.1), 4.0)
                    * maxScale;
        } else if (pageMatrix == 2) {
            double dw = getDiagramBounds().getWidth();
            double dh = getDiagramBounds().getHeight();
            // Negative page requests count as 0, meaning no limit in that direction.
            double pdps = Math.max(0, HeaderFooter.getPagesPerRow());
            double pdpd = Math.max(0, HeaderFooter.getLabelWidth());
            // Example: 2 pages across, nothing down, 537 points of content and a 2000-wide diagram
            // give 2 * 537 / 2000 = 0.537. When both directions are requested, the smaller scale
            // is used so that both limits hold.
            if (pdps == 0 && pdpd == 0) {
                scale = maxScale;
            } else if (pdps > 0 && pdpd == 0) {
                scale = pdps * (getContentWidth(pageFmt) - 2 * margin) / dw;
            } else if (pdps > 0 && pdpd > 0) {
                scale = Math
                        .min(pdps * (getContentWidth(pageFmt) - 2 * margin)
                                / dw, pdpd
                                * (getContentHeight(pageFmt) - 2 * margin) / dh);
            } else if (pdps == 0 && pdpd > 0) {
                scale = pdpd * (getContentHeight(pageFmt) - 2 * margin) / dh;
            }
            scale = Math.min(scale, 2.4);
        }
        return scale;
    }

    /**
     * This is the width of the border box: the same 24-point adjustment as the content width,
     * without the 5-point padding.
     */
    private double getPrintableWidth(PageFormat pfmt) {
        double ox = Math.round(pfmt.getImageableX());
        double pw = pfmt.getImageableWidth();
        if (ox < 24) {
            pw -= 2 * (24 - ox);
        }
        return pw;
    }

    private double getPrintableHeight(PageFormat pfmt) {
        double oy = Math.round(pfmt.getImageableY());
        double ph = pfmt.getImageableHeight();
        if (oy < 24) {
            ph -= 2 * (24 - oy);
        }
        return ph;
    }

    /**
     * Rounds up and enforces the same 24-point minimum used by the width and height helpers.
     */
    private double getOriginY(PageFormat pfmt) {
        return Math.max(Math.ceil(pfmt.getImageableY()), 24);
    }

    private double getOriginX(PageFormat pfmt) {
        return Math.max(Math.ceil(pfmt.getImageableX()), 24);
    }

    /**
     * Before drawing, each printer copies pageCount, pagesAcross, pagesDown and scale into
     * HeaderFooter. Tile scale temporarily replaces the line spacing value and is swapped back at
     * the end, so computeTileX and computeTileY, which run in between, read the tile scale.
     */
    public Printable createPagePrinter() {

        return new Printable() {
            public int print(Graphics g, PageFormat pageFmt, int pageIndex) {
                Graphics2D g2 = (Graphics2D) g;

                DiagramViewInfo viewInfo = getDiagramView(PrintableDiagram.this).getViewInfo();
                HeaderFooter.setDiagramName(viewInfo.getDiagramName());
                HeaderFooter.setDiagramType(viewInfo.getDiagramType());
                HeaderFooter.setTotalPages(pageCount);
                // The grid columns go into the pages-per-row setting, which computeTileX and
                // computeTileY divide the page index by; the rows go into the label width.
                HeaderFooter.setPagesPerRow(pagesAcross);
                HeaderFooter.setLabelWidth(pagesDown);
                double userFactor = HeaderFooter.getLineSpacing();
                HeaderFooter.setLineSpacing(scale);

                double ox = getOriginX(pageFmt);
                double oy = getOriginY(pageFmt);
                double pw = getPrintableWidth(pageFmt);
                double ph = getPrintableHeight(pageFmt);
                Font labelFont = new Font("Serif", Font.PLAIN, 8);
                g2.setFont(labelFont);
                double hdrX = ox + 5d;
                double hdrY = oy + 10d + 0;
                if (HeaderFooter.isEnabled()) {
                    g2.drawRect((int) ox, (int) oy, (int) (pw - 1),
                            (int) (ph - 1));
                }
                if (getForcedPage(PrintableDiagram.this) > 0) {
                    HeaderFooter.setPageNumber(getForcedPage(PrintableDiagram.this));
                } else {
                    HeaderFooter.setPageNumber(pageIndex + 1);
                }
                HeaderFooter.printHeader(new GraphicsAdapter(g2), ox, pw,
                        labelFont, hdrX, hdrY);
                HeaderFooter.printFooter(new GraphicsAdapter(g2), ox, oy, pw, ph,
                        labelFont, HeaderFooter.getFooterHeight());
                // The forced number applies to just one page, because it is cleared as soon as
                // this page's header and footer are drawn.
                setForcedPage(-1);

                double x = ox + 5 + 0;
                double y = oy + HeaderFooter.getHeaderHeight() + 0;
                double dx = computeTileX(pageIndex, pageFmt);
                double dy = computeTileY(pageIndex, pageFmt);
                double width = getPrintableWidth(pageFmt) - 5 - 5 - 2 * margin;
                double height = getPrintableHeight(pageFmt) - 0 - 0 - 2
                        * margin
                        - HeaderFooter.getHeaderHeight()
                        - HeaderFooter.getFooterHeight();
                // After the translation, (0, 0) is the content corner, so the clip and the area
                // start at the origin.
                g2.translate(x, y);
                g2.setClip(0, 0, (int) Math.ceil(width), (int) Math
                        .ceil(height));
                // Only the model origin and the scale are set; the screen origin keeps its
                // default.
                CoordinateMapper tf = new CoordinateMapper();
                tf.setOrigin(dx, dy);
                tf.setScale(HeaderFooter.getLineSpacing());

                Rectangle2d rect = new Rectangle2d(0, 0, width, height);
                applyDisplaySettings();
                drawPage(new GraphicsAdapter(g2), tf, rect);
                endPresentationPass();
                HeaderFooter.setLineSpacing(userFactor);
                return Printable.PAGE_EXISTS;
            }

            // The row is pageIndex / pages-per-row, and one row covers content height / scale
            // model units. Example: 3 per row, pageIndex 4, 700 points and scale 0.6 give row 1
            // and a top of minY + 1166.67.
            private double computeTileY(int pageIndex, PageFormat pageFmt) {
                double rdh = getDiagramBounds().getMinY();
                int seqd = pageIndex / HeaderFooter.getPagesPerRow();
                double factor = HeaderFooter.getLineSpacing();
                double ph = getPrintableHeight(pageFmt) - 0 - 0
                        - HeaderFooter.getHeaderHeight()
                        - HeaderFooter.getFooterHeight() - 2 * margin;
                double pix = ph / factor;
                rdh += getOffsetY(pix);

                return rdh + pix * seqd;
            }

            // The column is pageIndex % pages-per-row, and the step is the content width (minus
            // the 5-point paddings) divided by the scale.
            private double computeTileX(int pageIndex, PageFormat pageFmt) {
                double rdw = getDiagramBounds().getMinX();
                int seqw = pageIndex % HeaderFooter.getPagesPerRow();
                double factor = HeaderFooter.getLineSpacing();
                double pw = getPrintableWidth(pageFmt) - 5 - 5 - 2 * margin;
                double pix = pw / factor;
                rdw += getOffsetX(pix);

                return rdw + pix * seqw;
            }
        };
    }

    /**
     * With centering on, a page wider than the diagram is shifted back by half the slack. Example:
     * pageIncl 1000 and dh 600 give -200; otherwise the result is 0.
     */
    private double getOffsetY(double pageIncl) {
        if (isCentered()) {
            double dh = getDiagramBounds().getHeight();
            if (pageIncl > dh) {
                return -(pageIncl - dh) / 2;
            }
        }
        return 0;
    }

    private double getOffsetX(double pageIncl) {
        if (isCentered()) {
            double dw = getDiagramBounds().getWidth();
            if (pageIncl > dw) {
                return -(pageIncl - dw) / 2;
            }
        }
        return 0;
    }

    /**
     * The centering choice is read from HeaderFooter.isShowRuler.
     */
    private boolean isCentered() {
        return HeaderFooter.isShowRuler();
    }

    public void setPageCount(int n) {
        this.pageCount = n;
    }

    public void setForcedPage(int n) {
        this.forcedPage = n;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
    }

    /**
     * Static forwarders let the anonymous tile printer and other code reach the private members of
     * a given instance.
     */
    public static DiagramViewPair getDiagramView(PrintableDiagram o) {
        return o.diagramView;
    }

    public static double getOriginX(PrintableDiagram o, PageFormat fmt) {
        return o.getOriginX(fmt);
    }

    public static double getOriginY(PrintableDiagram o, PageFormat fmt) {
        return o.getOriginY(fmt);
    }

    public static double getPrintableWidth(PrintableDiagram o, PageFormat fmt) {
        return o.getPrintableWidth(fmt);
    }

    public static double getPrintableHeight(PrintableDiagram o, PageFormat fmt) {
        return o.getPrintableHeight(fmt);
    }

    public static int getForcedPage(PrintableDiagram o) {
        return o.forcedPage;
    }

    public static int setForcedPage(PrintableDiagram o, int i) {
        o.forcedPage = i;
        return i;
    }

    public static double getMargin() {
        return margin;
    }

    public static void applyDisplaySettings(PrintableDiagram o) {
        o.applyDisplaySettings();
    }

    public static void endPresentationPass(PrintableDiagram o) {
        o.endPresentationPass();
    }

    public static Rectangle2D getDiagramBounds(PrintableDiagram o) {
        return o.getDiagramBounds();
    }

    public static double getOffsetY(PrintableDiagram o, double arg) {
        return o.getOffsetY(arg);
    }

    public static double getOffsetX(PrintableDiagram o, double arg) {
        return o.getOffsetX(arg);
    }
}
