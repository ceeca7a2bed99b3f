/*
 * Fills an Apache POI HSSF spreadsheet template with data from a list of ER entities, writes it to
 * a file and, if the user preference allows, opens the result. execute loads the template (a
 * preset workbook or a file), chooses the hyperlink naming mode, then fills each sheet. A
 * per-entity marker sheet is cloned once per entity; any other sheet is filled with the whole
 * entity list. Filling scans each cell for marker text from ResourceManager: plain markers become
 * single values, and list markers expand into copied rows, recursing for nested lists and merging
 * outer cells across the nested block. The setters must be called before execute, and the fields
 * entities, useLogicalNames and outputFilePath are shared across these steps.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.contrib.view.SVTableUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import unnamed.ResourceManager;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.TextMetrics;

/**
 * EntityReport出力コマンドクラス
 */
public class ExportEntityReportCommand extends BaseCommand{
 
    /** テンプレートファイルのファイルパス */
    private String inputFilePath      = ""   ;
    /**
     * Destination of the export. When it is null or empty at export time, a path in the user's
     * home directory is stored here instead, and openExportedDocument later reads that stored
     * path.
     */
    private String outputFilePath     = ""   ;
    /**
     * Raw list whose items are cast to EREntity. execute does nothing when it is null or empty.
     */
    private List   entities           = null ;
    /**
     * Optional preloaded template. When set, it is used instead of inputFilePath and is filled and
     * written in place.
     */
    private HSSFWorkbook workbook     = null ;
    /**
     * Decides whether entity hyperlinks point at sheets titled by logical or by physical name.
     * detectLogicalNameMode resets it for each export.
     */
    private boolean useLogicalNames   = true ;
    
    /**
     * EntityReport出力
     */
    public void execute(){ 
        // Runs only when at least one template source exists (a non-empty path or a preset
        // workbook) and there is at least one entity. Otherwise it returns silently. The null
        // check must come before isEmpty. The document is opened only when exportToFile returned
        // without throwing.
        try{ if( !( inputFilePath.equals("") && (workbook == null) ) && !(entities==null) && !entities.isEmpty() ){
                ExportEntityReportCommand.this.exportToFile( inputFilePath );
                this.openExportedDocument();
            } 
        }
        catch( FileNotFoundException fileNotFoundException ){ 
            // This catch must come before the IOException catch because FileNotFoundException is a
            // subclass. It covers an unreadable template and also an output path that
            // FileOutputStream cannot create.
            MessageView.showError( "app", "fail_to_export_entity.message" );
        }
        catch( IOException ioException) { 
            // Any other read or write failure is reported together with the exception itself.
            MessageView.reportException(ioException) ;
        }
    }
    
    /**
     * テンプレートファイルのパスを設定します。
     * @param inputFilePath テンプレートファイルのパス
     */ 
    public void setInputFilePath( String inputFilePath ){
        this.inputFilePath = inputFilePath ;
    }
    
    /**
     * テンプレートファイルにエンティティ集合が持つ情報を入れて、指定したパスへ保存します。
     */
    private void exportToFile( String inputFilePath ) throws IOException, FileNotFoundException{
        
        // Assigned only when the template is read from disk as an OLE2 container.
        POIFSFileSystem fileSystem = null ;
        HSSFWorkbook workbook ;
        
        // A workbook set with setTemplateWorkbook takes precedence, and the template file is not read.
        if(null != this.workbook ){
            workbook = this.workbook;
        } else { 
            fileSystem = new POIFSFileSystem( new FileInputStream( inputFilePath )) ;
            workbook   = new HSSFWorkbook(fileSystem);
        }
        
        int sheetNum = 0;
        
        // Must run before the sheet loop, for two reasons. Renaming cloned sheets removes the
        // marker names it looks for. Also, sheets that come before the per-entity sheet already
        // build hyperlinks that depend on the mode.
        detectLogicalNameMode( workbook );
        
        // The sheet count is read again on every pass because cloning adds sheets. Example: sheets
        // [A, Each, B] with 3 entities; at index 1 the clones make [A, E1, E2, E3, B] and index 3
        // is returned, so ++ moves on to B.
        for( int index = 0; index <= workbook.getNumberOfSheets() - 1; index++ ) {
            String sheetName =  workbook.getSheetName(index) ;
            if( ResourceManager.getEachEntityLogicalName().equals( sheetName ) 
             || ResourceManager.getEachEntityPhysicalName().equals( sheetName ) 
             || ResourceManager.getEntityEachValue().equals( sheetName )){
                 
                index = cloneSheetsPerEntity( workbook , index , sheetName );
                 
            }else{
                processSheet( workbook , index , sheetName ); // シートの処理
            }
        }
        
        // The default path is resolved here, and the result is kept in the field so that the
        // opening step uses the same file.
        if( outputFilePath == null || outputFilePath.equals("") ){
            outputFilePath = System.getProperty("user.home")+ File.separator + 
                            ResourceManager.getEntityReportTemplateName(); 
        }
        FileOutputStream outputStream = new FileOutputStream( outputFilePath );
        // Writes the whole workbook, including the renamed and cloned sheets, to the output
        // stream.
        workbook.write( outputStream );
        outputStream.close();
   
    }
    
