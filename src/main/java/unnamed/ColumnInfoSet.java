package unnamed;

import JP.co.obnevio.caddies.golf.commontable.CommonTable.ColumnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The columns of a common table, read from its resource bundle. The bundle's "key" entry names
 * the table; "&lt;key&gt;.group" lists the column IDs in output order, where an entry "%name" is a
 * group whose members are listed under "name.group". A column ID counts only when the bundle
 * defines its "&lt;id&gt;.column_header_name".
 */
public class ColumnInfoSet {

    private List columns = new ArrayList();

    private List ids = new ArrayList();

    private boolean lineNumber;

    public ColumnInfoSet(ResourceBundle bundle) {
        // Unlike the helper below, a missing "key" entry throws MissingResourceException here.
        String key = bundle.getString("key");
        // Only the exact text "true" enables line numbers, and a missing entry disables them.
        lineNumber = "true".equals(getString(bundle, key + ".line_number_enable"));
        collectColumns(bundle, key);
    }

    /**
     * Adds the columns listed under name + ".group", descending into "%" groups. The order is the
     * one CommonTable.resolveColumnNames gives, so column info i is table column i.
     */
    private void collectColumns(ResourceBundle bundle, String name) {
        // A missing group adds nothing. Group references must form no cycle, since each "%" entry
        // recurses with no visited check.
        String group = getString(bundle, name + ".group");
        if (group == null) {
            return;
        }
        String[] items = ColorParser.splitWords(group);
        for (int i = 0; i < items.length; i++) {
            // For example, a group listing a, %g and b, where g's group lists c and d, gives the
            // columns a, c, d, b.
            if (items[i].startsWith("%")) {
                collectColumns(bundle, items[i].substring(1));
            } else if (getString(bundle, items[i] + ".column_header_name") != null) {
                // ids and columns are filled together, so index i names the same column in both. A
                // repeated ID is added twice.
                ids.add(items[i]);
                columns.add(new ColumnInfo(bundle, items[i]));
            }
        }
    }

    private static String getString(ResourceBundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * True when the table shows line numbers ("&lt;key&gt;.line_number_enable" is "true").
     */
    public boolean hasLineNumber() {
        return lineNumber;
    }

    /**
     * True when the table's first column is the line-number column, which it is exactly when
     * line numbers are shown.
     */
    public boolean hasLineNumberColumn() {
        return lineNumber;
    }

    /**
     * The number of table columns, the line-number column included.
     */
    public int getColumnCount() {
        // For example, three data columns with line numbers shown give 4.
        return lineNumber ? columns.size() + 1 : columns.size();
    }

    /**
     * The index counts the data columns only, without the line-number column.
     */
    public ColumnInfo getColumnInfo(int index) {
        // With line numbers shown, table column 1 is getColumnInfo(0).
        return (ColumnInfo) columns.get(index);
    }

    public boolean containsColumn(String id) {
        return ids.contains(id);
    }
}
