/*
 * Read-only Swing table that shows the items of a use case description template, one row per item.
 * Column headers are translated once, when the class loads. fillRow finds each cell by matching
 * those header strings, so every item field lands in its named column whatever its position.
 * loadTemplate sizes the model to the template and fills every row, while appendRow grows the
 * model by one and fills the new last row. The initial-value column exists only when the
 * template's show-init-value setting is on.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;

import java.util.Iterator;
import java.util.MissingResourceException;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class DescriptionTemplateTable extends JTable {
		
		/**
		 * If a header key has no resource, the key itself becomes the header text.
		 */
		private static final String itemHeader=translate("projectview.table.header.item.label");
		private static final String labelHeader=translate("projectview.table.header.label.label");
		private static final String typeHeader=translate("projectview.table.header.type.label");
		private static final String initialValueHeader=translate("projectview.table.header.initial_value.label");
		private static final String initialHeightHeader=translate("projectview.table.header.initial_height.label");
		private static final String descriptionHeader=translate("projectview.table.header.description.label");

    public DescriptionTemplateTable() {
        super();

        String[] columnHeaders;
        // When shown, initial value sits between initial height and description. The flag is read
        // once here, so it fixes the columns for this table.
        if (UCDescriptionTemplate.isShowInitValue()) {
            columnHeaders = new String[] { itemHeader,
                    labelHeader, typeHeader,
                    initialHeightHeader, initialValueHeader, 
                    descriptionHeader };
        } else {
            columnHeaders = new String[] { itemHeader,
            		labelHeader, typeHeader,
                    initialHeightHeader,
                    descriptionHeader };
        }

        DefaultTableModel model = new DefaultTableModel(null, columnHeaders) {
            // All cells are read-only, so content changes only through the methods below.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };

        setModel(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void loadTemplate(UCDescriptionTemplate template) {
        DefaultTableModel model = (DefaultTableModel) getModel();
        // Rows are sized before filling so that every setValueAt index exists. Rows are then
        // filled in the template's iteration order.
        model.setRowCount(template.size());

        int i = 0;
        for (Iterator iter = template.getAllTemplateItems(); iter.hasNext();) {
            UCDescriptionTemplateItem item = (UCDescriptionTemplateItem) iter.next();
            fillRow(item, i++);
        }

    }

    public void fillRow(UCDescriptionTemplateItem item, int rowIndex) {
        setValueAt(item.getKey(), rowIndex, findColumn(itemHeader));
        // The type cell shows a translated label whose key is built from the item's option. If no
        // translation exists, the raw key is shown.
        setValueAt(translate("ui.usecase_description_template_dialog.option." + item.getOption() + ".label"),
                rowIndex, findColumn(typeHeader));
        setValueAt(item.getLabel(), rowIndex, findColumn(labelHeader));
        if (UCDescriptionTemplate.isShowInitValue())
        {
            setValueAt(item.getInitialValue(), rowIndex, findColumn(initialValueHeader));
        }
        setValueAt(String.valueOf(item.getInitialLineHeight()), rowIndex,
                findColumn(initialHeightHeader));
        setValueAt(item.getDescription(), rowIndex, findColumn(descriptionHeader));
    }

    public void appendRow(UCDescriptionTemplateItem item) {
        DefaultTableModel model = (DefaultTableModel) getModel();
        // For example, with 3 rows the count becomes 4 and the item fills index 3.
        int nextLine = model.getRowCount() + 1;
        model.setRowCount(nextLine);
        fillRow(item, nextLine - 1);
    }

    /**
     * Finds a column by its header text and returns the first match, or -1 when no header matches.
     */
    private int findColumn(String columnName) {
        int foundIdx = -1;
        for (int colCnt = 0; colCnt < getColumnCount(); colCnt++) {
            if (getColumnName(colCnt).equals(columnName)) {
                foundIdx = colCnt;
                break;
            }
        }
        return foundIdx;
    }
    
    private static String translate(String key) {
        try {
            return  ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