    /**
     * Scans every sheet, so the last per-entity marker sheet in sheet order decides the mode. The
     * physical-name marker selects physical; the other two markers select logical. If no marker
     * sheet exists, the field keeps its current value.
     */
    private void detectLogicalNameMode( HSSFWorkbook workbook ){
        for( int index = 0; index < workbook.getNumberOfSheets(); index++ ){
            String sheetName =  workbook.getSheetName(index) ;
            if( ResourceManager.getEachEntityPhysicalName().equals(sheetName) ){
                useLogicalNames = false ;
            }else if( ResourceManager.getEachEntityLogicalName().equals(sheetName)){
                useLogicalNames = true ;
            }else if( ResourceManager.getEntityEachValue().equals(sheetName)){
                useLogicalNames = true ;
            }
        }
    }   
         
    /**
     * Renames the report marker sheet to its display label, then fills any sheet that is not
     * per-entity with the full entity list. On such sheets, single-entity markers therefore use
     * the first entity.
     */
    private void processSheet( HSSFWorkbook workbook , int index , String sheetName ) {
        if( ResourceManager.getEntityReportSheetName().equals( sheetName ) ){
            workbook.setSheetName( index , ResourceManager.getEntityReportSheetLabel() ) ;   
        }
        HSSFSheet sheet   = workbook.getSheetAt( index );
        this.fillSheet( workbook , sheet , entities );
    }
    
    /**
     * Produces one sheet per entity at positions index, index+1, and so on, each filled for a
     * single entity.
     */
    private int cloneSheetsPerEntity( HSSFWorkbook workbook , int index , String sheetName ){
        Iterator iterator = entities.iterator();
        while( iterator.hasNext() ){
            EREntity entity = (EREntity)iterator.next();
            // This local list hides the field, so fillRow's get(0) markers and list markers refer
            // only to the current entity.
            List entities = new ArrayList();
            entities.add( entity );
            if( iterator.hasNext() ){
                // The clone is taken before the current sheet is filled, so every copy is still
                // the unfilled template. POI appends the clone at the end, and the next line moves
                // it directly after the current sheet.
                workbook.cloneSheet( index );     
                workbook.setSheetOrder( workbook.getSheetName(workbook.getNumberOfSheets()-1) , index+1 );
            }
            String sheetTitle = "";
            // Sheet titles match the targets that setEntityHyperlink builds. In physical mode, an
            // entity with no physical name gets its logical name in parentheses.
            if( ResourceManager.getEachEntityPhysicalName().equals( sheetName ) ){
                sheetTitle = ERUtilities.getEntityPhysicalName(entity);    
                // 物理名が無ければ「(論理名)」をシート名称とする。
                if(sheetTitle.length()==0){
                    sheetTitle = "("+ERUtilities.getEntityLogicalName(entity)+")" ;
                }
            }else if( ResourceManager.getEachEntityLogicalName().equals( sheetName ) ){
                sheetTitle = ERUtilities.getEntityLogicalName(entity);
            }else if( ResourceManager.getEntityEachValue().equals( sheetName ) ){
                sheetTitle = ERUtilities.getEntityLogicalName(entity);
            }
                
            workbook.setSheetName( index , sheetTitle );
            // Post-increment: the current sheet is filled, then index moves to the clone made just
            // above, ready for the next entity.
            this.fillSheet( workbook , workbook.getSheetAt( index++ ) , entities);
        }
        // Returns the index of the last filled sheet; the caller's loop then moves on to the next one.
        return index - 1;
    }
    
