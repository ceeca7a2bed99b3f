/*
 * Builds one sheet as template strings: first a block of label/value rows for the entity, then,
 * three rows lower, a two-row attribute header. writeSheet drives the order, and the entities and
 * attributes lists must be set before it runs. Each list item's toString is compared with
 * localized labels from getLabel, so the lists choose which rows or columns appear and in what
 * order. Every range of cells is made by formatRowRange, which creates the cells, styles them
 * through createCellStyle and merges them into one region. The sheet, the freezeHeader flag and
 * finishSheet come from SheetWriterBase.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ErSheetWriter extends SheetWriterBase {
    /**
     * Fetched once, when the class loads, through getTemplateString.
     */
    public static final String entityLogicalNameKey = getTemplateString("variable.each_entity.logical_name"); //$NON-NLS-1$

    public static final String entityPhysicalNameKey = getTemplateString("variable.each_entity.physical_name"); //$NON-NLS-1$

    /**
     * Items whose toString decides, in list order, which entity rows writeEntityRows writes;
     * unmatched items are skipped.
     */
    private List entities;

    /**
     * Items whose toString decides, left to right, which attribute header columns
     * writeAttributeHeaders writes; unmatched items take no columns.
     */
    private List attributes;

    public void setEntities(List entitiesToUse) {
        this.entities = entitiesToUse;
    }

    public void setAttributes(List attributesToUse) {
        this.attributes = attributesToUse;
    }

    public ErSheetWriter(HSSFWorkbook workbook, String sheetName) {
        super(workbook, sheetName);
    }

    /**
     * Entity rows are written first because their returned row count sets where the attribute
     * header goes; the freeze pane needs that same row.
     */
    public void writeSheet() {
        // Columns are kept narrow, and wider cells are made by merging runs of columns; for
        // example, a value area spans columns 4 to 28.
        this.sheet.setDefaultColumnWidth((short) 2);

        int startRowNumber = 0;

        // writeEntities returns the next free row, and adding 3 leaves three empty rows; if the
        // entity block fills rows 0 to 4, it returns 5 and the header label row lands on 8.
        startRowNumber = writeEntities(startRowNumber) + 3;

        writeAttributeHeaders(startRowNumber);

        // The split is one row past the label row, so every row down to and including the label
        // row stays in view while scrolling; with a label row at 8, the split is at 9.
        if (freezeHeader) {
            this.sheet.createFreezePane(0, startRowNumber + 1);
        }

        finishSheet();
    }

    private int writeEntities(int rowNumber) {
        int resultRowNo = writeEntityRows(rowNumber);

        return resultRowNo;
    }

    private void writeTaggedValueRow(int rowNumber) {
        writeKeyValueRow(rowNumber, getTemplateString("variable.entity.each_tagged_value.key"),
                getTemplateString("variable.entity.each_tagged_value.value"));
    }

    /**
     * Writes one row with a label area in columns 0 to 3 and a wrapping value area in columns 4 to
     * 28 whose last cell gets the right-edge border.
     */
    private void writeKeyValueRow(
            int rowNumber, String labelText, String valueText) {
        HSSFRow row = createRow(rowNumber);

        formatRowRange(row, true, 0, 4, true, false);

        setCellText(row.getCell((short) 0), labelText);

        formatRowRange(row, false, 4, 25, true, true);

        setCellText(row.getCell((short) 4), valueText);
        setWrapText(row.getCell((short) 4).getCellStyle(), true);
    }

    /**
     * Writes four rows, merging the label area (columns 0 to 3) and the value area (columns 4 to
     * 28) each across all four rows; only the first row gets text.
     */
    private void writeDefinitionRows(int rowNumber) {
        HSSFRow definitionTitleRow = createRow(rowNumber++);
        HSSFRow definitionRow1 = createRow(rowNumber++);
        HSSFRow definitionRow2 = createRow(rowNumber++);
        // rowNumber is not incremented here, so it ends on the fourth row, and rowNumber - 3 is
        // the first; starting at 5, rows 5 to 8 are used.
        HSSFRow definitionRow3 = createRow(rowNumber);

        formatRowRange(definitionTitleRow, true, 0, 4, false, false);
        formatRowRange(definitionRow1, true, 0, 4, false, false);
        formatRowRange(definitionRow2, true, 0, 4, false, false);
        formatRowRange(definitionRow3, true, 0, 4, false, false);
        setCellText(definitionTitleRow.getCell((short) 0), getTemplateString("title.definition.name"));

        // Starting at 5, this merges rows 5 to 8 over columns 0 to 3.
        mergeRegion(rowNumber - 3, 0, rowNumber, 3);

        formatRowRange(definitionTitleRow, false, 4, 25, false, true);
        formatRowRange(definitionRow1, false, 4, 25, false, true);
        formatRowRange(definitionRow2, false, 4, 25, false, true);
        formatRowRange(definitionRow3, false, 4, 25, false, true);

        setCellText(definitionTitleRow.getCell((short) 4), getTemplateString("variable.entity.definition"));

        setWrapText(definitionTitleRow.getCell((short) 4).getCellStyle(), true);

        // Starting at 5, this merges rows 5 to 8 over columns 4 to 28, matching the value ranges
        // formatted above.
        mergeRegion(rowNumber - 3, 4, rowNumber, 28);
    }

    private void writeKindRow(int rowNumber) {
        writeLabelRow(rowNumber, getTemplateString("title.entity.kind.name"), getTemplateString("variable.entity.kind"));
    }

    /**
     * Writes one label/value row in the same column layout as writeKeyValueRow, with the value
     * cell set to wrap.
     */
    private void writeLabelRow(int rowNumber, String labelText, String value) {
        HSSFRow row = createRow(rowNumber);

        formatRowRange(row, true, 0, 4, false, false);

        setCellText(row.getCell((short) 0), labelText);

        formatRowRange(row, false, 4, 25, false, true);

        setCellText(row.getCell((short) 4), value);
        setWrapText(row.getCell((short) 4).getCellStyle(), true);
    }

    /**
     * Walks the entities list and writes one row per matched label (four for the definition),
     * moving y past each. The rows for the logical name, physical name and two aliases are kept so
     * that their column-0 titles can be merged at the end. If a label repeats, each match writes a
     * row, but only the last one is kept for merging.
     */
    private int writeEntityRows(int rowNumber) {
        int y = rowNumber;

        // Each stays null when its label is absent from the entities list; null rows are left out
        // of the merge.
        HSSFRow logicalNameRow = null;
        HSSFRow physicalNameRow = null;
        HSSFRow alias1Row = null;
        HSSFRow alias2Row = null;

        for (int i = 0; i < entities.size(); i++) {
            String attribute = entities.get(i).toString();

            if (attribute.equals(getLabel("ui.table.export.entity.header.logical.label"))) { //$NON-NLS-1$
                logicalNameRow = writeEntityRow(logicalNameRow, y++,
                        getTemplateString("title.logic.name"),
                        getTemplateString("variable.entity.logical_name"));
            } else if (attribute
                    .equals(getLabel("ui.table.export.entity.header.physical.label"))) { //$NON-NLS-1$
                physicalNameRow = writeEntityRow(physicalNameRow, y++,
                        getTemplateString("title.physical.name"),
                        getTemplateString("variable.entity.physical_name"));
            } else if (attribute.equals(getLabel("ui.table.export.entity.header.alias1.label"))) { //$NON-NLS-1$
                alias1Row = writeEntityRow(alias1Row, y++, getTemplateString("title.alias1.name"),
                        getTemplateString("variable.entity.alias1"));
            } else if (attribute.equals(getLabel("ui.table.export.entity.header.alias2.label"))) { //$NON-NLS-1$
                alias2Row = writeEntityRow(alias2Row, y++, getTemplateString("title.alias2.name"),
                        getTemplateString("variable.entity.alias2"));
            } else if (attribute.equals(getLabel("ui.table.export.entity.header.type.label"))) { //$NON-NLS-1$
                writeKindRow(y++);
            } else if (attribute
                    .equals
                    (getLabel("ui.table.export.entity.header.definition.label"))) { //$NON-NLS-1$
                writeDefinitionRows(y);
                // The definition block fills four rows, so y moves by 4 rather than 1.
                y = y + 4;
            } else if (attribute
                    .equals(getLabel("ui.table.export.entity.header.taggedvalue.label"))) { //$NON-NLS-1$
                writeTaggedValueRow(y++);
            }
        }

        // Called after the loop, because the merge needs every name row to exist first.
        mergeEntityNameCells(logicalNameRow, physicalNameRow, alias1Row, alias2Row);

        // The first row after the entity block, which writeSheet uses to place the attribute
        // header.
        return y;
    }

    /**
     * Lays one row out in three areas: columns 0 to 3 for the shared title that
     * mergeEntityNameCells fills, columns 4 to 6 (offsetX - x = 3 columns) for the label, and
     * columns 7 to 28 for the value. It returns the new row so that the caller can keep it for
     * merging.
     */
    private HSSFRow writeEntityRow(HSSFRow row, int rowNumber, String labelText, String valueText) {
        int x = 4;
        int offsetX = x + 3;

        HSSFRow newRow = createRow(rowNumber);

        formatRowRange(newRow, true, 0, x, false, false);
        formatRowRange(newRow, true, x, offsetX - x, false, false);

        setCellText(newRow.getCell((short) x), labelText);

        formatRowRange(newRow, false, offsetX, 22, false, true);
        setCellText(newRow.getCell((short) offsetX), valueText);
        setWrapText(newRow.getCell((short) offsetX).getCellStyle(), true);

        return newRow;
    }

    /**
     * Writes the same title into column 0 of each name row that exists, then merges columns 0 to 3
     * across those rows only if they are consecutive on the sheet.
     */
    private void mergeEntityNameCells(
            HSSFRow logicalNameRow, HSSFRow physicalNameRow, HSSFRow alias1Row, HSSFRow alias2Row) {
        HSSFRow firstRow = null;
        boolean row = true;

        List rows = new ArrayList();

        // nullの場合は行を表示しないので、結合範囲から除く。
        if (logicalNameRow != null) {
            rows.add(logicalNameRow);
            setCellText(logicalNameRow.getCell((short) 0), getTemplateString("title.entity.name")); //$NON-NLS-1$
        }

        if (physicalNameRow != null) {
            rows.add(physicalNameRow);
            setCellText(physicalNameRow.getCell((short) 0), getTemplateString("title.entity.name")); //$NON-NLS-1$
        }

        if (alias1Row != null) {
            rows.add(alias1Row);
            setCellText(alias1Row.getCell((short) 0), getTemplateString("title.entity.name")); //$NON-NLS-1$
        }

        if (alias2Row != null) {
            rows.add(alias2Row);
            setCellText(alias2Row.getCell((short) 0), getTemplateString("title.entity.name")); //$NON-NLS-1$
        }

        firstRow = findTopRow(rows);

        // Checks that the rows from the top row downward, one for each collected row, are all in
        // the list. For example, with rows 0, 1 and 3 the check reaches row 2, finds it missing
        // and blocks the merge.
        for (int x = 0; x < rows.size(); x++) {
            if (!rows.contains(this.sheet.getRow(firstRow.getRowNum() + x))) {
                row = false;
            }
        }

        // When no name row was written, rows is empty and firstRow is null. The loop above does
        // not run for an empty list, and this size check keeps firstRow from being used.
        if (rows.size() > 0 && row) {
            mergeRegion(firstRow.getRowNum(), 0, firstRow.getRowNum()
                    + rows.size() - 1, 3);
        }
    }

    /**
     * Returns the row with the smallest row number, or null for an empty list.
     */
    private HSSFRow findTopRow(List rows) {
        int topRowNumber = Integer.MAX_VALUE;
        HSSFRow topRow = null;

        for (int i = 0; i < rows.size(); i++) {
            HSSFRow row = (HSSFRow) rows.get(i);
            if (row.getRowNum() < topRowNumber) {
                topRowNumber = row.getRowNum();
                topRow = row;
            }
        }

        return topRow;
    }

    /**
     * Writes a label row and a value row below it. Each matched attribute takes the same span in
     * both rows, and colNum moves right by the span that writeHeaderCell returns for the value
     * row. For example, the row number (1), logical name (5) and PK (1) take columns 0, 1 to 5,
     * and 6.
     */
    private void writeAttributeHeaders(int rowNumber) {
        HSSFRow labelRow = createRow(rowNumber++);
        HSSFRow valueRow = createRow(rowNumber);
        int colNum = 0;

        boolean isTopTD = false;
        for (int i = 0; i < attributes.size(); ++i) {
            int cellSpan = 0;

            // Only the last attribute in the list gets true, whatever its kind.
            if (i == attributes.size() - 1) {
                isTopTD = true;
            } else {
                isTopTD = false;
            }
            String attr = attributes.get(i).toString();

            if (attr.equals(getLabel("ui.table.export.attribute.header.row.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 1, getTemplateString("title.row_number"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 1, getTemplateString("variable.row_number"), isTopTD);
                // colNum + cellSpan - 1 is the last cell of the span just written, so the
                // alignment is applied to that cell's style.
                HSSFCell cell = valueRow.getCell((short) (colNum + (cellSpan - 1)));
                setAlignment(cell.getCellStyle(), (short) 3, (short) 0);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.logical.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 5, getTemplateString("title.attribute.logic.name"),
                        isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 5,
                        getTemplateString("variable.each_attribute.logical_name"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.physical.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 5,
                        getTemplateString("title.attribute.physical.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 5,
                        getTemplateString("variable.each_attribute.physical_name"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.alias1.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 5, getTemplateString("title.alias1.name"),
                        isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 5,
                        getTemplateString("variable.each_attribute.alias1"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.alias2.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 5, getTemplateString("title.alias2.name"),
                        isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 5,
                        getTemplateString("variable.each_attribute.alias2"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.domain.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 4, getTemplateString("title.attribute.domain.name"),
                        isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 4,
                        getTemplateString("variable.each_attribute.domain"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.pk.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 1, getTemplateString("title.attribute.pk.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 1, getTemplateString("variable.each_attribute.pk"), isTopTD);
                HSSFCell cell = valueRow.getCell((short) (colNum + (cellSpan - 1)));
                setAlignment(cell.getCellStyle(), (short) 2, (short) 0);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.fk.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 1, getTemplateString("title.attribute.fk.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 1, getTemplateString("variable.each_attribute.fk"), isTopTD);
                HSSFCell cell = valueRow.getCell((short) (colNum + (cellSpan - 1)));
                setAlignment(cell.getCellStyle(), (short) 2, (short) 0);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.nn.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 1, getTemplateString("title.attribute.nn.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 1, getTemplateString("variable.each_attribute.notnull"), isTopTD);
                HSSFCell cell = valueRow.getCell((short) (colNum + (cellSpan - 1)));
                setAlignment(cell.getCellStyle(), (short) 2, (short) 0);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.ref.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 6, getTemplateString("title.attribute.ref.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 6, getTemplateString("variable.each_attribute.reference"),
                        isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.type.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 4, getTemplateString("title.attribute.type.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 4, getTemplateString("variable.each_attribute.type"),
                        isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.length_Precision.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 4, getTemplateString("title.attribute.length_presicion.name"),
                        isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 4,
                        getTemplateString("variable.each_attribute.length_prisicion"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.initialvalue.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 4,
                        getTemplateString("title.attribute.initialvalue.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 4,
                        getTemplateString("variable.each_attribute.initial_value"), isTopTD);
            } else if (attr.equals(getLabel("ui.table.export.attribute.header.definition.label"))) { //$NON-NLS-1$
                writeHeaderCell(labelRow, true, colNum, 12, getTemplateString("title.definition.name"), isTopTD);
                cellSpan = writeHeaderCell(valueRow, false, colNum, 12, getTemplateString("variable.each_attribute.definition"),
                        isTopTD);
            }

            // An attribute that matched no label leaves cellSpan at 0, so the next column starts
            // at the same place.
            colNum += cellSpan;
        }
    }

    /**
     * Creates cells x to x + cols - 1 in row, gives all but the last one shared style, gives the
     * last one its own style with right and bottom borders, and merges the range. For example, x =
     * 4 and cols = 25 cover columns 4 to 28.
     */
    private void formatRowRange(HSSFRow row, boolean isLabel, int x, int cols, boolean title,
            boolean isRight) {
        HSSFCell cell = null;
        HSSFCellStyle cellStyle = createCellStyle(isLabel, title);

        for (int i = 0; i < cols - 1; i++) {
            cell = createCell(row, x + i);
            cell.setCellStyle(cellStyle);
        }

        if (cols != 1) {
            cell = createCell(row, x + cols - 1);
        }
        // A fresh style is made so that the border changes below reach only the last cell, not the
        // style shared by the cells before it.
        cellStyle = createCellStyle(isLabel, title);
        // isRight picks a different right-border value for the outer edge of a row than for inner
        // edges.
        if (isRight) {
            cellStyle.setBorderRight((short) 5);
        } else {
            cellStyle.setBorderRight((short) 1);
        }
        cellStyle.setBorderBottom((short) 1);
        cell.setCellStyle(cellStyle);

        // The merged region covers the row's cells from x to x + cols - 1, so only the first
        // cell's text shows.
        mergeRegion(row.getRowNum(), x, row.getRowNum(), x + cols - 1);
    }

    /**
     * セルのスタイルを作成します。
     * 
     * @param labelOrValueCell
     *            項目の場合true、値の場合false
     * @param labelCell
     *            表題セルの場合true、そうでない場合false
     * @return セルのスタイル
     */
    public HSSFCellStyle createCellStyle(boolean labelOrValueCell,
            boolean labelCell) {
        // Only labelOrValueCell decides the font and the style arguments; both kinds of style get
        // the same top and bottom borders.
        HSSFCellStyle cellStyle;

        if (labelOrValueCell) {
            cellStyle = createStyle(createFont(true, false, false),
                    (short) 1, (short) 1, true);
        } else {
            cellStyle = createStyle(createFont(false, false, false),
                    (short) 1, (short) 0, false);
        }
        cellStyle.setBorderBottom((short) 1);
        cellStyle.setBorderTop((short) 1);
        return cellStyle;
    }
}
