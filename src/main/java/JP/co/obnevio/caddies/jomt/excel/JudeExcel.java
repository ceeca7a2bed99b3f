package JP.co.obnevio.caddies.jomt.excel;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The workbook of the Excel export. Each JudeExcelSheet made on it adds one sheet, in the order
 * they are made.
 */
public class JudeExcel {

	/**
	 * There is one workbook per export, and every sheet made on this object is added to it in
	 * creation order.
	 */
	private HSSFWorkbook workbook = new HSSFWorkbook();

	public HSSFWorkbook getWorkbook() {
		return workbook;
	}

	/**
	 * Writes the workbook as an Excel 97-2003 (.xls) file to the stream.
	 */
	public void write(OutputStream out) throws IOException {
		workbook.write(out);
	}
}
