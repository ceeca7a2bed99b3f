/*
 * Writes the template sheet of an HSSF export workbook from the item list given to setHeaders,
 * which must be called before write. A merged title row is added at row 0 only when the list
 * contains the project label. A header row at row 2 and a variable row at row 3 follow, with one
 * merged block per recognised item in list order. When freezeHeader is set, the rows above row 3
 * are frozen; row 1 is left empty.
 */
package unnamed;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * エクスポートファイルのテンプレートシートを作成するrenderer
 */
public class TemplateSheetWriter extends SheetWriterBase {

	/**
	 * エンティティリストのシート名
	 */
	public static final String entityListSheetName = getTemplateString("ui.export_entity.entity_list.sheet.name");

	/**
	 * Item order fixes the column order of the header blocks; the list must be set before write.
	 */
	private List entities;

	/**
	 * constructor<br>
	 * 
	 * @param workbook
	 *            HSSFWorkbook
	 * @param sheetName
	 *            String
	 */
	public TemplateSheetWriter(HSSFWorkbook workbook, String sheetName) {
		super(workbook, sheetName);
	}

	/**
	 * setter, エクスポート対象Entity項目のリスト
	 * 
	 * @param entities
	 *            List
	 */
	public void setHeaders(List entities) {
		this.entities = entities;
	}

	/**
	 * テンプレートシートを作成
	 */
	public void write() {
		// Columns default to width 2, so an item's visible width comes from how many columns its
		// block spans.
		this.sheet.setDefaultColumnWidth((short) 2);

		// entityList項目にプロジェクトが含まれる場合のみタイトル項目を作成
		for (int i = 0; i < entities.size(); i++) {
			if (entities.get(i).toString().equals(getLabel("ui.table.export.entity.header.project.label"))) {
				int start = 0;
				writeTitleRow(start);
				break;
			}
		}

		int start = 2;
		writeHeaders(start);

		if (freezeHeader) {
			// Freezing at row start + 1 = 3 keeps rows 0 to 2, the title and header rows, in view
			// while scrolling.
			this.sheet.createFreezePane(0, start + 1);
			// ウィンドウ枠の固定
		}
		finishSheet();
	}

	private void writeTitleRow(int start) {
		// The title block spans columns 0 to 3, and the variable block spans columns 4 to 15 of
		// the same row.
		HSSFRow row = createRow(start);
		styleTitleRow(row);
		styleVariableRow(row);
	}

	private void styleTitleRow(HSSFRow row) {
		HSSFCellStyle style = createStyle(createFont(true, false, false), HSSFCellStyle.ALIGN_LEFT,
				HSSFCellStyle.VERTICAL_CENTER, true);
		style.setBorderBottom(HSSFCellStyle.BORDER_THICK);

		HSSFCell cell = null;
		// Only cell 0 gets the title text; the other three cells carry the style for the merged
		// block 0–3.
		for (int ii = 0; ii < 4; ii++) {
			cell = createCell(row, ii);
			if (ii == 0) {
				setCellText(cell, getTemplateString("title.system.name"));
			}
			cell.setCellStyle(style);
		}
		cell = createCell(row, 3);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cell.setCellStyle(style);
		mergeRegion(row.getRowNum(), 0, row.getRowNum(), 3);
	}

	private void styleVariableRow(HSSFRow row) {
		HSSFCellStyle style = createStyle(createFont(false, false, false), HSSFCellStyle.ALIGN_LEFT,
				HSSFCellStyle.VERTICAL_TOP, false);
		style.setBorderBottom(HSSFCellStyle.BORDER_THICK);
		style.setWrapText(true);

		HSSFCell cell = null;
		// Twelve cells fill columns 4 to 15, but only column 4 gets the variable text. Wrapping
		// with top alignment lets that text run over lines in the merged area.
		for (int ii = 0; ii < 12; ii++) {
			cell = createCell(row, ii + 4);
			if (ii == 0) {
				setCellText(cell, getTemplateString("variable.system.name"));
			}
			cell.setCellStyle(style);
		}
		cell = createCell(row, 15);
		style.setBorderRight(HSSFCellStyle.BORDER_THICK);
		cell.setCellStyle(style);
		mergeRegion(row.getRowNum(), 4, row.getRowNum(), 15);
	}

	/**
	 * headerIndex++ puts the edit row directly below the header row. col advances by what
	 * writeHeaderCell returns for the edit row, so an item with no matching label adds no column.
	 * Only the last item gets the border flag. Spans: row number 1, names and aliases 5, kind 3,
	 * definition 12.
	 */
	private void writeHeaders(int headerIndex) {
		HSSFRow headerRow = createRow(headerIndex++);
		HSSFRow editRow = createRow(headerIndex);

		int col = 0;
		boolean isBorder = false;

		String columnHeader = null;

		// エクスポート対象として選択した項目に応じた列の生成
		for (int ii = 0; ii < entities.size(); ii++) {
			if (ii == entities.size() - 1) {
				isBorder = true;
			}
			columnHeader = entities.get(ii).toString();

			if (columnHeader.equals(getLabel("ui.table.export.entity.header.row.label"))) {
				writeHeaderCell(headerRow, true, col, 1, getTemplateString("title.row_number"), isBorder);
				col += writeHeaderCell(editRow, false, col, 1,
						getTemplateString("variable.row_number"), isBorder);

				// Right-aligns the row-number cell just written at col − 1. Starting at col 0 with
				// a return of 1, cell 0 is the one restyled.
				HSSFCellStyle attrStyle = editRow.getCell((short) (col - 1))
						.getCellStyle();
				setAlignment(attrStyle, HSSFCellStyle.ALIGN_RIGHT,
						HSSFCellStyle.VERTICAL_TOP);
			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.logical.label"))) {
				writeHeaderCell(headerRow, true, col, 5,
						getTemplateString("title.entity.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 5,
						getTemplateString("variable.each_entity.logical_name"), isBorder);

			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.physical.label"))) {
				writeHeaderCell(headerRow, true, col, 5,
						getTemplateString("title.physical.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 5,
						getTemplateString("variable.each_entity.physical_name"), isBorder);
			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.alias1.label"))) {
				writeHeaderCell(headerRow, true, col, 5,
						getTemplateString("title.alias1.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 5,
						getTemplateString("variable.each_entity.alias1"), isBorder);
			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.alias2.label"))) {
				writeHeaderCell(headerRow, true, col, 5,
						getTemplateString("title.alias2.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 5,
						getTemplateString("variable.each_entity.alias2"), isBorder);
			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.type.label"))) {
				writeHeaderCell(headerRow, true, col, 3,
						getTemplateString("title.entity.kind.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 3,
						getTemplateString("variable.each_entity.kind"), isBorder);

			} else if (columnHeader.equals(getLabel("ui.table.export.entity.header.definition.label"))) {
				writeHeaderCell(headerRow, true, col, 12,
						getTemplateString("title.definition.name"), isBorder);
				col += writeHeaderCell(editRow, false, col, 12,
						getTemplateString("variable.each_entity.definition"),
						isBorder);
			}
		}
	}
}
