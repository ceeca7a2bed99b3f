/*
 * Shows a list of data types in a five-column table: the classifier itself, its length and
 * precision options, its default length and its description. Each row is filled from the
 * classifier's simple-UML view, and length and precision are shown as the combo option whose
 * stored value matches. One editable combo is set as the editor of columns 1 and 2. Its action
 * listener writes the chosen text into a per-classifier String array in the overrides map, which
 * callers read through getOverrides. Headers are localized once, and columns are found later by
 * their header text.
 */
package unnamed;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * データ型一覧のテーブルです。
 */
public class DataTypeTable extends JTable {

    /**
     * Resolved once when the class loads. If a key is missing, the key itself becomes the header;
     * indexOfColumn and the combo listener still match because they compare against these same
     * strings.
     */
    private static final String datatypeNameHeader = localize("er_datatype.table.header.datatype_name.label");
    private static final String lengthHeader = localize("er_datatype.table.header.length.label");
    private static final String precisionHeader = localize("er_datatype.table.header.precision.label");
    private static final String defaultLengthHeader = localize("er_datatype.table.header.default_length.label");
    private static final String descriptionHeader = localize("er_datatype.table.header.description.label");

    private JComboBox optionCombo;
    private TableColumnModel columnModel;

    /**
     * Maps a UClassifier to a five-slot String array that follows the column order; only slot 1
     * (length) and slot 2 (precision) are ever written. Entries are only added, and setClassifiers
     * does not clear them.
     */
    private Map overrides = new HashMap();

