/*
 * Prints a list of diagrams, either one diagram after another through the superclass or, when
 * setting "basic.print.diagram.multi" is nonzero, merged into one numbered sequence. In merged
 * mode, printAll prepares an ElementPrintable for each diagram and asks that diagram's
 * PrintableDiagram for its page count under the current page format. It adds that many pages and
 * then gives every diagram the grand total. At print time, each printable makes itself the
 * printer's current printable, sets the diagram's forced page from the index, and delegates to the
 * diagram's own page printer. Each view's selection model must be a DiagramViewWrapper whose
 * component is a PrintableDiagram.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

public class MultiDiagramPrinter extends PrintBase {

   public MultiDiagramPrinter( boolean containLinkedDiagram ) {
      super( containLinkedDiagram );
   }

   public BaseDialog createChooser( JFrame frame ) {
      BaseDialog dialog = new ComponentInstanceDialog( frame );
      dialog.setTitle( getResourceString( "ui.dialog.multi_diagram_chooser.title" ) );
      return dialog;
   }

   public ElementPrintable createPrintable( Object object ) {
      return new ElementPrintable( object ) {
         // Reuses an open editor only when it shows this exact diagram object, compared by
         // identity; null tells the caller to build a view with createView.
         public AbstractDiagramView findView( Object object ) {
            Iterator iterator = AppContext.sessionManager.getDiagramEditors().iterator();
            while( iterator.hasNext() ) {
               DiagramEditorView work = (DiagramEditorView) iterator.next();
               if( work.getDiagram2() == object )
                  return work;
            }
            return null;
         }

         // For a diagram with no open editor, builds a read-only view and marks it as created.
         public AbstractDiagramView createView( Object object ) {
            DiagramViewInfo dvi
                  = new DiagramViewInfo( (UDiagram) object, new CoordinateMapper() );
            DimensionProvider dm = AppContext.sessionManager.getProjectPane().getPalette();
            AbstractDiagramView diagram = new DiagramEditorView( dvi, dm );
            diagram.getEditor().setEditable( false );
            created = true;
            return diagram;
         }

         public int print( Graphics g, PageFormat pf, int index ) throws PrinterException {
            // The outer printer's current printable and preparation must match this diagram before
            // any page of it is printed.
            MultiDiagramPrinter.this.setPrintable( this );
            MultiDiagramPrinter.this.preparePrinting();

            if( MultiDiagramPrinter.this.getPrintSetting( "basic.print.diagram.multi" ) != 0 ) {
               DiagramEditorView diagram = (DiagramEditorView) diagramView;
               DiagramViewWrapper wrapper = (DiagramViewWrapper) diagram.getSelectionModel();
               PrintableDiagram printable = (PrintableDiagram) wrapper.getComponent();
               // The forced page is 1-based while the index is 0-based, so index 2 becomes forced
               // page 3.
               printable.setForcedPage( index + 1 );
               index = convertPageIndex( index );
            }

            return super.print( g, pf, index );
         }

         public int printPage( Graphics g, PageFormat pf, int index ) throws PrinterException {
            // With merging off, pages are printed the superclass way.
            if( MultiDiagramPrinter.this.getPrintSetting( "basic.print.diagram.multi" ) == 0 ) {
               return super.printPage( g, pf, index );
            }
            DiagramEditorView diagram = (DiagramEditorView) diagramView;
            DiagramViewWrapper wrapper = (DiagramViewWrapper) diagram.getSelectionModel();
            PrintableDiagram printable = (PrintableDiagram) wrapper.getComponent();
            return printable.createPagePrinter().print( g, pf, index );
         }
      };
   }

   public void printAll( List diagrams ) {
      // pageCounts gets one slot per diagram in both modes, but it is filled only in merged mode
      // below.
      pageCounts = new int[ diagrams.size() ];

      // マージしない場合は従来通り
      if( getPrintSetting( "basic.print.diagram.multi" ) == 0 ) {
         super.printAll( diagrams );
         return;
      }

      // マージする場合は図ごとのPrintableを一時的に保持する
      List cachedPrintables = new ArrayList();
      int totalPageCount = 0;
      // ページ数を保存しながら印刷準備をする
      for( int i = 0; i < diagrams.size(); i++ ) {
         Object diagram = diagrams.get( i );
         ElementPrintable printable = createPrintable( diagram );
         // prepare must run before diagramView is read a few lines below.
         printable.prepare();
         cachedPrintables.add( printable );

         DiagramEditorView diagramEditor = (DiagramEditorView) printable.diagramView;
         DiagramViewWrapper wrapper = (DiagramViewWrapper) diagramEditor.getSelectionModel();
         PrintableDiagram printableDiagram = (PrintableDiagram) wrapper.getComponent();
         // Making this printable current and preparing it comes before getPageFormat, so the count
         // below uses this diagram's format.
         setPrintable( printable );
         preparePrinting();
         pageFormat = getPageFormat();
         int pageCount = printableDiagram.computePageCount( pageFormat );
         pageCounts[ i ] = pageCount;
         totalPageCount += pageCount;

         // Adds one page entry per page of this diagram; for example, diagrams of 2 and 3 pages
         // add 5 entries in order.
         for( int j = 0; j < pageCount; j++ ) {
            addPage( printable );
         }
      }
      // 全ての図に総ページ数を設定する
      for( Iterator iter = cachedPrintables.iterator(); iter.hasNext(); ) {
         ElementPrintable printable = (ElementPrintable) iter.next();
         DiagramEditorView diagramEditor = (DiagramEditorView) printable.diagramView;
         DiagramViewWrapper wrapper = (DiagramViewWrapper) diagramEditor.getSelectionModel();
         PrintableDiagram printableDiagram = (PrintableDiagram) wrapper.getComponent();
         printableDiagram.setPageCount( totalPageCount );
      }
   }
}