    /**
     * 指定したEntityのリストから、そのEntityをワークシートに記入します。
     */
    private void fillSheet( HSSFWorkbook workbook , HSSFSheet sheet, List entities ){
        // The bound is read again because fillRow inserts and removes rows. fillRow returns the
        // last row it produced, so expanded rows are not scanned again. Row numbers with no row
        // object are skipped.
        for( int index = 0; index <= sheet.getLastRowNum(); index++ ){
            HSSFRow row = sheet.getRow( index );
            if( row != null ){
                index = this.fillRow(workbook , sheet, row, entities );
            }
        }
    }
    
    /**
     * 行内の各セルを記入します。
     * @return 最後に処理した行番号
     */
    private int fillRow( HSSFWorkbook workbook, HSSFSheet sheet, HSSFRow row , List entities ) {
        
        // Returned unchanged when the row holds only plain markers or none at all.
        int nextRowIndex = row.getRowNum();
        
        Iterator iterator = row.cellIterator();
        
        while( iterator.hasNext() ) {
            HSSFCell cell = (HSSFCell)iterator.next() ;
            // A marker must be the whole cell text; surrounding spaces are ignored.
            String cellText = getTrimmedText( cell );
            
            // When the model name is null, the marker text is left in the cell.
            if( ResourceManager.getSystemName().equals( cellText ) ){
                String erModelName = ERUtilities.getERModelName() ;
                if( erModelName != null ){
                    setCellText( cell, erModelName );
                }
            }else if( ResourceManager.getSystemDefinition().equals( cellText ) ){
                String erModelDefinition = ERUtilities.getERModelDefinition() ;
                if( erModelDefinition != null ){
                    setCellText( cell , erModelDefinition );
                }
            }else if( ResourceManager.getEntityLogicalName().equals( cellText ) ){
                // Entity-level markers always use the first entry. On a per-entity sheet that is
                // the sheet's own entity; elsewhere it is the first entity of the whole set.
                setCellText( cell , ERUtilities.getEntityLogicalName((EREntity)entities.get(0)));
            }else if( ResourceManager.getEntityPhysicalName().equals( cellText ) ){
                setCellText( cell , ERUtilities.getEntityPhysicalName((EREntity)entities.get(0)));
            }else if( ResourceManager.getEntityAlias1().equals( cellText ) ){
                setCellText( cell , ERUtilities.getEntityAlias1((EREntity)entities.get(0)));
            }else if( ResourceManager.getEntityAlias2().equals( cellText ) ){
                setCellText( cell , ERUtilities.getEntityAlias2((EREntity)entities.get(0)));
            }else if( ResourceManager.getEntityKind().equals( cellText ) ){
                setCellText( cell , ERUtilities.getEntityKindName((EREntity)entities.get(0)));
            }else if( ResourceManager.getEntityDefinition().equals( cellText ) ){
                setCellText( cell , ERUtilities.getEntityDefinition((EREntity)entities.get(0)));
            }else if( ResourceManager.getDateVariable().equals( cellText ) ){
                // The current date, formatted as four-digit year, month and day separated by
                // slashes.
                Date date = new Date();
                setCellText( cell , 
                             new SimpleDateFormat("yyyy/MM/dd").format( date )) ; 
            }else if( ResourceManager.getEachEntityLogicalName().equals(cellText) 
                   || ResourceManager.getEachEntityPhysicalName().equals(cellText) 
                   || ResourceManager.getEachEntityAlias1().equals( cellText ) 
                   || ResourceManager.getEachEntityAlias2().equals( cellText ) 
                   || ResourceManager.getEachEntityKind().equals( cellText ) 
                   || ResourceManager.getEachEntityDefinition().equals( cellText ) ){    

                // Returns at once: the other cells of this row are filled by fillCellsForElement
                // for each entity, not by this loop. The depth is the number of "each" tokens in
                // the marker.
                return fillRowsForList( workbook, sheet, row , entities ,countEach(cellText) );
                
            }else if( ResourceManager.getEachAttributeLogicalName().equals(cellText) 
                   || ResourceManager.getEachAttributePhysicalName().equals(cellText) 
                   || ResourceManager.getEachAttributeAlias1().equals( cellText ) 
                   || ResourceManager.getEachAttributeAlias2().equals( cellText ) 
                   || ResourceManager.getEachAttributeDomain().equals( cellText ) 
                   || ResourceManager.getEachEntityDefinition().equals( cellText ) ){    
                // Attribute lists always expand over the first entity's attributes.
                return fillRowsForList( workbook, sheet, row, 
                            ERUtilities.getEntityAttributes((EREntity)entities.get(0)) ,
                            countEach(cellText) );  
            }else if( ResourceManager.getEntityTaggedValueKey().equals( cellText ) 
                   || ResourceManager.getEntityTaggedValueValue().equals( cellText ) ){    
                            
                // Tagged values come from the entity's SimpleUML counterpart, limited to the
                // user-defined ones.
                nextRowIndex = fillRowsForList( workbook, sheet, row,
                                ( (SimpleModelElement)SimpleUmlUtil.getSimpleUml( (EREntity)entities.get(0) ) ).getUserDefinedTaggedValues() ,
                                countEach(cellText) );
                
                // ▼　タグ化値の次の行を上下にスクロールを固定する
                if(   sheet.getPaneInformation() != null
                   && sheet.getPaneInformation().isFreezePane()){
                    // Example: if the last tagged-value row is 10, the freeze split is at row 15,
                    // so rows 0 to 14 stay fixed. This is done only when the template already had
                    // a freeze pane.
                    int nextRow = nextRowIndex + 3 + 2;
                    sheet.createFreezePane( 0 , nextRow );
                }
                return nextRowIndex;
            }
        }
        return row.getRowNum();
    }
    
