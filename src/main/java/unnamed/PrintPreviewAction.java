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
     * Builds the print book and shows the preview dialog. Returns whether the print settings were changed in the dialog,
     * and false on no pages or any exception.
     */
    public boolean isEnabled()
    {
        // The finally pairs this with startCommandHandler on every path, including early returns and
        // exceptions.
        AppContext.sessionManager.stopCommandHandler();
        try
        {
            Book book = context.createBook(true);
            if(book == null || book.getNumberOfPages() == 0)
                return false;
            JFrame jframe = (JFrame)((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            PrintPreviewDialog printpreviewdialog = new PrintPreviewDialog(jframe, context, book);
            printpreviewdialog.setSize(800, 600);
            printpreviewdialog.setLocationRelativeTo(jframe);
            printpreviewdialog.setVisible(true);
            return printpreviewdialog.isConfigChanged();
        }
        catch(Exception exception)
        {
            MessageView.reportException(exception);
            return false;
        }
        finally
        {
            AppContext.sessionManager.startCommandHandler();
        }
    }
}
