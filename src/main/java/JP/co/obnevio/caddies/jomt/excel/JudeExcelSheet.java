package JP.co.obnevio.caddies.jomt.excel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import unnamed.EntityStore;
import unnamed.PropertyPanel;

/**
 * One sheet of the Excel export: a bold header row (createColumns), then one row for each element
 * of its kind in the project (fillSheet). The elements are found by walking the project model's
 * namespaces in their order; ER models are left out, the entity report covers them.
 */
public abstract class JudeExcelSheet {

	private HSSFWorkbook workbook;

	private HSSFSheet sheet;

	/** The next row to write. */
	private int rowIndex = 0;

	public JudeExcelSheet(JudeExcel excel, String sheetName) {
		workbook = excel.getWorkbook();
		// The sheet joins the workbook here, so the order of sheets follows the order of
		// constructor calls.
		sheet = workbook.createSheet(sheetName);
	}

	/**
	 * The column titles, left to right.
	 */
	protected abstract String[] getColumnNames();

	/**
	 * The cells of the element's row, in the order of getColumnNames; null when the element is
	 * not of this sheet's kind.
	 */
	protected abstract String[] getRow(UModelElement element);

	/**
	 * Writes the header row.
	 */
	public void createColumns() {
		// One bold, underlined style is shared by all header cells. Call this before fillSheet, or
		// the header lands below the data.
		HSSFFont font = workbook.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle style = workbook.createCellStyle();
		style.setFont(font);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		String[] names = getColumnNames();
		HSSFRow row = sheet.createRow(rowIndex++);
		for (int i = 0; i < names.length; i++) {
			HSSFCell cell = row.createCell((short) i);
			cell.setCellValue(new HSSFRichTextString(names[i]));
			cell.setCellStyle(style);
			// Width is counted in 1/256 of a character, so 20 * 256 makes each column 20
			// characters wide.
			sheet.setColumnWidth((short) i, (short) (20 * 256));
		}
	}

	/**
	 * Writes a row for each element of this sheet's kind in the document's project model.
	 */
	public void fillSheet(EntityStore document) {
		List elements = new ArrayList();
		// The whole model is gathered before any row is written. The "ProjectModel" entry must be
		// a UModelElement, or the cast fails.
		collect((UModelElement) document.getEntry("ProjectModel"), elements);
		for (int i = 0; i < elements.size(); i++) {
			String[] values = getRow((UModelElement) elements.get(i));
			// Elements of another kind give null and take no row, so the rows stay without gaps.
			if (values == null) {
				continue;
			}
			HSSFRow row = sheet.createRow(rowIndex++);
			for (int j = 0; j < values.length; j++) {
				// A null value is written as an empty cell.
				row.createCell((short) j).setCellValue(
						new HSSFRichTextString(values[j] == null ? "" : values[j]));
			}
		}
	}

	/**
	 * Adds the element and, for a namespace, what it owns (depth first), then the features of a
	 * classifier. ER models and what they hold are skipped.
	 */
	private void collect(UModelElement element, List elements) {
		// This is checked before adding, so neither an ER model nor anything under it ever reaches
		// getRow.
		if (element instanceof UModel && SimpleModel.isERModel((UModel) element)) {
			return;
		}
		elements.add(element);
		if (element instanceof UNamespace) {
			List owned = ((UNamespace) element).getAllOwnedElements();
			for (int i = 0; i < owned.size(); i++) {
				// Features are skipped here so that they enter the list only through the
				// classifier's feature lists below.
				if (owned.get(i) instanceof UModelElement && !(owned.get(i) instanceof UFeature)) {
					collect((UModelElement) owned.get(i), elements);
				}
			}
		}
		if (element instanceof UClassifier) {
			UClassifier classifier = (UClassifier) element;
			// Features are added without recursion, after all of the classifier's owned elements,
			// structural ones first.
			elements.addAll(classifier.getStructuralFeatures());
			elements.addAll(classifier.getBehavioralFeatures());
		}
	}

	/**
	 * The path of the element's namespaces below the project model, "a::b".
	 */
	protected static String namespaceOf(UModelElement element) {
		return PropertyPanel.getNamespacePath(element);
	}

	protected static String nameOf(UModelElement element) {
		// A missing owner or type gives an empty cell rather than an exception.
		return element == null ? "" : element.getNameString();
	}
}
