/*
 * A modal preview window for a Book built by a PrintJobBase. It shows a toolbar (print, zoom,
 * pages per row, settings, close) above a scrolling grid of PreviewPage components. Zoom and pages
 * per row are static, so they carry over to later dialogs. Changing the settings makes the printer
 * build a new book and makes updatePages rebuild the grid. Printing goes either through the
 * PrinterJob's own dialog or through a print-service dialog and job, chosen by
 * PrintSettings.getPrintMethod, and runs later on the event thread between startProgress and
 * endProgress.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.MissingResourceException;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PrintPreviewDialog extends JDialog implements ActionListener {

   // メンバ変数
   // 親
   private Frame parentFrame;
   // プリンタ
   private PrintJobBase printer;
   // 印刷するページ
   private Book book;
   // スクロールコントロール用
   private JScrollPane scrollPane;

   /**
    * Shared by all dialogs; it is set from the pages-per-row box, which offers 1 to 8.
    */
   private static int pagesPerRow = 1;
   /**
    * Shared by all dialogs and read by each PreviewPage through getPreviewScale when it renders.
    */
   private static float previewScale = 0.5f;
   private PrinterJob printerJob;
   private PreviewPage[] pages;
   private DocPrintJob docPrintJob;
   private Doc doc;
   private PrintRequestAttributeSet printAttributes;

   // 設定変更フラグ
   private boolean configChanged = false;
   // 複数の図の場合はtrue
   private boolean multiDiagram = false;

   /** コンストラクタ */
   public PrintPreviewDialog( Frame frame, PrintJobBase printPage, Book book ) {
      super( frame, true );

      this.printer = printPage;
      this.book = book;
      this.parentFrame = frame;
      // The same PrinterJob serves both the page dialog and the print dialog.
      printerJob = this.printer.getPrinterJob();
      // multiDiagram changes the settings button label, the mode passed to PrintConfigDialog, and
      // whether styles are applied to all diagrams.
      if( this.printer instanceof MultiDiagramPrinter
            || this.printer instanceof MultiUseCasePrinter ) {
         multiDiagram = true;
      }

      // 本体パネルを作成する
      Container content = getContentPane();
      setTitle( localize( "basic.print_preview.dialog.label" ) );

      // ツールバーを作成する
      JPanel toolBar = createToolBar();
      content.setLayout( new BorderLayout() );
      content.add( toolBar, BorderLayout.NORTH );

      // 各ページPanelを作成する
      scrollPane = new JScrollPane();
      scrollPane.getVerticalScrollBar().setUnitIncrement( 40 );
      scrollPane.getHorizontalScrollBar().setUnitIncrement( 40 );
      // Previews are built before pack so that the dialog's size takes the grid into account.
      updatePages( true );
      getContentPane().add( scrollPane, BorderLayout.CENTER );

      // 本体パネルの残りの設定
      pack();
      setLocationRelativeTo( frame );
   }

   private void updatePages( boolean createPreviews ) {
      // For a missing or empty book, no grid is built and the scroll pane is left as it was.
      if( book == null || book.getNumberOfPages() == 0 ) {
         return;
      }

      // 1行に並べるページ数は最低1とする
      if( PrintPreviewDialog.pagesPerRow < 1 ) {
         PrintPreviewDialog.pagesPerRow = 1;
      }
      int pageCount = book.getNumberOfPages();
      // Rounds up: 7 pages at 3 per row give 2 full rows plus a remainder, so 3 rows.
      int rows = pageCount / PrintPreviewDialog.pagesPerRow;
      if( pageCount % PrintPreviewDialog.pagesPerRow != 0 ) {
         rows++;
      }

      // ページを配置するグリッドを作成
      JPanel pagesPanel = new JPanel( new GridLayout( 0, PrintPreviewDialog.pagesPerRow, 10, 10 ) );
      Dimension pageSize = computePageSize();
      Dimension gridSize = computeGridSize( rows, PrintPreviewDialog.pagesPerRow );
      pagesPanel.setMinimumSize( gridSize );
      pagesPanel.setPreferredSize( gridSize );

      // 各ページPanelを作成
      if( createPreviews ) {
         createPages( pageCount, pageSize );
      }

      // 各ページPanelをgridの上に配置
      for( int i = 0; i < pages.length; i++ ) {
         JPanel panel = new JPanel();
         PreviewPage page = pages[ i ];
         panel.add( page );
         JLabel label = new JLabel( "Page " + ( i + 1 ) + " of " + pageCount );
         panel.add( label );
         panel.setMinimumSize( new Dimension(
                 ( (int) pageSize.getWidth() ), ( (int) pageSize.getHeight() ) + 30 ) );
         pagesPanel.add( panel );
      }

      // built panels in scroll pane
      JPanel tmpPanel = new JPanel();
      tmpPanel.add( pagesPanel );

      scrollPane.setViewportView( tmpPanel );
      scrollPane.setViewport( scrollPane.getViewport() );
      repaint();
   }

   private void createPages( int pageCount, Dimension pageSize ) {
      pages = new PreviewPage[ pageCount ];
      for( int i = 0; i < pageCount; i++ ) {
         PreviewPage page = new PreviewPage( this, book, i );
         page.setMaximumSize( pageSize );
         page.setMinimumSize( pageSize );
         page.setPreferredSize( pageSize );
         pages[ i ] = page;
      }
   }

   private Dimension computeGridSize( int rows, int columns ) {
      Dimension pageSize = computePageSize();
      // Each column gets 10 pixels of gap and each row 40 for the label and gap; for example,
      // 300x400 pages in 2 columns and 3 rows give 620x1320.
      int width = pageSize.width * columns + 10 * columns;
      int height = pageSize.height * rows + 40 * rows;
      return new Dimension( width, height );
   }

   private Dimension computePageSize() {
      double width = 0.0;
      double height = 0.0;
      // Uses the largest page over the whole book. The local width collects page heights and
      // height collects page widths; the swapped return puts them back as (width, height).
      for( int i = 0; i < book.getNumberOfPages(); i++ ) {
         width = Math.max( width,
                 book.getPageFormat( i ).getHeight() );
         height = Math.max( height,
                 book.getPageFormat( i ).getWidth() );
      }

      width *= PrintPreviewDialog.previewScale;
      height *= PrintPreviewDialog.previewScale;
      // For example, a 600x800 page at scale 0.5 gives 300x400, with the fractions truncated.
      return new Dimension( (int) height, (int) width );
   }

   private JPanel createToolBar() {
      JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
      panel.add( createPrintButton() );
      panel.add( createZoomBox() );
      panel.add( new JLabel( localize( "basic.print_preview.column.label" ) ) );
      panel.add( createPageCountBox() );
      // On macOS the close button comes before the settings button; elsewhere the order is
      // reversed.
      if( ResourceManager.isMacOs() ) {
         panel.add( createCloseButton() );
         panel.add( createConfigButton() );
      } else {
         panel.add( createConfigButton() );
         panel.add( createCloseButton() );
      }
      return panel;
   }

   private JButton createConfigButton() {
      JButton button = new JButton( localize( "basic.print_preview.diagram_config.label" ) );
      button.setActionCommand( "CONFIG" );
      button.addActionListener( this );
      // For several diagrams the same button is labeled for project-wide settings.
      if( multiDiagram ) {
         button.setText( localize( "basic.print_preview.project_config.label" ) );
      }
      return button;
   }

   private JButton createCloseButton() {
      JButton button = new JButton( localize( "basic.print_preview.close.label" ) );
      button.setActionCommand( "CLOSE" );
      button.addActionListener( this );
      return button;
   }

   private JButton createPrintButton() {
      JButton button = new JButton( localize( "basic.print_preview.print.label" ) );
      button.setActionCommand( "PRINT" );
      button.addActionListener( this );
      return button;
   }

   public void actionPerformed( ActionEvent ae ) {
      String command = ae.getActionCommand();
      if( command.equals( "CONFIG" ) ) {
         if( multiDiagram ) {
            // Passes true only when a single diagram is previewed.
            PrintConfigDialog.setPrintMode( false );
         } else {
            PrintConfigDialog.setPrintMode( true );
         }
         PrintConfigDialog dialog = PrintConfigDialog.createDialog( parentFrame );
         dialog.setVisible( true );

         // 終了状態を確認する
         if( dialog.getResult() == 1 ) {
            // A single diagram with unchanged settings needs no rebuild; with several diagrams the
            // book is always rebuilt.
            if( !multiDiagram ) {
               if( !dialog.isModified() ) {
                  return;
               }
            }
            configChanged = true;
            if( multiDiagram ) {
               // Styles are applied to all diagrams only when countErrors reports zero for this
               // message key.
               if( MessageView.countErrors( "app", "print_preview_multi_config.message" ) == 0 ) {
                  dialog.applyStyles( ( (PrintBase) printer ).getDiagrams() );
               }
            }
            // 各Printerで再生成
            Book tmpbook = printer.createBook( true );
            // 失敗した場合は現在の設定を利用する
            if( tmpbook != null ) {
               this.book = tmpbook;
               updatePages( true );
            }
         }
      } else if( command.equals( "PAGE" ) ) {
         PageFormat orignal = book.getPageFormat( 0 );
         PageFormat newPage = printerJob.pageDialog( orignal );
         // PrinterJob.pageDialog returns the object it was given when the user cancels, so an
         // identity check detects a real change.
         if( orignal != newPage ) {
            printer.setPageFormat( newPage );
            book = printer.createBook( true );
            updatePages( true );
         }

      } else if( command.equals( "CLOSE" ) ) {
         dispose();
      } else if( command.equals( "PRINT" ) ) {
         // Print method 0 selects the PrinterJob dialog; any other value selects the print-service
         // dialog.
         if( PrintSettings.getPrintMethod() == 0 ) {
            printWithDialog();
         } else {
            printWithService();
         }
      }
      return;
   }

   private void printWithService() {
      DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
      // 利用可能なプリンタを取得する
      PrintService services[] = PrintServiceLookup.lookupPrintServices( docFlavor, null );
      printAttributes = printer.getPrintAttributes();
      if( printAttributes == null ) {
         return;
      }
      // 印刷範囲の設定を変更する
      int pages = book.getNumberOfPages();
      printAttributes.add( new PageRanges( 1, pages ) );
      PrintService service = ServiceUI.printDialog( null, 100, 100, services,
              PrintServiceLookup.lookupDefaultPrintService(), null, printAttributes );
      // ServiceUI.printDialog returns null when the user cancels, and then nothing is printed.
      if( service == null ) {
         return;
      }
      // The attributes edited in the dialog are stored back on the printer.
      printer.setPrintAttributes( printAttributes );
      printerJob.setPageable( book );
      doc = new SimpleDoc( book, docFlavor, null );
      docPrintJob = service.createPrintJob();
      // Printing is deferred to a later event so the dialog can close first. endProgress runs whether
      // printing succeeds or fails.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            try {
               AppContext.progressController.startProgress();
               docPrintJob.print( doc, printAttributes );
            } catch( Exception e ) {
               e.printStackTrace();
               MessageView.showInfo( "app", "tell_printer_err.message" );
               return;
            } finally {
               AppContext.progressController.endProgress();
            }
         }
      } );
   }

   private void printWithDialog() {
      printerJob.setPageable( book );
      // printDialog returns false on cancel, and then nothing is printed.
      if( printerJob.printDialog() ) {
         SwingUtilities.invokeLater( new Runnable() {
            public void run() {
               try {
                  AppContext.progressController.startProgress();
                  printerJob.print();
               } catch( Exception e ) {
                  e.printStackTrace();
                  MessageView.showInfo( "app", "tell_printer_err.message" );
                  return;
               } finally {
                  AppContext.progressController.endProgress();
               }
            }
         } );
      }
   }

   private JComboBox createPageCountBox() {
      JComboBox box = new JComboBox();
      box.addItem( "1 " );
      box.addItem( "2 " );
      box.addItem( "3 " );
      box.addItem( "4 " );
      box.addItem( "5 " );
      box.addItem( "6 " );
      box.addItem( "7 " );
      box.addItem( "8 " );
      // The item strings end in a space, so the selection must use the same form; for example, 3
      // becomes "3 ".
      box.setSelectedItem( String.valueOf( PrintPreviewDialog.pagesPerRow ) + " " );
      box.addItemListener( new ItemListener() {
         public void itemStateChanged( ItemEvent ie ) {
            JComboBox source = (JComboBox) ie.getSource();
            // A change fires one event for the deselected item and one for the selected item. Only
            // the deselect event differs from the current selection, so the grid is rebuilt once
            // per change.
            Object oldValue = ie.getItem();
            String newValue = (String) source.getSelectedItem();
            if( !newValue.equals( oldValue ) ) {
               PrintPreviewDialog.pagesPerRow = Integer.parseInt(
                       newValue.substring( 0, 1 ) );
               updatePages( false );
               return;
            }
            return;
         }
      } );
      Dimension size = box.getPreferredSize();
      // Adds 10 pixels to the preferred width of the box.
      size.width += 10;
      box.setPreferredSize( size );
      return box;
   }

   private JComboBox createZoomBox() {
      JComboBox box = new JComboBox();
      // The 50% option is created first but added third, so the list reads 10, 25, 50, 75, 100,
      // 150, 200, 500.
      Object obj = new ZoomOption() {
         private int percent = 50;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      };
      box.addItem( new ZoomOption() {
         private int percent = 10;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( new ZoomOption() {
         private int percent = 25;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( obj );
      box.addItem( new ZoomOption() {
         private int percent = 75;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( new ZoomOption() {
         private int percent = 100;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( new ZoomOption() {
         private int percent = 150;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( new ZoomOption() {
         private int percent = 200;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      box.addItem( new ZoomOption() {
         private int percent = 500;

         public float getScale() {
            return (float) percent / 100.0f;
         }

         public String toString() {
            return String.valueOf( percent ) + "%";
         }
      } );
      Dimension size = box.getPreferredSize();
      size.width += 10;
      box.setPreferredSize( size );
      ZoomOption opt;
      for( int i = 0; i < box.getItemCount(); i++ ) {
         opt = (ZoomOption) box.getItemAt( i );
         // The exact float comparison works because both the stored scale and each option's scale
         // come from the same percent/100f computation. If nothing matches, the box keeps
         // JComboBox's default selection of the first item, 10%.
         if( opt.getScale() == PrintPreviewDialog.previewScale ) {
            box.setSelectedItem( opt );
            break;
         }
      }

      box.addItemListener( new ItemListener() {
         public void itemStateChanged( ItemEvent ie ) {
            JComboBox source = (JComboBox) ie.getSource();
            ZoomOption oldValue = (ZoomOption) ie.getItem();
            ZoomOption newValue = (ZoomOption) source.getSelectedItem();
            // The same deselect/select pairing as in the pages box means the previews are rebuilt
            // once per change.
            if( newValue.getScale() != oldValue.getScale() ) {
               PrintPreviewDialog.previewScale = newValue.getScale();
               updatePages( true );
               return;
            }
            return;
         }
      } );
      return box;
   }

   public String localize( String key ) {
      try {
         // A missing resource key is shown as the key itself.
         return AppContext.viewPreferences.getDefaultValue( key );
      } catch( MissingResourceException e ) {
         return key;
      }
   }

   /**
    * 設定が変更された場合にtrueを返却する
    * @return 設定変更フラグ
    */
   public boolean isConfigChanged() {
      return configChanged;
   }

   public static float getPreviewScale() {
      return previewScale;
   }
}
