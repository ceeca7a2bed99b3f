package unnamed;

public class ModelElementKindDialog extends MultiSelectDialog {

    public ModelElementKindDialog(javax.swing.JFrame owner, String messageKey) {
        super(owner, messageKey);
        // Column headers are the visibility, element and detail columns, in that order.
        setHeaders(new String[] {
                ColumnKey.VISIBILITY, ColumnKey.ELEMENT,
                ColumnKey.DETAIL});
    }
}
