package unnamed;

public class ModelElementKindDialog extends MultiSelectDialog {

    public ModelElementKindDialog(javax.swing.JFrame owner, String messageKey) {
        super(owner, messageKey);
        // Column headers are the class, interface and enumeration kinds, in that order.
        setHeaders(new String[] {
                ElementKinds.CLASS, ElementKinds.INTERFACE,
                ElementKinds.ENUMERATION});
    }
}
