package unnamed;

/**
 * Column names of the tables in the part and port selection dialogs. The dialogs use them as
 * column headers, and the commands find a column with SelectionTableModel.indexOf(name).
 */
public interface ColumnKey {

    /** The check box column: the row's presentation is shown. */
    String VISIBILITY = "Visibility";

    /** The model element of the row. */
    String ELEMENT = "Element";

    /** The type of the attribute or association end. */
    String TYPE = "Type";

    /** The owning association of an association end; empty for an attribute. */
    String VALUE = "Value";

    /** The icon of the row's property. */
    String DETAIL = "Detail";
}