    /**
     * Drops the first character, splits the rest on dots and counts tokens equal to "each".
     * Example: "Xa.each.b.each" gives tokens a, each, b, each, so the count is 2. Null or empty
     * text gives 0.
     */
    private int countEach( String templateText ){
        if( templateText==null || templateText.length()<1 ){
            return 0;
        }
        String[] tokens = templateText.substring(1).split("\\.");
        int count       = 0;
        for( int i=0; i < tokens.length; i++ ){
            if( "each".equals(tokens[i]) ){
                count++;
            }
        }
        return count;
    }
    
    /**
     * Fills one row per element and returns the number of the last row filled. Example: 3 elements
     * on row 5: copy to 6, fill 5; copy to 7, fill 6; fill 7; the method returns 7. An empty list
     * at depth 1 deletes the marker row, closes the gap and returns the row above. At deeper
     * levels an empty list leaves the row untouched.
     */
    private int fillRowsForList( HSSFWorkbook workbook , HSSFSheet sheet,HSSFRow row , List elements , int depth ){
        int nextRowNum = row.getRowNum();
        if( elements.isEmpty() && depth == 1  ){
            // The row is removed first, then the rows below shift up by one (a negative count) to
            // fill the gap.
            this.removeRow( sheet , row );
            this.shiftRowsDown( sheet , row , -1 );
            nextRowNum--;
        } 
 
        for( int index = 0; index < elements.size(); index++ ){
            UElement element = ( UElement )elements.get( index );
            if( index != elements.size()-1 ){
                // Every element except the last gets a fresh copy below it, so the marker row
                // remains available for the next element.
                insertCopyRow( sheet , row , depth , 1 );
            }
            nextRowNum = fillCellsForElement( workbook , sheet , row, element , index , depth );
            //繰り返し処理が必要な場合は元の行の次行を利用する
            row = sheet.getRow( nextRowNum + 1 );
            // Stops when no row exists after the filled block.
            if( row == null ){
                break;
            }
        }
        return nextRowNum;
    }
    
    private void removeRow( HSSFSheet sheet, HSSFRow row ){
        sheet.removeRow( row );
    }
    
