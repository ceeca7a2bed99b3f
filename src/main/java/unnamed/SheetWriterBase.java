package unnamed;

import java.awt.Color;
import java.util.MissingResourceException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Base for writing one sheet of an HSSF workbook. Each font and style helper creates a new object
 * in the workbook on every call. Nothing is shared or cached.
 */
public abstract class SheetWriterBase {
  /** 文書 */
  private HSSFWorkbook workbook = null;

  /** シート */
  public HSSFSheet sheet = null;

  /** 背景色 */
  public Color backgroundColor;

  /** セル色配列 */
  public short[] fillColors = new short[2];

  public boolean freezeHeader;

  /**
   * 背景色を変更する。
   * 
   * @param color
   *          背景色
   */
  public void setBackground(Color color) {
    this.backgroundColor = color;

  }

  /**
   * Only a two-element array replaces the colours. Any other length is ignored and the old array
   * stays. The array is kept by reference, and only element 0 is read, by createStyle.
   */
  public void setSizes(short[] colors){
    if(colors.length==2){
      this.fillColors = colors;
    }
  }

  public void setFixupEnabled(boolean flag) {
    this.freezeHeader = flag;

  }

  /**
   * コンストラクタ
   * 
   * @param book 文書
   * @param sheetName シート名
   */
  public SheetWriterBase(HSSFWorkbook book, String sheetName) {
    workbook = book;
    // createSheet reads workbook, so workbook must be assigned first. With a null book, sheet
    // stays null.
    sheet = createSheet(sheetName);

  }

  /**
   * 新しいシートを作成する。
   * 
   * @param sheetName シート名
   * @return HSSFSheet シート
   */
  public HSSFSheet createSheet(String sheetName) {
    if (workbook == null) {
      return null;
    }

    HSSFSheet h = workbook.createSheet(sheetName);

    return h;

  }

  /**
   * 新しい行を作成する。
   * 
   * @param rowNumber 行番号
   * @return HSSFRow 行
   */
  public HSSFRow createRow(int rowNumber) {
    // Returns null when no sheet could be created, so callers must check the result.
    if (sheet == null) {
      return null;
    }

    // The row number is cast to short, so only values up to 32767 keep their meaning.
    HSSFRow r = sheet.createRow((short) rowNumber);

    return r;

  }

  /**
   * フォントを設定する。
   *
   * @param bold 太字の設定
   * @param underline 下線の設定
   * @param italic イタリックの設定
   * @return font
   */
  public HSSFFont createFont(boolean bold, boolean underline, boolean italic) {
    HSSFFont f = workbook.createFont();
    if (bold) {
      f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

    } else {
      f.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);

    }
    f.setColor(HSSFFont.COLOR_NORMAL);
    if (underline) {
      // Underlining uses the single accounting style, not plain single underline.
      f.setUnderline(HSSFFont.U_SINGLE_ACCOUNTING);

    } else {
      f.setUnderline(HSSFFont.U_NONE);

    }
    f.setItalic(italic);

