package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.StyleSupportAccessor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Print job over a list of elements (diagrams or use cases). showDialog chooses the elements,
 * createBook adds the pages of each through a closure from createPrintable, and endJob disposes
 * the views made for printing.
 */
public abstract class PrintBase extends PrintJobBase {

    public boolean containLinkedDiagram;

    /**
     * The elements to print, as chosen in showDialog.
     */
    public List diagrams = new ArrayList();

    /**
     * Page count of each element, in list order.
     */
    public int[] pageCounts = new int[0];

    /**
     * The closure whose settings and page format are read now.
     */
    public ElementPrintable printable;

    public PrintBase(boolean containLinkedDiagram) {
        this.containLinkedDiagram = containLinkedDiagram;
    }

    /**
     * Creates the closure that prints one element.
     */
    public abstract ElementPrintable createPrintable(Object object);

    /**
     * The chooser of the elements to print.
     */
    public BaseDialog createChooser(JFrame frame) {
        return new ComponentInstanceDialog(frame);
    }

    /**
     * Shows the chooser; returns true when it was confirmed with at least one element chosen.
     */
    public boolean showDialog() {
        JFrame frame = (JFrame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        BaseDialog dialog = createChooser(frame);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        if (!dialog.isConfirmed()) {
            return false;
        }
        diagrams = dialog.getSelectedElements();
        // A confirmed choice with nothing selected also returns false, and leaves diagrams empty.
        return !diagrams.isEmpty();
    }

    public List getDiagrams() {
        return diagrams;
    }

    /**
     * Takes a new printer job for this run.
     */
    public void startJob() {
        printerJob = PrinterJob.getPrinterJob();
    }

    /**
     * Disposes the views made for printing and drops the pages.
     */
    public void endJob() {
        // The views are released while pages still lists the closures. Only then is the current
        // closure dropped.
        releasePages();
        printable = null;
    }

    /**
     * Adds the pages of every chosen element again, then builds the book.
     */
    public Book createBook(boolean preview) {
        // Pages from an earlier build, such as a preview, are released first, so their views are
        // disposed and no pages are added twice.
        releasePages();
        printAll(getDiagrams());
        return super.createBook(preview);
    }

    /**
     * Adds each element's pages one after the other; each closure prints its own pages from
     * firstPage on.
     */
    public void printAll(List elements) {
        // pageCounts always gets one slot per element. convertPageIndex relies on this.
        pageCounts = new int[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            ElementPrintable closure = createPrintable(elements.get(i));
            // The closure must be current before preparePrinting and getPageFormat, because both
            // read the settings of its element.
            setPrintable(closure);
            preparePrinting();
            // firstPage is the job index of this element's first page. Example: when the first
            // element has 3 pages, the second starts at 3.
            closure.firstPage = pages.size();
            int pageCount = closure.getPageCount(getPageFormat());
            pageCounts[i] = pageCount;
            for (int page = 0; page < pageCount; page++) {
                addPage(closure);
            }
        }
    }

    public void setPrintable(ElementPrintable printable) {
        this.printable = printable;
    }

    /**
     * Makes sure the current closure has its view before it prints, and puts the settings of its
     * element into HeaderFooter: header, footer and logo, and for a diagram the page matrix mode of
     * "basic.print.diagram.multi" (0 one page, 1 scaled, 2 pages across and down) with its values.
     * Each header and footer is three texts: left, center and right.
     */
    public void preparePrinting() {
        printable.prepare();
        String prefix = getSettingPrefix();
        HeaderFooter.setHeaders(new String[] {getSettingValue("basic.print.header.left"),
                getSettingValue("basic.print.header.center"), getSettingValue("basic.print.header.right")});
        HeaderFooter.setFooters(new String[] {getSettingValue("basic.print.footer.left"),
                getSettingValue("basic.print.footer.center"), getSettingValue("basic.print.footer.right")});
        HeaderFooter.setLogo(new IconHolder(new ImageIcon(getSettingValue("basic.print.logo"))));
        if (printable.target instanceof UDiagram) {
            HeaderFooter.setPageMatrix(getPrintSetting(prefix + ".multi"));
            // A missing or non-numeric value throws NumberFormatException here.
            HeaderFooter.setLineSpacing(Double.valueOf(getSettingValue(prefix + ".multi.scale.value")).doubleValue());
            HeaderFooter.setPagesPerRow(getPrintSetting(prefix + ".multi.page.across"));
            HeaderFooter.setLabelWidth(getPrintSetting(prefix + ".multi.page.down"));
        }
    }

    /**
     * The page format of the current closure's element: its paper size (in points), orientation
     * (PageFormat.LANDSCAPE or PORTRAIT) and margins (in millimetres). The printer's default page
     * while no closure is current.
     */
    public PageFormat getPageFormat() {
        if (printable == null) {
            return super.getPageFormat();
        }
        String prefix = getSettingPrefix();
        // The paper width and height settings are in points.
        double width = Double.valueOf(getSettingValue(prefix + ".paper.width")).doubleValue();
        double height = Double.valueOf(getSettingValue(prefix + ".paper.height")).doubleValue();
        // one millimetre is about 2.8346 points
        double top = getPrintSetting("basic.print.margin.top") * 2.834645669291339;
        double bottom = getPrintSetting("basic.print.margin.bottom") * 2.834645669291339;
        double left = getPrintSetting("basic.print.margin.left") * 2.834645669291339;
        double right = getPrintSetting("basic.print.margin.right") * 2.834645669291339;
        Paper paper = new Paper();
        paper.setSize(width, height);
        // Example: width 595 and left and right margins of 10 mm (about 28.35 points each) leave
        // an imageable width of about 538.3.
        paper.setImageableArea(left, top, width - left - right, height - top - bottom);
        // defaultPage returns a new PageFormat, so changing its paper leaves the printer's default
        // as it was.
        pageFormat = getPrinterJob().defaultPage();
        pageFormat.setPaper(paper);
        // PageFormat.setOrientation throws IllegalArgumentException for any value other than
        // LANDSCAPE, PORTRAIT or REVERSE_LANDSCAPE.
        pageFormat.setOrientation(getPrintSetting(prefix + ".orientation"));
        return pageFormat;
    }

    /**
     * The paper and orientation of use cases are under "basic.print.usecase_editor", those of
     * diagrams under "basic.print.diagram".
     */
    private String getSettingPrefix() {
        // With no closure, or any target other than a use case, the diagram prefix is used.
        return printable != null && printable.target instanceof UUseCase
            ? "basic.print.usecase_editor" : "basic.print.diagram";
    }

    /**
     * The setting of the current closure's element: its own style, then the project's, then the
     * system default. A missing or non-numeric setting throws NumberFormatException.
     */
    public int getPrintSetting(String key) {
        return Integer.valueOf(getSettingValue(key)).intValue();
    }

    public boolean isOptionEnabled(String key) {
        // Boolean.valueOf gives true only for "true" in any case. null or any other text gives
        // false.
        return Boolean.valueOf(getSettingValue(key)).booleanValue();
    }

    private String getSettingValue(String key) {
        // With no closure, or a target that is neither a diagram nor a use case, the current
        // model's settings apply.
        Object target = printable == null ? null : printable.target;
        if (target instanceof UDiagram) {
            return StyleSupportAccessor.getValueStringWithAuto((UDiagram) target, key);
        }
        if (target instanceof UUseCase) {
            return StyleSupportAccessor.getValueStringWithAuto((UUseCase) target, key);
        }
        return StyleSupportAccessor.getValueStringWithAuto(ElementUtil.getCurrentModel(), key);
    }

    /**
     * Returns the key itself when the resources have no entry for it.
     */
    public String getResourceString(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Turns the index of a page in the whole job into the index within its element. Example:
     * with 3 pages in the first element, job index 4 becomes index 1 of the second.
     */
    public int convertPageIndex(int index) {
        int localIndex = index;
        // An index past the last page keeps whatever remains after all counts are subtracted.
        for (int i = 0; i < pageCounts.length && localIndex >= pageCounts[i]; i++) {
            localIndex -= pageCounts[i];
        }
        return localIndex;
    }

    private void releasePages() {
        List released = new ArrayList();
        for (int i = 0; i < pages.size(); i++) {
            Object page = pages.get(i);
            // One closure appears once for each of its pages, so released ensures release runs
            // once per closure, compared by equals.
            if (page instanceof ElementPrintable && !released.contains(page)) {
                ((ElementPrintable) page).release();
                released.add(page);
            }
        }
        // The list is cleared only after every closure in it has been released.
        pages.clear();
    }
}
