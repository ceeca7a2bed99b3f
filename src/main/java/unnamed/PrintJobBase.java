package unnamed;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Base of the print jobs. Holds the printer job, the page format and the print attributes, and
 * builds a Book from the pages the job has added, one Printable per page.
 */
public abstract class PrintJobBase {

    /**
     * The printer job. Created on first use when none has been set.
     */
    public PrinterJob printerJob;

    /**
     * The page format of every page in the book. The printer's default page when none is set.
     */
    public PageFormat pageFormat;

    /**
     * Attributes chosen in the print service dialog, kept for the next print of this job.
     */
    public PrintRequestAttributeSet printAttributes;

    /**
     * One entry per page, in book order. The same Printable may stand for several pages.
     */
    public List pages = new ArrayList();

    public PrinterJob getPrinterJob() {
        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }
        return printerJob;
    }

    public PageFormat getPageFormat() {
        if (pageFormat == null) {
            // Asking for the format also creates the printer job if none exists. After
            // setPageFormat(null) the default page is taken again.
            pageFormat = getPrinterJob().defaultPage();
        }
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public PrintRequestAttributeSet getPrintAttributes() {
        if (printAttributes == null) {
            // Starts as an empty set; after setPrintAttributes(null) the next call starts empty
            // again.
            printAttributes = new HashPrintRequestAttributeSet();
        }
        return printAttributes;
    }

    public void setPrintAttributes(PrintRequestAttributeSet printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Adds one page to the end of the job.
     */
    public void addPage(Printable printable) {
        // Not checked here: an entry that is not a Printable fails with ClassCastException in
        // createBook.
        pages.add(printable);
    }

    /**
     * Builds a Book with one entry per added page, all in the current page format.
     *
     * @param preview true when the book is built for the preview dialog
     * @return the book; it has no pages when none were added
     */
    public Book createBook(boolean preview) {
        Book book = new Book();
        // Every page shares this one PageFormat instance. With no pages added the book stays
        // empty, which PrintExecutor treats as nothing to print.
        PageFormat format = getPageFormat();
        for (int i = 0; i < pages.size(); i++) {
            book.append((Printable) pages.get(i), format);
        }
        return book;
    }
}