    return f;

  }

  /**
   * セルフォントを設定する。
   *
   * @param f font
   * @param hAlignment 水平位置
   * @param vAlignment 垂直位置
   * @param fill 背景を塗りつぶす場合はtrue
   * @return セル書式
   */
  public HSSFCellStyle createStyle(HSSFFont f, short hAlignment, short vAlignment, boolean fill        ) {
    HSSFCellStyle c = workbook.createCellStyle();
    c.setFont(f);
    c.setAlignment(hAlignment);
    c.setVerticalAlignment(vAlignment);
    // The fill uses only fillColors[0], drawn as a solid foreground pattern.
    if (fill) {
      c.setFillForegroundColor(fillColors[0]);
      c.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

    }

    return c;

  }

  /**
   * 新しいセルを作成する。
   *
   * @param r 行
   * @param cellNum セル番号
   * @return HSSFCell セル
   */
  public HSSFCell createCell(HSSFRow r, int cellNum) {
    HSSFCell c = r.createCell((short) cellNum);

    return c;

  }

  /**
   * 複数のセルを結合する。
   * 
   * @param beforeRow 開始行
   * @param beforeCell 開始セル
   * @param afterRow 終了行
   * @param afterCell 終了セル
   */
  public void mergeRegion(int beforeRow, int beforeCell, int afterRow,
      int afterCell) {
    sheet.addMergedRegion(new Region(beforeRow, (short) beforeCell, afterRow,
        (short) afterCell));

  }

  /**
   * 文書の翻訳を行う。
   * 
   * @param str
   *          対象となる文字列
   * @return String 翻訳された文字列
   */
  public static String getTemplateString(String str) {
    try {
      // A key missing from the resources falls back to the key text itself.
      // getLabel does the same.
      return ResourceManager.getInstance().getString(str);
    } catch (MissingResourceException e) {
      return str;
    }

  }

  public static String getLabel(String str) {
    try {
      return ResourceManager.getInstance().getString(str);
    } catch (MissingResourceException e) {
      return str;
    }

  }

  /**
   * セル書式を作成し、複数のセルを結合する。
   * 
   * @param r 行
   * @param isFirst 太字・塗りつぶしの書式にする場合はtrue
   * @param beforeCell 開始セル
   * @param mergeCount 結合するセル数
   * @param s セルデータ
   * @param isFinal 右端の罫線を太線にする場合はtrue
   * @return mergeCount 結合したセル数
   */
  public int writeHeaderCell(HSSFRow r, boolean isFirst, int beforeCell,
      int mergeCount, String s, boolean isFinal) {
    // Every cell in the span gets the same style, and only the first cell gets the text.
    // mergeCount must be at least 1, since with 0 the loop leaves c null. Example: beforeCell 2
    // and mergeCount 3 fill cells 2 to 4 and merge columns 2 to 4.
    HSSFCellStyle h = createBorderedStyle(isFirst);
    HSSFCell c = null;
    for (int i = 0; i < mergeCount; i++) {
      c = createCell(r, i + beforeCell);

      if (i == 0) {
        setCellText(c, s);

      }
      c.setCellStyle(h);

    }
    // For a span wider than one, the last cell is fetched again through createCell before it gets
    // the right-edge style.
    if (mergeCount != 1) {
      int afterCell = beforeCell + mergeCount - 1;
      c = createCell(r, afterCell);

    }
    // The last cell gets its own style so that only it carries the thick or thin right border.
    HSSFCellStyle ch = createBorderedStyle(isFirst);
    if (isFinal) {
      ch.setBorderRight(HSSFCellStyle.BORDER_THICK);
    } else {
      ch.setBorderRight(HSSFCellStyle.BORDER_THIN);

    }
    c.setCellStyle(ch);

    // 複数セル結合
    int beforeRowNum = r.getRowNum();
    mergeRegion(beforeRowNum, beforeCell, beforeRowNum, beforeCell +
        mergeCount - 1);

    return mergeCount;
  }

  /**
   * セル書式を作成する。
   * 
   * @param isAttribute
   *          太字・塗りつぶしの書式にする場合はtrue
   * @return HSSFCellStyle セル書式
   */
  public HSSFCellStyle createBorderedStyle(boolean isAttribute) {
    // The header form is bold, filled, vertically centred, with a thick top border. The body form
    // is plain, top-aligned and wrapped, with thin top and bottom borders.
    HSSFCellStyle cs = null;
    HSSFFont fs = null;

    if (isAttribute) {
      fs = createFont(true, false, false);
      cs = createStyle(fs, HSSFCellStyle.ALIGN_LEFT,
          HSSFCellStyle.VERTICAL_CENTER, true);
      cs.setBorderTop(HSSFCellStyle.BORDER_THICK);
      cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    } else {
      fs = createFont(false, false, false);
      cs = createStyle(fs, HSSFCellStyle.ALIGN_LEFT,
          HSSFCellStyle.VERTICAL_TOP, false);
      cs.setBorderTop(HSSFCellStyle.BORDER_THIN);
      cs.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      cs.setWrapText(true);

    }
    return cs;

  }

  /**
   * セルの書式を設定する。
   * 
   * @param cs セル書式
   * @param hAlignment
   *          水平位置
   * @param vAlignment
   *          垂直位置
   */
  public void setAlignment(HSSFCellStyle cs, short hAlignment,
      short vAlignment) {
    cs.setAlignment(hAlignment);
    cs.setVerticalAlignment(vAlignment);

  }

  /**
   * テキストの折り返しを設定する。
   * @param cs セル書式
   * @param isWrapText 折り返しを行う場合はtrue
   */
  public void setWrapText(HSSFCellStyle cs, boolean isWrapText) {
    cs.setWrapText(isWrapText);

  }

  /**
   * セルに文字列を設定する。
   *
   * @param c セル
   * @param s 設定する文字列
   */
  public void setCellText(HSSFCell c, String s) {
    c.setCellValue(new HSSFRichTextString(s));

  }

  public void finishSheet() {
    HSSFPrintSetup setup = sheet.getPrintSetup();
    sheet.setAutobreaks(true);
    // Fit height 0 leaves the number of pages down unconstrained, while the width is fitted to one
    // page. The sheet prints landscape on A4.
    setup.setFitHeight((short) 0);
    setup.setFitWidth((short)1);

    setup.setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
    setup.setLandscape(true);

  }

}
