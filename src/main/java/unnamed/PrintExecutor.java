package unnamed;

import java.awt.print.Book;
import java.awt.print.PrinterJob;

/**
 * Prints a job's book after the printer dialog.
 */
public class PrintExecutor extends ModelAction {

    public PrintExecutor(PrintJobBase context) {
        super(context);
    }

    /**
     * Builds the book, shows the printer dialog and prints. Returns true when the book was sent
     * to the printer; false when it has no pages, the dialog was cancelled or printing failed.
     */
    public boolean isEnabled() {
        Book book = context.createBook(false);
        if (book == null || book.getNumberOfPages() == 0) {
            return false;
        }
        // The dialog runs before startProgress, so input is not blocked and no wait cursor shows
        // while the user chooses a printer.
        PrinterJob printerJob = context.getPrinterJob();
        printerJob.setPageable(book);
        if (!printerJob.printDialog()) {
            return false;
        }
        try {
            AppContext.progressController.startProgress();
            printerJob.print();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessageView.showInfo("app", "tell_printer_err.message");
            return false;
        } finally {
            // Runs after a successful print and after a failure alike, so the busy flag is always
            // put back.
            AppContext.progressController.endProgress();
        }
    }
}
