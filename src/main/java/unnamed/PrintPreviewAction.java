package unnamed;

import java.awt.print.Book;

import javax.swing.JFrame;

public class PrintPreviewAction extends ModelAction
{

    public PrintPreviewAction(PrintJobBase printjobbase)
    {
        super(printjobbase);
    }

    /**
     * Builds the print book and shows the preview dialog. Returns the dialog's confirmed state,
     * and false on no pages or any exception.
     */
    public boolean isEnabled()
    {
        // The finally pairs this with endOperation on every path, including early returns and
        // exceptions.
        AppGlobals.currentProjectContext.beginOperation();
        try
        {
            Book book = context.createBook(true);
            if(book == null || book.getNumberOfPages() == 0)
                return false;
            JFrame jframe = (JFrame)((FrameProvider)AppGlobals.currentProjectContext.getMainWindow().getWindowView()).getComponent();
            PrintPreviewDialog printpreviewdialog = new PrintPreviewDialog(jframe, context, book);
            printpreviewdialog.setSize(800, 600);
            printpreviewdialog.setLocationRelativeTo(jframe);
            printpreviewdialog.setVisible(true);
            return printpreviewdialog.isConfirmed();
        }
        catch(Exception exception)
        {
            MessageView.reportException(exception);
            return false;
        }
        finally
        {
            AppGlobals.currentProjectContext.endOperation();
        }
    }
}
