package unnamed;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

/**
 * Printable of one printed element (a diagram or a use case) in a print job. It prints through
 * the element's open editor when there is one, and otherwise through a view made for printing,
 * which release disposes again. It stands for every page of its element in the job's book.
 */
public abstract class ElementPrintable implements Printable {

    /**
     * The element printed.
     */
    public Object target;

    /**
     * The view the pages are printed from; set by prepare.
     */
    public AbstractDiagramView diagramView;

    /**
     * True when diagramView was made for printing and is not a view the user has open.
     */
    public boolean created = false;

    /**
     * Index in the job's book of this element's first page.
     */
    public int firstPage = 0;

    /**
     * The pages of diagramView, from the last pagination.
     */
    public List pageList;

    /**
     * target may be any object; findView and createView decide how to read it.
     */
    public ElementPrintable(Object target) {
        this.target = target;
    }

    /**
     * Returns the open view that shows the element, or null.
     */
    public abstract AbstractDiagramView findView(Object target);

    /**
     * Makes a view of the element for printing; it sets created.
     */
    public abstract AbstractDiagramView createView(Object target);

    /**
     * Finds or makes the view, once.
     */
    public void prepare() {
        // The view is kept across calls. Only release clears it, so the next prepare finds or
        // makes one again.
        if (diagramView == null) {
            diagramView = findView(target);
            if (diagramView == null) {
                diagramView = createView(target);
            }
        }
    }

    /**
     * Paginates the view in the given format and returns the number of pages.
     */
    public int getPageCount(PageFormat format) {
        // Every call paginates again and replaces pageList. The count must be taken in the same
        // format that printing will use.
        prepare();
        pageList = diagramView.paginate(format);
        return pageList.size();
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
        prepare();
        return printPage(graphics, format, pageIndex);
    }

    /**
     * pageIndex is the index in the job's book; it is turned into the index of the page within
     * this element, counted from firstPage.
     */
    public int printPage(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
        // pageList is null when print comes before getPageCount, or after release.
        if (pageList == null) {
            pageList = diagramView.paginate(format);
        }
        // Example: firstPage 3 and pageIndex 5 give local page 2. Any index outside this element's
        // pages gives NO_SUCH_PAGE.
        int localIndex = pageIndex - firstPage;
        if (localIndex < 0 || localIndex >= pageList.size()) {
            return NO_SUCH_PAGE;
        }
        // The page is given its local index, not the index in the book.
        return ((Printable) pageList.get(localIndex)).print(graphics, format, localIndex);
    }

    /**
     * Disposes a view made for printing the way the session manager disposes a closed editor,
     * without the session bookkeeping, since the view was never registered; an open editor is
     * left as it is.
     */
    public void release() {
        // Only a view made here is disposed; a view the user has open is left untouched.
        if (created && diagramView != null) {
            if (diagramView instanceof DiagramEditorView) {
                ((DiagramEditorView) diagramView).getController().dispose();
            }
            diagramView.dispose();
        }
        // Cleared even for an open editor, so the next prepare looks the view up again.
        diagramView = null;
        pageList = null;
        created = false;
    }
}