    /**
     * Fills one row for one element, marker by marker. Every visited cell is collected so that
     * nested expansions can merge the earlier cells vertically. The row height is then set to fit
     * the tallest measured cell. The return value is the last row used, which is further down when
     * a nested list expanded.
     */
    private int fillCellsForElement( HSSFWorkbook workbook , HSSFSheet sheet, HSSFRow row , UElement element , int elementIndex , int depth ){
        int nextRowNum = row.getRowNum();
        List cells = new ArrayList();
        float maxHeight = 0f;
        Iterator iterator = row.cellIterator();
        while( iterator.hasNext() ) {
            HSSFCell cell    = (HSSFCell)iterator.next() ;
            cells.add( cell );
            String cellText  = cell.getRichStringCellValue().getString().trim();
            
            // 繰り返し処理の必要はどうかチェックする
            if( countEach(cellText) < depth){
                continue;
            }
            
            if( ResourceManager.getEachAttributeLogicalName().equals( cellText ) ){
                String logicalName =   ERUtilities.getAttributeLogicalName( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( logicalName ) );
            }else if( ResourceManager.getEachAttributePhysicalName().equals( cellText ) ){
                String physicalName =   ERUtilities.getAttributePhysicalName( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( physicalName ) );
            }else if( ResourceManager.getEachAttributeAlias1().equals( cellText ) ){
                String alias1 =   ERUtilities.getAttributeAlias1( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( alias1 ) );
            }else if( ResourceManager.getEachAttributeAlias2().equals( cellText ) ){   
                String alias2 =   ERUtilities.getAttributeAlias2( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( alias2 ) );
            }else if( ResourceManager.getEachAttributeDomain().equals( cellText ) ){   
                String domain =   ERUtilities.getAttributeDomain( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( domain ) ); 
            }else if( ResourceManager.getEachAttributePk().equals( cellText ) ){   
                String pk     =   ERUtilities.getAttributePK( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( pk ) );
            }else if( ResourceManager.getEachAttributeFk().equals( cellText ) ){   
                String fk     =   ERUtilities.getAttributeFK( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( fk ) );
            }else if( ResourceManager.getEachAttributeNotNull().equals( cellText ) ){   
                String notNull =   ERUtilities.getAttributeNotNull( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( notNull ) );
            }else if( ResourceManager.getEachAttributeReference().equals( cellText ) ){   
                String reference = ERUtilities.getAttributeReferEntity( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( reference ) );
            }else if( ResourceManager.getEachAttributeType().equals( cellText ) ){   
                String type      = ERUtilities.getAttributeType( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( type ) );
            }else if( ResourceManager.getEachAttributeLengthPrecision().equals( cellText ) ){   
                String length = ERUtilities.getAttributeLength( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( length ) );
            }else if( ResourceManager.getEachAttributeInitialValue().equals( cellText ) ){   
                String initVal = ERUtilities.getAttributeInitialValue( (ERAttribute)element );
                cell.setCellValue( new HSSFRichTextString( initVal ) );
            }else if( ResourceManager.getEachAttributeDefinition().equals( cellText ) ){   
                String definition = ERUtilities.getAttributeDefinition( (ERAttribute)element) ;   
                cell.setCellValue( new HSSFRichTextString( definition ) );
            }else if( ResourceManager.getEachEntityLogicalName().equals( cellText ) ){
                String logicalName = ERUtilities.getEntityLogicalName( (EREntity)element );
                cell.setCellValue( new HSSFRichTextString( logicalName ) );
                // setEntityHyperlink sets the cell formula again for EREntity elements, taking the
                // target sheet from useLogicalNames.
                cell.setCellFormula( buildHyperlinkFormula( logicalName , logicalName ));
               
                setEntityHyperlink( element , cell , logicalName ); 
            }else if( ResourceManager.getEachEntityPhysicalName().equals( cellText ) ){   
                String physicalName = ERUtilities.getEntityPhysicalName( (EREntity)element );
                cell.setCellValue( new HSSFRichTextString( physicalName ) );
                setEntityHyperlink( element , cell , physicalName ); 
            }else if( ResourceManager.getEachEntityAlias1().equals( cellText ) ){   
                String alias1 = ERUtilities.getEntityAlias1( (EREntity)element );
                cell.setCellValue( new HSSFRichTextString( alias1 ) );
                setEntityHyperlink( element , cell , alias1 ); 
            }else if( ResourceManager.getEachEntityAlias2().equals( cellText ) ){
                String alias2 = ERUtilities.getEntityAlias2( (EREntity)element );
                cell.setCellValue( new HSSFRichTextString( alias2 ) );
                setEntityHyperlink( element , cell , alias2 ); 
            }else if( ResourceManager.getEachEntityKind().equals( cellText ) ){
                String kind = ERUtilities.getEntityKindName( (EREntity)element ) ;
                cell.setCellValue( new HSSFRichTextString( kind ) );
                setEntityHyperlink( element , cell , kind ); 
            }else if( ResourceManager.getEachEntityDefinition().equals( cellText ) ){
                String definition = ERUtilities.getEntityDefinition( (EREntity)element) ;   
                cell.setCellValue( new HSSFRichTextString( definition ) );
                setEntityHyperlink( element , cell , definition ); 
            }else if( ResourceManager.getRowNumberVariable().equals( cellText ) ){
                // A 1-based position within the list being expanded.
                cell.setCellValue( new HSSFRichTextString( String.valueOf( elementIndex + 1 ) ) );
            }else if( ResourceManager.getEntityTaggedValueKey().equals( cellText ) ){
                String key   = ((UTaggedValue)element).getTag().getName();
                cell.setCellValue( new HSSFRichTextString( key ) );
            }else if( ResourceManager.getEntityTaggedValueValue().equals( cellText ) ){
                String value = ((UTaggedValue)element).getValue().getBody();
                cell.setCellValue( new HSSFRichTextString( value ) );
            }else if( ResourceManager.getEachEntityEachAttributeLogicalName().equals( cellText ) ){
                // When the depth equals the marker's count, this is the innermost level and the
                // element's text is written. Otherwise the entity's attributes are expanded from
                // this row down, and the other collected cells are merged down to the block's last
                // row.
                if( this.countEach( cellText )== depth ){
                    cell.setCellValue( new HSSFRichTextString( element.toString() ) );
                }else{
                    List attributes = ERUtilities.getEntityAttributes( (EREntity)element );
                    if( attributes.isEmpty() ){
                        cell.setCellValue( new HSSFRichTextString( "" ) );
                    }else{
                        nextRowNum = fillRowsForList( workbook,  sheet , row, attributes ,  countEach(cellText));
                        mergeCellsWithRow( sheet , row ,cells ,cell , nextRowNum ); 
                    }
                }
            }else if( ResourceManager.getEachEntityEachAttributeTaggedValue().equals( cellText ) ){
                // Same pattern as the attribute nesting above, but it expands the element's
                // user-defined tagged values.
                nextRowNum = fillNestedCell( workbook , sheet , row , element , depth , nextRowNum, cell , cellText , countEach(cellText) );
                mergeCellsWithRow( sheet , row ,cells ,cell , nextRowNum );
            }else if( ResourceManager.getEachAttributeTaggedValue().equals( cellText ) ){
                nextRowNum = fillNestedCell( workbook , sheet , row , element , depth , nextRowNum , cell , cellText , countEach(cellText) );
                mergeCellsWithRow( sheet , row ,cells ,cell , nextRowNum );
            }
            // Skipped cells are never measured because of the continue above.
            float height = measureCellHeight( workbook, sheet , row , cell );
            if( height > maxHeight ){
                maxHeight = height;
            }
        }
        row.setHeightInPoints( maxHeight );
        return nextRowNum;
    }
    