    /**
     * 新しくデータ型テーブルを構築します。
     */
    public DataTypeTable() {
        final String[] header = {datatypeNameHeader, lengthHeader,
                                 precisionHeader, defaultLengthHeader, descriptionHeader };

        optionCombo = new JComboBox();
        optionCombo.addItem(new DataTypeComboItem(this, ERUtilities.NONE, localize("er_datatype.table.combo.item.none.label")));
        optionCombo.addItem(new DataTypeComboItem(this, ERUtilities.OPTIONAL, localize("er_datatype.table.combo.item.optional.label")));
        optionCombo.addItem(new DataTypeComboItem(this, ERUtilities.REQUIRED, localize("er_datatype.table.combo.item.required.label")));
        // Because the combo is editable, the selected item may be typed text. The listener stores
        // toString() of the selection, which is the label for a DataTypeComboItem or the raw text
        // otherwise.
        optionCombo.setEditable(true);
        DefaultCellEditor editor = new DefaultCellEditor(optionCombo);
        
        // The model reports every cell as not editable, while fillRow still writes rows through
        // setValueAt. Passing null data gives a model with the header columns and zero rows.
        setModel(new DefaultTableModel((Object[][]) null, header) {
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        });
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        columnModel = getColumnModel();
        // Both option columns share one editor and therefore one combo, so the listener uses the
        // selected column's header to tell which column was edited.
        columnModel.getColumn(1).setCellEditor(editor);
        columnModel.getColumn(2).setCellEditor(editor);

        columnModel.getColumn(0).setPreferredWidth(150);
        columnModel.getColumn(1).setPreferredWidth(40);
        columnModel.getColumn(2).setPreferredWidth(40);
        columnModel.getColumn(3).setPreferredWidth(20);
        optionCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Used when the classifier has no entry yet. It is stored only if the chosen text
                // differs from its empty slot, so choosing empty text creates no entry.
                String[] value = {"", "", "", "", ""};
                String cValue = comboOf(DataTypeTable.this).getSelectedItem().toString();
                int selRow = getSelectedRow();
                int selCol = getSelectedColumn();
                // Expects a selected row and column; with none selected the indices are -1 and
                // these lookups fail.
                String colName = columnModelOf(DataTypeTable.this).getColumn(selCol).getHeaderValue().toString();
                UClassifier classifier = (UClassifier)getModel().getValueAt(selRow, 0);
                // An existing array is reused and changed in place, so a slot set earlier is kept.
                // For example, setting length and then precision for the same classifier leaves
                // both labels in one array.
                if(overridesOf( DataTypeTable.this ).keySet().contains(classifier)){
                    value = (String[])overridesOf( DataTypeTable.this ).get(classifier);
                }
                if (colName.equals(DataTypeTable.getLengthHeader())) {
                    if (!value[1].equals(cValue)) {
                        value[1]= cValue;
                        overridesOf( DataTypeTable.this ).put(classifier, value);
                    }
                } else if (colName.equals(DataTypeTable.getPrecisionHeader())) {
                    if (!value[2].equals(cValue)) {
                        value[2]= cValue;
                        overridesOf( DataTypeTable.this ).put(classifier, value);
                    }
                }
            }
        });
    }

    public Map getOverrides() {
        return overrides;
    }
    
    /**
     * データ型一覧を設定します。
     * 
     * @param classifiers データ型一覧
     */
    public void setClassifiers(List classifiers) {
        // setRowCount drops surplus rows or adds empty ones so the count equals the list size,
        // then row i gets the i-th classifier in iteration order; an empty list clears the table.
        DefaultTableModel model = (DefaultTableModel) getModel();
        model.setRowCount(classifiers.size());
        
        int row = 0;
        for (Iterator iter = classifiers.iterator(); iter.hasNext();) {
            UClassifier classifier = (UClassifier) iter.next();
            fillRow(classifier, row);
            row++;
        }
    }

    /**
     * 指定された行に一行データを入れます。
     * 
     * @param classifier データ型
     * @param row 行位置
     */
    public void fillRow(UClassifier classifier, int row) {
        // A length or precision value with no matching option leaves the cell null. The value must
        // not be null, because findOption calls equals on it.
        SimpleClassifier sc = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
        setValueAt(classifier, row, indexOfColumn(datatypeNameHeader));
        setValueAt(findOption(sc.getERDataTypeLength()), row, indexOfColumn(lengthHeader));
        setValueAt(findOption(sc.getERDataTypePrcision()), row, indexOfColumn(precisionHeader));
        setValueAt(sc.getERDefaultLength() , row, indexOfColumn(defaultLengthHeader));
        setValueAt(classifier.getDefinitionString(), row, indexOfColumn(descriptionHeader));
    }

    /**
     * Scans the combo items by stored option value, not by label, and returns null when none
     * matches.
     */
    private DataTypeComboItem findOption(String option) {
        for (int i = 0; i < optionCombo.getItemCount(); i++) {
            if (option.equals(((DataTypeComboItem) optionCombo.getItemAt(i)).getValue())) {
                return ((DataTypeComboItem) optionCombo.getItemAt(i));
            }
        }
        return null;
    }

    /**
     * 新しくデータ型を追加します。
     * 
     * @param classifier データ型
     */
    public void addClassifier(UClassifier classifier) {
        DefaultTableModel model = (DefaultTableModel) getModel();
        // One past the current count: for example, 3 rows becomes 4 and the classifier is written
        // to index 3, the new last row.
        int row = model.getRowCount() + 1;
        model.setRowCount(row);
        fillRow(classifier, row - 1);
    }

    /**
     * 指定された行にあるデータ型を返します。
     * 
     * @param row 行
     * @return 指定された行にあるデータ型
     */
    public UClassifier getClassifier(int row) {
        return (UClassifier) getModel()
                .getValueAt(row, indexOfColumn(datatypeNameHeader));
    }

    /**
     * Returns the first column whose name equals the argument, or -1 if none does.
     */
    private int indexOfColumn(String name) {
        int column = -1;
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnName(i).equals(name)) {
                column = i;
                break;
            }
        }
        return column;
    }

    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    public static JComboBox comboOf(DataTypeTable t) {
        return t.optionCombo;
    }

    public static TableColumnModel columnModelOf(DataTypeTable t) {
        return t.columnModel;
    }

    public static Map overridesOf(DataTypeTable t) {
        return t.overrides;
    }

    public static String getLengthHeader() {
        return lengthHeader;
    }

    public static String getPrecisionHeader() {
        return precisionHeader;
    }
}
