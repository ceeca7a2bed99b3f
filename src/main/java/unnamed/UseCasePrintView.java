/*
 * Declares a use-case view controller set up from a UUseCase and a UseCaseContext. It exposes
 * settings and view and layout updates, and supplies Printable objects for printing and preview
 * plus a page count for a given PageFormat.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Map;

public interface UseCasePrintView extends DiagramViewController {

	public abstract void initialize(UUseCase useCase, UseCaseContext context);

	public abstract void reset();

	public abstract Map getSettings();

	public abstract void updateView();

	public abstract void updateLayout();

	public abstract Printable getPrintable();

	public abstract Printable getPreviewPrintable();

	public abstract int getPageCount(PageFormat format);

	public abstract void setName(String name);

	public abstract TreeViewInterface getPrintSettings();

	public abstract void releaseResources();

}