    /**
     * Estimates the height a cell's text needs. Lines are counted from newlines (a trailing
     * newline is not counted), plus one line per whole column width of overflow. Example: one
     * inner newline gives 2; a width ratio of 1.6 adds 1, giving 3; with a 10-point font the
     * result is 10 × 1.25 × 3 = 37.5. A count of 1 keeps the row's current height.
     */
    private float measureCellHeight( HSSFWorkbook workbook , HSSFSheet sheet , HSSFRow row , HSSFCell cell ){
        int numBrs = 1;
        HSSFRichTextString richText = cell.getRichStringCellValue();
        int length = richText.length();
        for( int i=0; i < length; i++ ){
            if( richText.getString().charAt(i)=='\n' && i!=(length - 1)){
                numBrs++;
            }
        }
        short fontStyle = cell.getCellStyle().getFontIndex();
        HSSFFont font = workbook.getFontAt( fontStyle );
        // Converts the cell's HSSF font into an AWT font so that TextMetrics can measure the
        // rendered width.
        Font f = SVTableUtils.makeFont(font);
        double w = TextMetrics.getStringWidth( f , richText.getString());
        double cw = 0d;
        // Only a merged region confined to this single row widens the available width.
        Region merged = findMergedRegion( sheet , row , cell );
        if( merged != null ){
            for( short i = merged.getColumnFrom(); i <= merged.getColumnTo(); i++ ){
                cw += sheet.getColumnWidth(i) * 8d;
            }
        }else{
            cw = sheet.getColumnWidth( cell.getCellNum() );
        }
        double temp = w / cw;
        if(temp>1){
            numBrs += (int)temp;    
        }
        if( numBrs == 1  ){
            return row.getHeightInPoints(); 
        }else{
            return (float)( font.getFontHeightInPoints() * 1.25 * ( double )numBrs );
        }
    }
    
