/*
 * Prints use-case descriptions and can combine several into one job. When the "basic.print.multi"
 * option is on, printAll makes a printable for each element. For each one it asks the
 * UseCasePresenter how many pages it needs at the current page format, stores that count in
 * pageCounts and adds that many pages. Otherwise the superclass prints the list. The anonymous
 * ElementPrintable can find an open presenter for a use case or build a new one for printing. When
 * printing, it sets job-wide page numbers in the header and footer and passes the page index
 * through convertPageIndex.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

public class MultiUseCasePrinter extends PrintBase {

	public MultiUseCasePrinter(boolean flag) {
		super(flag);
	}

	public BaseDialog createChooser(JFrame frame) {
		BaseDialog dialog = new MultiUseCaseChooserDialog(frame);
		dialog.setTitle(getResourceString("ui.multi_usecase_description_chooser_dialog.title"));
		return dialog;
	}

	public void printAll(List elements) {
		// Sized to the element count on both paths, so totalPages sums one entry per element; in
		// the non-multi path the entries stay 0.
		this.pageCounts = new int[elements.size()];
		if(isOptionEnabled("basic.print.multi")) {
			for(int i = 0; i < elements.size(); ++i) {
            ElementPrintable printable = this.createPrintable(elements.get(i));
				this.setPrintable(printable);
				// preparePrinting runs before getPageFormat is read, so the page count is measured
				// against the prepared format.
				this.preparePrinting();
				// The printable's diagramView must be a UseCasePresenter, or this cast throws
				// ClassCastException.
				int pageCount = ((UseCasePresenter)printable.diagramView).getNumberOfPages(this.getPageFormat());
				((UseCasePresenter)printable.diagramView).setPageCount(pageCount);
				this.pageCounts[i] = pageCount;

				// For example, counts 2 and 3 add five pages, two referring to the first printable
				// and three to the second.
				for(int page = 0; page < pageCount; ++page) {
					this.addPage(printable);
				}
			}
		} else {
			super.printAll(elements);
		}

	}

   public ElementPrintable createPrintable(Object element) {
      return new ElementPrintable(element) {
         private final MultiUseCasePrinter printer;

         {
            // Holds the enclosing printer so the inner methods can read its option and pageCounts.
            printer = MultiUseCasePrinter.this;
         }

         public AbstractDiagramView findView(Object useCase) {
            Iterator iterator = AppContext.sessionManager.getEditors().iterator();

            while(iterator.hasNext()) {
               AbstractDiagramView view = (AbstractDiagramView)iterator.next();
               // Matches by reference, so only an editor showing this exact use-case object is
               // reused.
               if(view instanceof UseCasePresenter && ((UseCasePresenter)view).getUseCase() == useCase) {
                  return view;
               }
            }

            return null;
         }

         public AbstractDiagramView createView(Object useCase) {
            DimensionProvider provider = AppContext.sessionManager.getProjectPane().getPalette();
            UseCasePresenter presenter = new UseCasePresenter((UUseCase)useCase, provider);
            presenter.setPrinting(true);
            presenter.releasePrintResources();
            presenter.getPrintDelegate().updateLayout();
            // Sets the inherited created flag, marking that this view was built for printing and
            // did not come from an open editor.
            this.created = true;
            return presenter;
         }

         public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
            if(this.printer.isOptionEnabled("basic.print.multi")) {
               // pageIndex is zero-based, so page 0 is shown as page 1 of, for example, 5 when
               // counts are 2 and 3.
               HeaderFooter.setPageNumber(pageIndex + 1);
               HeaderFooter.setTotalPages(this.totalPages());
               pageIndex = this.printer.convertPageIndex(pageIndex);
            }

            return super.print(graphics, format, pageIndex);
         }

         // Sums pageCounts, for example 2 + 3 = 5, to get the page total for the whole job.
         private int totalPages() {
            int total = 0;

            for(int i = 0; i < printer.pageCounts.length; ++i) {
               total += printer.pageCounts[i];
            }

            return total;
         }

         public int printPage(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
            boolean multi = this.printer.isOptionEnabled("basic.print.multi");
            // A use-case target in multi mode is printed by the presenter's printable view; every
            // other case goes to the superclass.
            return this.target instanceof UUseCase && multi?((UseCasePresenter)this.diagramView).getPrintableView().print(graphics, format, pageIndex):super.printPage(graphics, format, pageIndex);
         }
      };
   }
}
