/*
 * Draws one page of a Book as a preview. The page is rendered once into an offscreen image the
 * size of this component: a white framed page rectangle, then the page's Printable, both scaled by
 * the dialog's preview scale. The image is held through a SoftReference, so repaints reuse it
 * until the garbage collector reclaims it, and paint renders again on demand after that.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.ref.SoftReference;

import javax.swing.JLabel;

public class PreviewPage extends JLabel {
   private int pageIndex;
   private Book book;
   private SoftReference cachedImage;
   private final PrintPreviewDialog owner;

   public PreviewPage( PrintPreviewDialog owner, Book book, int pageIndex ) {
      this.owner = owner;
      this.pageIndex = 0;

      this.book = book;
      this.pageIndex = pageIndex;

      setOpaque( false );
   }
   public void paint( Graphics g ) {
      Graphics2D g2d = (Graphics2D) g;

      Image image = null;
      // Renders again both when nothing was rendered yet and when the soft reference has been
      // cleared.
      if( cachedImage == null || cachedImage.get() == null ) {
         renderPage();
      }

      image = (Image) cachedImage.get();
      if( image != null ) {
         g2d.drawImage( image, 0, 0, this );
      }

      return;
   }
   public void renderPage() {
      // create image, prepare graphics context
      Image image = createImage( getSize().width, getSize().height );
      Graphics2D g2d = (Graphics2D) image.getGraphics();
      g2d.setClip( 0, 0, getSize().width, getSize().height );
      // The scale applies to both the frame and the page content, so at 0.5 a page 600 units wide
      // fills 300 pixels.
      g2d.scale( PrintPreviewDialog.getPreviewScale(), PrintPreviewDialog.getPreviewScale() );

      PageFormat pageFormat = book.getPageFormat( pageIndex );
      drawPageFrame( g2d, pageFormat );

      printPage( g2d, pageFormat );

      // done with graphics context
      g2d.dispose();

      // soft cache will keep the image while possible and repaints will be fast
      cachedImage = new SoftReference( image );

      return;
   }

   private void printPage( Graphics2D g2d, PageFormat pageFormat ) {
      Printable printable = book.getPrintable( pageIndex );
      // A PrinterException is dropped here, so the preview keeps whatever was drawn before it, at
      // least the blank frame.
      try {
         printable.print( g2d, pageFormat, pageIndex );
      } catch( PrinterException e ) {
      }
   }

   private void drawPageFrame( Graphics2D g2d, PageFormat pageFormat ) {
      // The rectangle uses the page format's own units; the scale already set on g2d maps it to
      // pixels.
      Rectangle2D.Double page = new Rectangle2D.Double(
              0.0, 0.0, pageFormat.getWidth(), pageFormat.getHeight() );
      g2d.setPaint( Color.WHITE );
      g2d.fill( page );
      g2d.setPaint( Color.BLACK );
      g2d.draw( page );

      return;
   }
}