    /**
     * Takes a snapshot of the regions, then returns the first one that spans this cell's column
     * and lies exactly on this row. A region covering several rows never matches.
     */
    private Region findMergedRegion( HSSFSheet sheet , HSSFRow row , HSSFCell cell ){
        List regions = new ArrayList();
        for( int index = 0; index < sheet.getNumMergedRegions(); index++ ){
            regions.add( sheet.getMergedRegionAt( index ) );
        }
        for( int index = 0; index < regions.size(); index++ ){
            Region region = ( Region )( regions.get( index ) );
            if(    region.getColumnFrom() <= cell.getCellNum() 
                        && cell.getCellNum() <= region.getColumnTo()
                        && row.getRowNum() == region.getRowFrom()
                        && row.getRowNum() == region.getRowTo() ){
                return region;
            }
        }
        return null;
    }
    
    /**
     * Attributes and tagged values get no link. For entities, the target name mirrors the sheet
     * titles from cloneSheetsPerEntity, and the visible text is the value passed in.
     */
    private void setEntityHyperlink( UElement element, HSSFCell cell , String sheetName ){
        if( ! ( element instanceof EREntity ) ) {
            return;
        }
        EREntity entity = (EREntity)element;
        String nameOfSheet = "";
        if( useLogicalNames ){
            nameOfSheet = ERUtilities.getEntityLogicalName( entity );
        }
        else{
            nameOfSheet = ERUtilities.getEntityPhysicalName( entity );
            if( nameOfSheet.trim().length() == 0 ){
                // The fallback name contains parentheses, so it is wrapped in single quotes to
                // form a valid sheet reference in the formula.
                nameOfSheet = "'("+ERUtilities.getEntityLogicalName( entity )
                                             + ")'";
            }
        }
        cell.setCellFormula(buildHyperlinkFormula( nameOfSheet , sheetName ));
    }
    
    private String buildHyperlinkFormula( String sheetName , String value ){
        // Example: sheet and value "Order" give HYPERLINK("#Order!A1", "Order"), jumping to cell
        // A1 of that sheet.
        return "HYPERLINK("+formulaText( "#"+sheetName+"!"+"A1" )+", "+formulaText( value )+")";
    }
    
    /**
     * Quotes text as a formula string: the formula parser takes no doubled quotes and no literal
     * longer than 255 characters, so a quote becomes CHAR(34) and longer text is joined from
     * pieces; a"b gives "a"&CHAR(34)&"b".
     */
    private String formulaText( String text ){
        StringBuffer literal = new StringBuffer( "\"" );
        // Counts the characters in the current literal piece. Both a quote and a split start a new
        // piece. Example: 600 characters with no quotes produce pieces of 255, 255 and 90.
        int run = 0;
        for( int i = 0; i < text.length(); i++ ){
            char c = text.charAt( i );
            if( c == '"' ){
                literal.append( "\"&CHAR(34)&\"" );
                run = 0;
                continue;
            }
            if( run == 255 ){
                literal.append( "\"&\"" );
                run = 0;
            }
            literal.append( c );
            run++;
        }
        return literal.append( '"' ).toString();
    }
    
    /**
     * Merges each collected cell, except the nested one, from this row down to lastRow within its
     * own column. Only cells to the left of the nested cell and the nested cell itself have been
     * collected at this point, so cells to its right are not merged.
     */
    private void mergeCellsWithRow( HSSFSheet sheet , HSSFRow row , List cells , HSSFCell except, int lastRow ){
        Iterator iterator = cells.iterator();
        while( iterator.hasNext() ){
            HSSFCell cell = (HSSFCell)iterator.next();
            if( !cell.equals( except ) ){
                sheet.addMergedRegion( new Region( row.getRowNum() , cell.getCellNum() , ( short ) lastRow , cell.getCellNum() ) );
            }
        }
    }
    
