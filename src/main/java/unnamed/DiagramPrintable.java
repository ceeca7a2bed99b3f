/*
 * Contract for a printable diagram view: it is set up with an element and a context, prepared,
 * asked for a page count for a page format, and supplies separate Printables for printing and
 * preview.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ResourceBundle;

public abstract interface DiagramPrintable extends DiagramViewController
{
  public abstract void initialize(UModelElement element, UseCaseContext context);

  public abstract void preparePrint();

  public abstract void dispose();

  public abstract void cleanUp();

  public abstract Printable getPrintable();

  public abstract Printable getPreviewPrintable();

  public abstract int getPageCount(PageFormat pageFormat);

  public abstract void setTitle(String title);

  public abstract void setResourceBundle(ResourceBundle bundle);
}
