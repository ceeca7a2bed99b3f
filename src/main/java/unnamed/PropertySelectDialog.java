package unnamed;

public class PropertySelectDialog extends MultiSelectDialog {

    /**
     * Headers are set only after the parent dialog has been built.
     */
    public PropertySelectDialog(javax.swing.JFrame owner, String messageKey) {
        super(owner, messageKey);
        // Column headers are the visibility, element, type, value and detail columns, in that
        // order.
        setHeaders(new String[] {
                ColumnKey.VISIBILITY, ColumnKey.ELEMENT,
                ColumnKey.TYPE, ColumnKey.VALUE,
                ColumnKey.DETAIL});
    }
}