    /**
     * At the innermost level it writes the parent's text. Otherwise it expands the parent's
     * user-defined tagged values from this row down. An empty list clears the cell and returns
     * currentRow unchanged.
     */
    private int fillNestedCell( HSSFWorkbook workbook , HSSFSheet sheet , HSSFRow row , UElement parent , int depth , int currentRow , HSSFCell cell , String cellText , int countEach ){
        if(  countEach == depth ){
            cell.setCellValue( new HSSFRichTextString( parent.toString() ) );
        }else{
            List values = ( (SimpleModelElement)SimpleUmlUtil.getSimpleUml( parent ) ).getUserDefinedTaggedValues();
            if( values.isEmpty() ){
                cell.setCellValue( new HSSFRichTextString( "" ) );
            }else{
                currentRow = fillRowsForList( workbook,  sheet , row, values , countEach(cellText));
            }
        }
        return currentRow;
    }
    
    private void insertCopyRow( HSSFSheet sheet , HSSFRow row , int depth , int rows ){
        // The shift comes first so that the row below is free before the copy is written into it.
        this.shiftRowsDown( sheet , row , rows );
        this.copyRow( sheet , row , depth );
    }
    
    private void shiftRowsDown( HSSFSheet sheet , HSSFRow row , int rows ){
        // Moves every row after this one by the given count; a negative count moves them up.
        sheet.shiftRows( row.getRowNum() + 1 , sheet.getLastRowNum() , rows );
    }
    
    /**
     * Copies the style of every cell, but copies text only for markers with at least the current
     * depth. Outer-level cells in the copy stay blank and are later covered by merges. Single-row
     * merged regions of the source row are repeated on the new row.
     */
    private void copyRow( HSSFSheet sheet , HSSFRow row , int depth ){
        HSSFRow newRow       = sheet.createRow( row.getRowNum() + 1 );
        Iterator iterator  = row.cellIterator();
        while( iterator.hasNext() ){
            HSSFCell cell = (HSSFCell)iterator.next();
            HSSFCell newCell = null;
            newCell = newRow.createCell( cell.getCellNum() );
            newCell.setCellStyle( cell.getCellStyle() );
            HSSFRichTextString richTextString = cell.getRichStringCellValue();
            if( this.countEach(richTextString.getString())>=depth ){
                newCell.setCellValue( richTextString );
            }
        }
        //元の行の結合セルを新しい行にもコピーする。
        List regions = new ArrayList();
        // The region list is copied before regions are added, so the scan covers only the regions
        // that existed originally.
        for( int index = 0; index < sheet.getNumMergedRegions(); index++ ){
            regions.add( sheet.getMergedRegionAt( index ) );
        }
        for( int index = 0; index < regions.size(); index++ ){
            Region region = ( Region )( regions.get( index ) );
            if( region.getRowFrom() == row.getRowNum() && region.getRowTo() == row.getRowNum() ){
                sheet.addMergedRegion( new Region( row.getRowNum() + 1 , region.getColumnFrom() , ( short  )( row.getRowNum() + 1 ) , region.getColumnTo() ) );
            }
        }
    }
    
    /**
     * Text is read as rich text and trimmed, so markers match regardless of padding.
     */
    private String getTrimmedText( HSSFCell cell ){
        return cell.getRichStringCellValue().getString().trim() ;
    }

  
    private void setCellText( HSSFCell cell, String cellText ){
        cell.setCellValue( new HSSFRichTextString( cellText ) ); // ワークシートにセットする。
    }
   
    /**
     * Must be called before execute; the list is used as given.
     */
    public void setEntities(List entities){
        this.entities=entities;
    }


    /**
     * Runs only after a successful export. It reads the auto-open preference, builds a file URL
     * from the resolved output path and delegates to OpenURLCommand. A URL that cannot be formed
     * shows an error instead.
     */
    private void openExportedDocument(){
        boolean autoOpen =  AppContext.viewPreferences.getBooleanWithDefault(
                "ui.export_entity_report.open_document_after_export");
        if( !autoOpen ){
            return;
        }
        OpenURLCommand openURL = new OpenURLCommand();
        try{
            openURL.setUrl( new File( outputFilePath ).toURI().toURL() );
            openURL.execute();
        }catch( MalformedURLException e ){
            MessageView.showError("app", "tell_open_fail.message");
        }
    }
    
    /**
     * An empty or null path makes exportToFile fall back to the home-directory default.
     */
    public void setOutputFilePath( String trgFilePath ){
        this.outputFilePath = trgFilePath ;
    }
    /**
     * A workbook set here takes precedence over the template file path and is changed by the
     * export.
     */
    public void setTemplateWorkbook( HSSFWorkbook workbook ){
        this.workbook = workbook ;
    }
}
